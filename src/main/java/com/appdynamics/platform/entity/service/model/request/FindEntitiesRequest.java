/*
 * Request body carrying the list of entity identifiers to look up. The list is stored and returned
 * as given, with no copy or validation.
 */
package com.appdynamics.platform.entity.service.model.request;

import com.appdynamics.platform.entity.service.model.EntityIdentifier;

import java.util.List;

public class FindEntitiesRequest implements ApiRequest {
    private List<EntityIdentifier> entityIds;

    public List<EntityIdentifier> getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(List<EntityIdentifier> entityIds) {
        this.entityIds = entityIds;
    }
}
