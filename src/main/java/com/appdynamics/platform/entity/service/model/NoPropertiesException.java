/*
 * Unchecked exception carrying a message and, optionally, the exception that caused it.
 */
package com.appdynamics.platform.entity.service.model;

public class NoPropertiesException extends RuntimeException {

    public NoPropertiesException(String message, Exception e) {
        super(message, e);
    }

    public NoPropertiesException(String message) {
        super(message);
    }
}
