package com.zalbemex.vodka.core.dto;

/**
 * An entity type that a generator input defines, for example k8s:pod.
 */
public class EntityDefinition {

    private String name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
