/*
 * Jackson deserializer that builds a LongId from the current JSON number token, the form
 * LongIdSerializer writes.
 */
package com.appdynamics.platform.services.model.id.serialization;

import com.appdynamics.platform.services.model.id.LongId;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class LongIdDeserializer extends JsonDeserializer<LongId> {

    @Override
    public LongId deserialize(JsonParser p, DeserializationContext c) throws IOException {
        // getLongValue fails if the token is not numeric or the number does not fit in a long.
        return new LongId(p.getLongValue());
    }

}
