/*
 * Jackson serializer that writes a LongId as a bare JSON number taken from getId(), which
 * LongIdDeserializer reads back with getLongValue.
 */
package com.appdynamics.platform.services.model.id.serialization;

import com.appdynamics.platform.services.model.id.LongId;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class LongIdSerializer extends JsonSerializer<LongId> {
    @Override
    public void serialize(LongId value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // No quotes are written, so the output is a numeric token and not a string.
        gen.writeNumber(value.getId());
    }

}
