/*
 * Wraps a single value of any type, possibly null, which empty() reports. JSON stores the value's
 * concrete class name under "@class", so reading it back restores that type.
 */
package com.appdynamics.platform.entity.service.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

public class ResponseRecord<T> {

    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@class")
    private T object;

    public ResponseRecord() {}

    public ResponseRecord(T rec) {
        object = rec;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T obj) {
        this.object = obj;
    }

    public boolean empty() {
        return object == null;
    }

}
