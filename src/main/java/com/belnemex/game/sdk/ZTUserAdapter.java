package com.belnemex.game.sdk;

/**
 * User plugin of a channel, created by BelnemexUser; a channel overrides the calls it supports
 * and names them in isSupportMethod.
 */
public abstract class ZTUserAdapter {

    public void login() {
    }

    public void logout() {
    }

    public void exit() {
    }

    public void submitExtraData(ZTUserExtraData extraData) {
    }

    /**
     * Names must match "login", "logout", "exit" or "submitExtraData" exactly; with the default
     * false, overrides are never called.
     */
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
