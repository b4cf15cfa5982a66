/*
 * Adapts the framework's user interface to the YSDK singleton: construction starts SDK init with
 * the framework's params, and login, logout and exit are each forwarded to the matching SDK call.
 */
package com.zt.sdk;

import android.app.Activity;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.ZTUserAdapter;
import com.belnemex.game.sdk.utils.ZTArrays;
import com.zt.sdk.control.YSDK;

/**
 * YSDK用户功能
 */
public class YSDKSDKUser extends ZTUserAdapter {
    private String[] supportedMethods = new String[]{"login", "logout", "exit"};

    public YSDKSDKUser(Activity activity) {
        // Init runs here, so it comes before any login made through this adapter.
        YSDK.getInstance().initSDK(ZTSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        YSDK.getInstance().loginSDK();
    }

    @Override
    public void logout() {
        YSDK.getInstance().logoutSDK();
    }

    @Override
    public void exit() {
        YSDK.getInstance().exitSDK();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return ZTArrays.contain(supportedMethods, methodName);
    }
}
