/*
 * Pairs an id with the kind of object it names. Equality and hash code use both parts, so the same
 * id under two kinds gives two different identifiers.
 */
package com.appdynamics.platform.services.model.id;

import java.util.Objects;

/**
 * An id together with the kind of object it identifies.
 */
public abstract class Identifier<K, I extends Id> {

    private final K kind;
    private final I id;

    protected Identifier(K kind, I id) {
        this.kind = kind;
        this.id = id;
    }

    public K getKind() {
        return kind;
    }

    public I getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof keeps two different subclasses apart,
        // even when they hold an equal kind and id.
        if (o == null || getClass() != o.getClass()) return false;
        Identifier<?, ?> that = (Identifier<?, ?>) o;
        return Objects.equals(kind, that.kind) && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, id);
    }
}
