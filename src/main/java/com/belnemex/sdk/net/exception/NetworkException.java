package com.belnemex.sdk.net.exception;

public class NetworkException extends Exception {
    /**
     * Only a message is kept; there is no cause.
     */
    public NetworkException(String message) {
        super(message);
    }
}
