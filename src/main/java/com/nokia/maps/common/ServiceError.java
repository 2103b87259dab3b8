package com.nokia.maps.common;

/**
 * A failure of a map service, with an optional error code.
 */
public class ServiceError extends RuntimeException {

    private final int code;

    public ServiceError(String message) {
        this(message, 0);
    }

    public ServiceError(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
