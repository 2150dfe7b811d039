/*
 * Reads an array through the shared tree conversion in PropertySetDeserializer, so its nested
 * objects and lists become property values.
 */
package com.appdynamics.platform.services.model.value.serialization;

import com.appdynamics.platform.services.model.value.ListValue;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads a JSON array as a list value.
 */
public class ListValueDeserializer extends JsonDeserializer<ListValue> {

    @Override
    public ListValue deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The cast expects an array at the root. Any other JSON kind fails here with a
        // ClassCastException.
        return (ListValue) PropertySetDeserializer.toPropertyValue(p.readValueAsTree());
    }

}
