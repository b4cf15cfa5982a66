package com.belnemex.sdk.net.exception;

/**
 * This is not java.util.concurrent.TimeoutException, and its message is fixed.
 */
public class TimeoutException extends Exception {
    public TimeoutException() {
        super("请求超时");
    }
}
