package com.belnemex.game.sdk;

import com.belnemex.game.sdk.verify.ZTToken;

public interface ZTSDKListener {

    void onInitResult(ZTInitResult result);

    void onLoginResult(String result);

    /**
     * Called on the main thread for every exchange, including failed ones.
     */
    void onAuthResult(ZTToken token);

    void onPayResult(ZTPayResult result);

    void onResult(int code, String msg);

    void onLogout();
}
