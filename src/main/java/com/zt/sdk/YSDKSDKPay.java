/*
 * Routes each framework payment request to the YSDK singleton's paySDK, passing the params
 * unchanged.
 */
package com.zt.sdk;

import android.app.Activity;
import android.util.Log;

import com.belnemex.game.sdk.ZTPay;
import com.belnemex.game.sdk.ZTPayParams;
import com.zt.sdk.control.YSDK;

/**
 * YSDK支付功能
 */
public class YSDKSDKPay implements ZTPay {

	public YSDKSDKPay(Activity activity) {
	}

	@Override
	public void pay(final ZTPayParams params) {
	    Log.i("belnemex", "tool pay");
	    YSDK.getInstance().paySDK(params);
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		// Answers true for any method name, null included.
		return true;
	}
}
