/*
 * Writes a StringValue as a bare JSON string instead of an object that wraps the value.
 */
package com.appdynamics.platform.services.model.value.serialization;

import com.appdynamics.platform.services.model.value.StringValue;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class StringValueSerializer extends JsonSerializer<StringValue> {

    @Override
    public void serialize(StringValue value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeString(value.getValue());
    }

}
