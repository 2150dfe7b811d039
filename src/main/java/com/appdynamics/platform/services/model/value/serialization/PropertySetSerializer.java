/*
 * Writes a PropertySet as one JSON object with a field for each property. Each value goes through
 * the serializer for its own class, so nested sets and lists recurse. Fields follow the iteration
 * order of the map that getAllProperties returns.
 */
package com.appdynamics.platform.services.model.value.serialization;

import com.appdynamics.platform.services.model.value.PropertySet;
import com.appdynamics.platform.services.model.value.PropertyValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Map;

/**
 * Writes a property set as a JSON object, one field a property.
 */
public class PropertySetSerializer extends JsonSerializer<PropertySet> {

    @Override
    public void serialize(PropertySet value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeStartObject();
        for (Map.Entry<String, PropertyValue> property : value.getAllProperties().entrySet()) {
            gen.writeFieldName(property.getKey());
            serializers.defaultSerializeValue(property.getValue(), gen);
        }
        gen.writeEndObject();
    }

}
