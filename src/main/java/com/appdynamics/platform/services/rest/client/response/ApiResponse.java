package com.appdynamics.platform.services.rest.client.response;

/**
 * A marker interface for API responses
 */
public interface ApiResponse {
}
