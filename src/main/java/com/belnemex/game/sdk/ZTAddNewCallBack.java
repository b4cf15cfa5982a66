package com.belnemex.game.sdk;

public class ZTAddNewCallBack {

    /**
     * Told once a login token has been got.
     */
    public interface GetTokenData {
        /**
         * Called on the main thread, and only after a successful auth.
         */
        void onGetTokenData();
    }
}
