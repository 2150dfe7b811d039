/*
 * Jackson deserializer that turns the current token's text into a UuidId through
 * UuidId.fromString, which decides which formats are accepted.
 */
package com.appdynamics.platform.services.model.id.serialization;

import com.appdynamics.platform.services.model.id.UuidId;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class UuidIdDeserializer extends JsonDeserializer<UuidId> {

    @Override
    public UuidId deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // getText does not check the token type, so a non-string token still reaches fromString.
        return UuidId.fromString(p.getText());
    }
}
