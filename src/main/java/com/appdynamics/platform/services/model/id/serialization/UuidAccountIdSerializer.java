/*
 * Jackson serializer that writes a UuidAccountId as the JSON string from getKey(), which
 * UuidAccountIdDeserializer passes back to the constructor.
 */
package com.appdynamics.platform.services.model.id.serialization;

import com.appdynamics.platform.services.model.id.UuidAccountId;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class UuidAccountIdSerializer extends JsonSerializer<UuidAccountId> {
    @Override
    public void serialize(UuidAccountId value, JsonGenerator gen, SerializerProvider s) throws IOException {
        // A round trip gives an equal id only if the constructor accepts the same key format that
        // getKey produces.
        gen.writeString(value.getKey());
    }

}
