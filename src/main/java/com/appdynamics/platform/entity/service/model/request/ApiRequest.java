package com.appdynamics.platform.entity.service.model.request;

/**
 * A marker interface for API requests
 */
public interface ApiRequest {
}
