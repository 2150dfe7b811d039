/*
 * Base class that holds one value, which may be null. Two values are equal only when their classes
 * match and their values are equal, and toString prints "null" for a null value.
 */
package com.appdynamics.platform.services.model.value;

import java.util.Objects;

/**
 * Base of all property values: holds a single value.
 */
public abstract class PropertyValue<T> {

    private final T value;

    protected PropertyValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(value, ((PropertyValue<?>) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
