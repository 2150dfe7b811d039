/*
 * PropertyValue holding a Double, written by DoubleValueSerializer, and the no-argument
 * constructor defaults it to 0.0.
 */
package com.appdynamics.platform.services.model.value;

import com.appdynamics.platform.services.model.value.serialization.DoubleValueSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = DoubleValueSerializer.class)
public class DoubleValue extends PropertyValue<Double> {

    public DoubleValue(Double value) {
        super(value);
    }

    public DoubleValue() {
        this(0.0d);
    }


}
