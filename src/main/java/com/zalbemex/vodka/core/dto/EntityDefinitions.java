package com.zalbemex.vodka.core.dto;

import java.util.List;

/**
 * The entity types that a generator input defines.
 */
public class EntityDefinitions {

    private List<EntityDefinition> entities;

    public List<EntityDefinition> getEntities() {
        return this.entities;
    }

    public void setEntities(List<EntityDefinition> entities) {
        this.entities = entities;
    }
}
