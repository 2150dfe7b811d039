package com.zalbemex.vodka.core.exception;

/**
 * Thrown when an input, a definition or a query given to Vodka is refused.
 */
public class VodkaException extends RuntimeException {

    public VodkaException(String message) {
        super(message);
    }
}
