/*
 * PropertyValue holding a String, written by StringValueSerializer, with no default constructor.
 */
package com.appdynamics.platform.services.model.value;

import com.appdynamics.platform.services.model.value.serialization.StringValueSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = StringValueSerializer.class)
public class StringValue extends PropertyValue<String> {

    public StringValue(String value) {
        super(value);
    }

}
