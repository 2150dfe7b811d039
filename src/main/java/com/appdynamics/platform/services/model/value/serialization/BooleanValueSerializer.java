/*
 * Writes a BooleanValue as a bare JSON true or false, not as an object with a value field.
 */
package com.appdynamics.platform.services.model.value.serialization;

import com.appdynamics.platform.services.model.value.BooleanValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class BooleanValueSerializer extends JsonSerializer<BooleanValue> {

    @Override
    public void serialize(BooleanValue value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeBoolean(value.getValue());
    }

}
