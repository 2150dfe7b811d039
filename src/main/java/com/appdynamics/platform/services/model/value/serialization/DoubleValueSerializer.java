/*
 * Writes a DoubleValue as a bare JSON number instead of an object that wraps the value.
 */
package com.appdynamics.platform.services.model.value.serialization;

import com.appdynamics.platform.services.model.value.DoubleValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class DoubleValueSerializer extends JsonSerializer<DoubleValue> {

    @Override
    public void serialize(DoubleValue value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeNumber(value.getValue());
    }

}
