/*
 * Jackson deserializer that wraps the current token's raw text in a UuidAccountId, pairing with
 * UuidAccountIdSerializer, which writes getKey() as a string.
 */
package com.appdynamics.platform.services.model.id.serialization;

import com.appdynamics.platform.services.model.id.UuidAccountId;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class UuidAccountIdDeserializer extends JsonDeserializer<UuidAccountId> {

    @Override
    public UuidAccountId deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // getText returns the token's textual form for any token type, including a field name or
        // "null", and passes it to the constructor unchanged.
        return new UuidAccountId(p.getText());
    }
}
