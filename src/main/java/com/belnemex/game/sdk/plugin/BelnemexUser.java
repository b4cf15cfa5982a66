package com.belnemex.game.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.ZTUserAdapter;
import com.belnemex.game.sdk.ZTUserExtraData;

/**
 * Holds the channel's user plugin (class named by ZT_USER_PLUGIN in the SDK settings) and forwards
 * the calls it supports.
 */
public class BelnemexUser {

    private static BelnemexUser instance;

    private ZTUserAdapter userPlugin;

    private BelnemexUser() {
    }

    public static BelnemexUser getInstance() {
        if (instance == null) {
            instance = new BelnemexUser();
        }
        return instance;
    }

    public void init(Activity activity) {
        // Each call replaces the plugin; null after a failed creation.
        userPlugin = (ZTUserAdapter) newPlugin("ZT_USER_PLUGIN", activity);
    }

    /**
     * Creates the plugin whose class name the SDK settings hold under key, through its (Activity) constructor.
     */
    static Object newPlugin(String key, Activity activity) {
        try {
            // A missing settings file, a missing key, an unknown class or one without a public
            // (Activity) constructor all end in the catch and give null.
            String className = ZTSDK.getInstance().getSDKParams().getString(key);
            return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            Log.e("belnemex", "create plugin " + key + " failed", e);
            return null;
        }
    }

    public boolean isSupport(String method) {
        return userPlugin != null && userPlugin.isSupportMethod(method);
    }

    public void login() {
        // Each forwarding call is skipped silently unless the plugin names the method in
        // isSupportMethod.
        if (isSupport("login")) {
            userPlugin.login();
        }
    }

    public void logout() {
        if (isSupport("logout")) {
            userPlugin.logout();
        }
    }

    public void exit() {
        if (isSupport("exit")) {
            userPlugin.exit();
        }
    }

    public void submitExtraData(ZTUserExtraData extraData) {
        if (isSupport("submitExtraData")) {
            userPlugin.submitExtraData(extraData);
        }
    }
}
