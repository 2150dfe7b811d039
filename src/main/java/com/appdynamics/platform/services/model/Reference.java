package com.appdynamics.platform.services.model;

import com.appdynamics.platform.services.model.id.UuidAccountId;
import com.google.common.base.Preconditions;

/**
 * Reference consists of id and all other fields that uniquely identify persistent object.
 * Reference is assumed to be immutable unique identifier of the persistent object.
 */
public abstract class Reference {
    public static final String SEPARATOR = ":";
    private final UuidAccountId accountId;

    /**
     * The account id is mandatory. Null throws NullPointerException here, so getAccountId never
     * returns null.
     */
    protected Reference(UuidAccountId accountId) {
        Preconditions.checkNotNull(accountId);
        this.accountId = accountId;
    }

    public final UuidAccountId getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return "Reference{" +
                "accountId=" + accountId +
                '}';
    }
}
