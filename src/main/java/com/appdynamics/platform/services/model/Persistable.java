/*
 * Base for stored objects whose identity is their reference. Equality and hash code are computed
 * from the reference alone, and both accessors are final and excluded from JSON.
 */
package com.appdynamics.platform.services.model;

import com.appdynamics.platform.services.model.id.UuidAccountId;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

public abstract class Persistable<T extends Reference> {
    private final T reference;

    /**
     * The reference is stored as given. Subclasses pass it in once and cannot replace it later.
     */
    public Persistable(T reference) {
        this.reference = reference;
    }

    @JsonIgnore
    public final T getReference() {
        return reference;
    }

    @JsonIgnore
    public final UuidAccountId getAccountId() {
        return reference.getAccountId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because runtime classes are compared, two different subclasses holding equal references
        // are not equal.
        if (o == null || getClass() != o.getClass()) return false;
        Persistable<?> that = (Persistable<?>) o;
        return Objects.equals(reference, that.reference);
    }

    @Override
    public int hashCode() {
        return Objects.hash(reference);
    }

    @Override
    public String toString() {
        return "Persistable{" +
                "reference=" + reference +
                '}';
    }
}
