/*
 * Response holding a list of boolean statuses, set through the factory or the setter.
 */
package com.appdynamics.platform.entity.service.model.response;

import com.appdynamics.platform.services.rest.client.response.ApiResponse;

import java.util.List;

public class StatusListResponse implements ApiResponse {
    private List<Boolean> statuses;

    /**
     * The list is stored by reference, so later changes by the caller show through the getter.
     * Null is accepted.
     */
    public static StatusListResponse of(List<Boolean> statuses) {
        StatusListResponse statusesResponse = new StatusListResponse();
        statusesResponse.setStatuses(statuses);
        return statusesResponse;
    }

    public List<Boolean> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<Boolean> statuses) {
        this.statuses = statuses;
    }
}
