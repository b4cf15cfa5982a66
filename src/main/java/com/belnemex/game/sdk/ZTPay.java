package com.belnemex.game.sdk;

/**
 * Pay plugin of a channel, created by BelnemexPay.
 */
public interface ZTPay {

    void pay(ZTPayParams params);

    /**
     * Must return true for "pay", or BelnemexPay drops the request.
     */
    boolean isSupportMethod(String methodName);
}
