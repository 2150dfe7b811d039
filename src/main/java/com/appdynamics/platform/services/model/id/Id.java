package com.appdynamics.platform.services.model.id;

/**
 * Common contract for id types that expose a string key.
 */
public interface Id {

    /**
     * Unique String representation of the id.
     * @return String key of the id
     */
    String getKey();

}
