/*
 * Response carrying one entity reference. The setter stores a new reference built from the given
 * one's account id and identifier, not the object passed in.
 */
package com.appdynamics.platform.entity.service.model.response;

import com.appdynamics.platform.entity.service.model.EntityReference;
import com.appdynamics.platform.services.rest.client.response.ApiResponse;

public class EntityTypeResponse implements ApiResponse {

    private EntityReference entityReference = null;

    public static EntityTypeResponse of(EntityReference entityReference) {
        EntityTypeResponse entityTypeResponse = new EntityTypeResponse();
        entityTypeResponse.setEntityReference(entityReference);
        return entityTypeResponse;
    }

    public EntityReference getEntityReference() {
        return entityReference;
    }

    /**
     * Because the account id and identifier are read, a null argument throws NullPointerException.
     * The field stays null only on an instance that was never set.
     */
    public void setEntityReference(EntityReference entityReference) {
        this.entityReference = new EntityReference(entityReference.getAccountId(), entityReference.getIdentifier());
    }
}
