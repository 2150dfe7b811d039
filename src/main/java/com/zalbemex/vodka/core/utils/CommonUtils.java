package com.zalbemex.vodka.core.utils;

import io.opentelemetry.proto.common.v1.AnyValue;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * The OTel value of a plain value: a string, boolean, whole number or decimal as its own kind, anything else as its text.
     */
    public static AnyValue buildAnyValue(Object value) {
        AnyValue.Builder anyValue = AnyValue.newBuilder();
        if (value instanceof String) {
            anyValue.setStringValue((String) value);
        } else if (value instanceof Boolean) {
            anyValue.setBoolValue((Boolean) value);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            anyValue.setIntValue(((Number) value).longValue());
        } else if (value instanceof Number) {
            anyValue.setDoubleValue(((Number) value).doubleValue());
        } else {
            anyValue.setStringValue(String.valueOf(value));
        }
        return anyValue.build();
    }
}
