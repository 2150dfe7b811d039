/*
 * Jackson serializer that writes a UuidId as a JSON string in compact form, to be read back by
 * UuidIdDeserializer.
 */
package com.appdynamics.platform.services.model.id.serialization;

import com.appdynamics.platform.services.model.id.UuidId;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class UuidIdSerializer extends JsonSerializer<UuidId> {
    @Override
    public void serialize(UuidId value, JsonGenerator gen, SerializerProvider s) throws IOException {
        // A round trip works only if UuidId.fromString accepts what toCompactString produces.
        gen.writeString(value.toCompactString());
    }

}
