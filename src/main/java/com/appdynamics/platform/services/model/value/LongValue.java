/*
 * PropertyValue holding a Long, written by LongValueSerializer, and the no-argument constructor
 * defaults it to 0.
 */
package com.appdynamics.platform.services.model.value;

import com.appdynamics.platform.services.model.value.serialization.LongValueSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = LongValueSerializer.class)
public class LongValue extends PropertyValue<Long> {

    public LongValue(long value) {
        super(value);
    }

    public LongValue() {
        this(0L);
    }

}
