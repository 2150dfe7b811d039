/*
 * EntityReference names an entity within an account through an EntityIdentifier. It also caches
 * the identifier's id and kind at construction, so JSON output carries "id" and "typeId" beside
 * "identifier". Equality and hashing use only the account and the identifier.
 */
package com.appdynamics.platform.entity.service.model;

import com.appdynamics.platform.services.model.id.TypeReference;
import com.appdynamics.platform.services.model.id.UuidAccountId;
import com.appdynamics.platform.services.model.id.UuidId;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

public class EntityReference {

    private UuidAccountId accountId;
    private EntityIdentifier identifier;
    private UuidId id;
    private TypeReference typeId;

    @JsonCreator
    public EntityReference(@JsonProperty("accountId") @Schema(type="object", implementation = UuidAccountId.class) UuidAccountId accountId,
                           @JsonProperty("identifier")  @Schema(type="object", implementation = EntityIdentifier.class) EntityIdentifier identifier) {
        this.accountId = accountId;
        this.identifier = identifier;
        // identifier must be non-null. The id and type are read from it once here and are not
        // refreshed later.
        this.id = identifier.getId();
        this.typeId = identifier.getKind();
    }


    @JsonProperty
    public UuidAccountId getAccountId() {
        return accountId;
    }

    @JsonProperty
    public EntityIdentifier getIdentifier() {
        return identifier;
    }

    @JsonProperty
    public UuidId getId() {
        return id;
    }


    @JsonProperty
    public TypeReference getTypeId() {
        return typeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the check compares getClass, an Entity never equals a plain EntityReference with
        // the same account and identifier. accountId must be non-null for equals and hashCode to
        // work.
        if (o == null || getClass() != o.getClass()) return false;

        EntityReference that = (EntityReference) o;

        return accountId.equals(that.accountId) && identifier.equals(that.identifier);
    }

    @Override
    public int hashCode() {
        int result = accountId.hashCode();
        result = 31 * result + identifier.hashCode();
        return result;
    }
}
