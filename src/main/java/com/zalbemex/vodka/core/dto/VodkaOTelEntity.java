package com.zalbemex.vodka.core.dto;

import java.util.Map;

/**
 * One entity of the entity model, known by its resource attributes.
 */
public class VodkaOTelEntity {

    private Map<String, String> attributes;

    public VodkaOTelEntity(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }
}
