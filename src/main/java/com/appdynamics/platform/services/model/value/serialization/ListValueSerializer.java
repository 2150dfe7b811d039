/*
 * Writes each element of a ListValue through the serializer that Jackson finds for the element's
 * own class. Lists and property sets nested inside it are written the same way, recursively.
 */
package com.appdynamics.platform.services.model.value.serialization;

import com.appdynamics.platform.services.model.value.ListValue;
import com.appdynamics.platform.services.model.value.PropertyValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a list value as a JSON array.
 */
public class ListValueSerializer extends JsonSerializer<ListValue> {

    @Override
    public void serialize(ListValue value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeStartArray();
        for (PropertyValue element : value.getValue()) {
            // Dispatching on each element's class, not on the declared type, is what lets one
            // array mix strings, numbers, booleans, lists and objects.
            serializers.defaultSerializeValue(element, gen);
        }
        gen.writeEndArray();
    }

}
