/*
 * Jackson deserializer for TypeReference that reads the token as text and builds the reference one
 * of two ways, depending on whether it contains TypeReference.SEPARATOR.
 */
package com.appdynamics.platform.services.model.id.serialization;

import com.appdynamics.platform.services.model.id.TypeReference;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class TypeReferenceDeserializer extends JsonDeserializer<TypeReference> {

    @Override
    public TypeReference deserialize(JsonParser p, DeserializationContext c) throws IOException {

        String value = p.getValueAsString();
        // Text without the separator goes to the single-name constructor, and text containing it
        // is parsed by valueOf.
        return value.indexOf(TypeReference.SEPARATOR) == -1 ? new TypeReference(value) : TypeReference.valueOf(value);
    }
}
