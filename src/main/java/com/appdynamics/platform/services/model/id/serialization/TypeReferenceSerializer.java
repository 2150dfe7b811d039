/*
 * Jackson serializer that writes a TypeReference as one JSON string, matching the two forms
 * TypeReferenceDeserializer accepts.
 */
package com.appdynamics.platform.services.model.id.serialization;

import com.appdynamics.platform.services.model.id.TypeReference;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class TypeReferenceSerializer extends JsonSerializer<TypeReference> {

    @Override
    public void serialize(TypeReference value, JsonGenerator gen, SerializerProvider p)
                    throws IOException {
        // Fully qualified references are written with value(), and others with getName() only, so
        // the deserializer chooses its path by whether the separator appears.
        gen.writeString(value.isFullyQualified() ? value.value() : value.getName());
    }
}
