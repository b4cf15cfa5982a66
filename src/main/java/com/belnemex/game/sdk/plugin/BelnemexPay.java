package com.belnemex.game.sdk.plugin;

import android.app.Activity;

import com.belnemex.game.sdk.ZTPay;
import com.belnemex.game.sdk.ZTPayParams;

/**
 * Holds the channel's pay plugin (class named by ZT_PAY_PLUGIN in the SDK settings) and forwards pay to it.
 */
public class BelnemexPay {

    private static BelnemexPay instance;

    private ZTPay payPlugin;

    private BelnemexPay() {
    }

    public static BelnemexPay getInstance() {
        if (instance == null) {
            instance = new BelnemexPay();
        }
        return instance;
    }

    public void init(Activity activity) {
        // Each call replaces the plugin; a failed creation leaves null, after which isSupport is
        // false.
        payPlugin = (ZTPay) BelnemexUser.newPlugin("ZT_PAY_PLUGIN", activity);
    }

    public boolean isSupport(String method) {
        return payPlugin != null && payPlugin.isSupportMethod(method);
    }

    public void pay(ZTPayParams params) {
        // With no plugin, or one that does not name "pay", the request is dropped with no callback
        // and no log.
        if (isSupport("pay")) {
            payPlugin.pay(params);
        }
    }
}
