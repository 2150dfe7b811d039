/*
 * Response holding a list of entities. It is built through the static factory, which Jackson also
 * uses when reading JSON by binding the "entities" property.
 */
package com.appdynamics.platform.entity.service.model.response;

import com.appdynamics.platform.entity.service.model.Entity;
import com.appdynamics.platform.services.rest.client.response.ApiResponse;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class EntityListResponse implements ApiResponse {
    private List<Entity> entities;

    /**
     * The list is kept by reference, not copied. A missing "entities" property in JSON leaves the
     * field null.
     */
    @JsonCreator
    public static EntityListResponse of(@JsonProperty("entities") List<Entity> entities) {
        EntityListResponse entityListResponse = new EntityListResponse();
        entityListResponse.entities = entities;
        return entityListResponse;
    }

    public List<Entity> getEntities() {
        return entities;
    }
}
