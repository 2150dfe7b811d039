/*
 * Jackson serializer that writes a ShortStringId as a JSON string from getId(), which
 * ShortStringIdDeserializer reads back through ShortStringId.of.
 */
package com.appdynamics.platform.services.model.id.serialization;

import com.appdynamics.platform.services.model.id.ShortStringId;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class ShortStringIdSerializer extends JsonSerializer<ShortStringId> {

    @Override
    public void serialize(ShortStringId value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // The id is written quoted even if it looks numeric.
        gen.writeString(value.getId());
    }

}
