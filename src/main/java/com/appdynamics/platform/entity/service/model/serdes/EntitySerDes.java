/*
 * Holds Jackson serialization for entities: the nested serializer writes an entity's fields into
 * one flat JSON object. There are two entry points, one plain and one wrapped in polymorphic type
 * information. Each opens and closes the object itself, directly or through the type serializer's
 * prefix and suffix, and delegates the field writing to one private method. As a result the field
 * layout is the same in both cases.
 */
package com.appdynamics.platform.entity.service.model.serdes;

import com.appdynamics.platform.entity.service.model.Entity;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

import java.io.IOException;

public class EntitySerDes {
    /**
     * JSON field names used by the serializer. "typeId" is filled from the identifier's kind
     * rather than from a separate type field.
     */
    private final static String ACCOUNT_ID = "accountId";
    private final static String TYPE_ID = "typeId";
    private final static String ID = "id";
    private final static String OBSERVED_AT_TIME = "observedAtTime";
    private final static String DISPLAY_NAME = "displayName";
    private final static String API_VERSION = "apiVersion";
    private final static String ATTRIBUTES = "attributes";
    private final static String TAGS = "tags";

    /**
     * The class is never instantiated; it only groups the nested serializer and the field-name
     * constants.
     */
    private EntitySerDes() {
    }

    public static class Serializer extends JsonSerializer<Entity> {

        @Override
        public void serialize(Entity value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeStartObject();
            serialize(value, gen);
            gen.writeEndObject();
        }

        @Override
        public void serializeWithType(Entity value, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException {
            // The type id is computed for an object-shaped value. This lets the prefix open the
            // object and add any type property before the entity fields are written.
            WritableTypeId typeIdDef = typeSer.typeId(value, JsonToken.START_OBJECT);
            typeSer.writeTypePrefix(gen, typeIdDef);
            serialize(value, gen);
            typeSer.writeTypeSuffix(gen, typeIdDef);
        }

        /**
         * Writes fields in a fixed order. apiVersion and observedAtTime go out as numbers,
         * displayName as a string, and attributes as whatever Jackson produces for that object.
         */
        private void serialize(Entity value, JsonGenerator gen) throws IOException {
            gen.writeObjectField(ACCOUNT_ID, value.getAccountId());
            gen.writeObjectField(TYPE_ID, value.getIdentifier().getKind());
            gen.writeObjectField(ID, value.getId());
            gen.writeNumberField(API_VERSION, value.getApiVersion());
            gen.writeNumberField(OBSERVED_AT_TIME, value.getObservedAtTime());
            gen.writeStringField(DISPLAY_NAME, value.getDisplayName());
            gen.writeObjectField(ATTRIBUTES, value.getAttributes());
            // When tags are null they are left out entirely instead of being written as null.
            // Attributes, by contrast, are always written.
            if (value.getTags() != null) {
                gen.writeObjectField(TAGS, value.getTags());
            }
        }
    }
}
