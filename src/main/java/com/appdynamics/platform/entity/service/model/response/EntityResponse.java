/*
 * Response wrapping a single entity. It is created either through the factory or through the
 * no-argument constructor plus the setter.
 */
package com.appdynamics.platform.entity.service.model.response;

import com.appdynamics.platform.entity.service.model.Entity;
import com.appdynamics.platform.services.rest.client.response.ApiResponse;

public class EntityResponse implements ApiResponse {
    private Entity entity;

    public EntityResponse() {
    }

    /**
     * Goes through the setter so both creation paths store the entity the same way. A null entity
     * is accepted.
     */
    public static EntityResponse of(Entity entity) {
        EntityResponse entityResponse = new EntityResponse();
        entityResponse.setEntity(entity);
        return entityResponse;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }
}
