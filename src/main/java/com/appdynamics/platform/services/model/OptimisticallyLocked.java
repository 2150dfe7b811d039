/*
 * Contract for objects that carry a cas value, read and replaced through a getter and setter pair.
 */
package com.appdynamics.platform.services.model;

public interface OptimisticallyLocked {
    long getCas();

    void setCas(long cas);
}
