/*
 * Wraps a primitive long as an Id. Its key and its toString are the decimal text of the number, so
 * LongId(42) reads as "42". The schema describes it to OpenAPI as a plain Long, and JSON goes
 * through its own serializer pair.
 */
package com.appdynamics.platform.services.model.id;

import com.appdynamics.platform.services.model.id.serialization.LongIdDeserializer;
import com.appdynamics.platform.services.model.id.serialization.LongIdSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

@JsonSerialize(using = LongIdSerializer.class)
@JsonDeserialize(using = LongIdDeserializer.class)
@Schema(implementation = Long.class)
public final class LongId implements Id {

    private final long id;

    public LongId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    @Hidden
    public String getKey() {
        return Long.toString(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((LongId) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return getKey();
    }
}
