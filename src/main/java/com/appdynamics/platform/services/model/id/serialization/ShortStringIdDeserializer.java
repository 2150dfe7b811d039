/*
 * Jackson deserializer that reads the current token as text and passes it to ShortStringId.of, so
 * that factory decides what input is accepted.
 */
package com.appdynamics.platform.services.model.id.serialization;

import com.appdynamics.platform.services.model.id.ShortStringId;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class ShortStringIdDeserializer extends JsonDeserializer<ShortStringId> {

    @Override
    public ShortStringId deserialize(JsonParser p, DeserializationContext c) throws IOException {
        // getValueAsString turns number and boolean tokens into text and gives null for objects,
        // arrays and JSON null.
        return ShortStringId.of(p.getValueAsString());
    }

}
