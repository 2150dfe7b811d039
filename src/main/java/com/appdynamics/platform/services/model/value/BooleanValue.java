/*
 * PropertyValue holding a Boolean, written by BooleanValueSerializer, and the no-argument
 * constructor defaults it to false.
 */
package com.appdynamics.platform.services.model.value;

import com.appdynamics.platform.services.model.value.serialization.BooleanValueSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = BooleanValueSerializer.class)
public class BooleanValue extends PropertyValue<Boolean> {

    public BooleanValue() {
        this(false);
    }

    public BooleanValue(boolean value) {
        super(value);
    }

}
