/*
 * Turns a parsed JSON tree into property values. Text becomes StringValue, integers LongValue,
 * other numbers DoubleValue, booleans BooleanValue, arrays ListValue and objects PropertySet,
 * converted recursively. ListValueDeserializer uses the same converter, so both entry points agree
 * on the mapping.
 */
package com.appdynamics.platform.services.model.value.serialization;

import com.appdynamics.platform.services.model.value.BooleanValue;
import com.appdynamics.platform.services.model.value.DoubleValue;
import com.appdynamics.platform.services.model.value.ListValue;
import com.appdynamics.platform.services.model.value.LongValue;
import com.appdynamics.platform.services.model.value.PropertySet;
import com.appdynamics.platform.services.model.value.PropertyValue;
import com.appdynamics.platform.services.model.value.StringValue;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

/**
 * Reads a JSON object as a property set, each JSON value as the matching property value class.
 */
public class PropertySetDeserializer extends JsonDeserializer<PropertySet> {

    @Override
    public PropertySet deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // A root that is not a JSON object fails the cast with a ClassCastException.
        return (PropertySet) toPropertyValue(p.readValueAsTree());
    }

    static PropertyValue toPropertyValue(JsonNode node) {
        if (node.isTextual()) {
            return new StringValue(node.textValue());
        } else if (node.isIntegralNumber()) {
            return new LongValue(node.longValue());
        } else if (node.isNumber()) {
            return new DoubleValue(node.doubleValue());
        } else if (node.isBoolean()) {
            return new BooleanValue(node.booleanValue());
        } else if (node.isArray()) {
            ListValue list = new ListValue();
            node.forEach(element -> list.add(toPropertyValue(element)));
            return list;
        } else if (node.isObject()) {
            PropertySet set = new PropertySet();
            for (Map.Entry<String, JsonNode> field : node.properties()) {
                set.setProperty(field.getKey(), toPropertyValue(field.getValue()));
            }
            return set;
        }
        // JSON null, and any other node kind not handled above, yields null. Inside an array or
        // object, that null is what gets stored as the element or property.
        return null;
    }

}
