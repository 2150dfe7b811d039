/*
 * Property whose single value is a list of nested PropertyValues, read and written by the custom
 * ListValue serializer and deserializer.
 */
package com.appdynamics.platform.services.model.value;

import com.appdynamics.platform.services.model.value.serialization.ListValueDeserializer;
import com.appdynamics.platform.services.model.value.serialization.ListValueSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single-valued property which contains a list.
 */
@JsonSerialize(using = ListValueSerializer.class)
@JsonDeserialize(using = ListValueDeserializer.class)
public class ListValue extends PropertyValue<List<PropertyValue>> {

    /**
     * Starts with an empty, growable ArrayList, so add works without a list being supplied.
     */
    public ListValue() {
        super(new ArrayList<PropertyValue>());
    }

    public ListValue(List<PropertyValue> value) {
        super(value);
    }

    /**
     * Works only if the list behind getValue accepts additions, so a fixed-size or unmodifiable
     * list given to the other constructor would throw here.
     */
    public void add(PropertyValue value) {
        getValue().add(value);
    }

}
