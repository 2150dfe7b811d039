/*
 * Writes a LongValue as a bare JSON integer instead of an object that wraps the value.
 */
package com.appdynamics.platform.services.model.value.serialization;

import com.appdynamics.platform.services.model.value.LongValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class LongValueSerializer extends JsonSerializer<LongValue> {

    @Override
    public void serialize(LongValue value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeNumber(value.getValue());
    }

}
