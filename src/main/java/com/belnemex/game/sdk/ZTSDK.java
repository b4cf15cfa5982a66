package com.belnemex.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belnemex.game.sdk.plugin.BelnemexPay;
import com.belnemex.game.sdk.plugin.BelnemexUser;
import com.belnemex.game.sdk.utils.ZTHttpUtils;
import com.belnemex.game.sdk.verify.ZTToken;
import com.belnemex.game.sdk.verify.ZTVerify;
import com.belnemex.statistics.entity.Constants;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK facade: keeps the application, the SDK settings, the current Activity, the OAID and the login token,
 * creates the channel plugins, and passes results to the listener and lifecycle calls to the activity callback.
 */
public class ZTSDK {

    /**
     * Opened from the app's assets in onAppAttachBaseContext, so the file must sit in assets under
     * exactly this name.
     */
    private static final String CONFIG_FILE = "zt_sdk_config.properties";

    private static ZTSDK instance;

    public Application application;
    public ZTSDKParams developInfo;

    private Activity context;
    private String oaid;
    private ZTToken tokenData;
    private ZTSDKListener listener;
    private ZTActivityCallbackAdapter activityCallback;
    private ZTAddNewCallBack.GetTokenData tokenCallBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ZTSDK() {
    }

    /**
     * One instance per process, made on first use.
     */
    public static ZTSDK getInstance() {
        if (instance == null) {
            instance = new ZTSDK();
        }
        return instance;
    }

    public void onAppCreate(Application application) {
        this.application = application;
    }

    // 读取 assets 中的 SDK 配置
    public void onAppAttachBaseContext(Application application, Context context) {
        // Any failure here leaves developInfo unchanged (null on a first run), so later plugin
        // creation gives null and the channel calls are skipped.
        Properties configs = new Properties();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            try {
                configs.load(in);
            } finally {
                // Closed even when load throws.
                in.close();
            }
            developInfo = new ZTSDKParams(configs);
        } catch (Exception e) {
            Log.e("belnemex", "load " + CONFIG_FILE + " failed", e);
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
    }

    public ZTSDKParams getSDKParams() {
        return developInfo;
    }

    // 创建渠道插件
    public void init(Activity activity) {
        // The user plugin is made before the pay plugin; both read their class names from
        // developInfo, so onAppAttachBaseContext must have run first.
        BelnemexUser.getInstance().init(activity);
        BelnemexPay.getInstance().init(activity);
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

    public String getOAID() {
        return oaid;
    }

    /**
     * Read from manifest meta-data through the Activity given to setContext; "" when the key is
     * absent.
     */
    public String getAppKey() {
        return ZTHttpUtils.getStringFromMateData(context, "BELNEMEX_APP_KEY");
    }

    public int getCurrChannel() {
        // 0 when the key is absent or its value is not an int.
        return ZTHttpUtils.getIntFromMateData(context, "BELNEMEX_CHANNELID");
    }

    public String getSDKVersionCode() {
        return Constants.SDK_VERSION;
    }

    public ZTToken getUToken() {
        return tokenData;
    }

    public void setSDKListener(ZTSDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(ZTActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void setTokenCallBack(ZTAddNewCallBack.GetTokenData callBack) {
        this.tokenCallBack = callBack;
    }

    /**
     * Always posts, even from the main thread, so the runnable runs later and never inline.
     */
    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The login result (json) goes to the listener, then is exchanged for a token off the UI thread;
     * the token is told on the UI thread, and a good one is kept.
     */
    public void onLoginResult(final String result, final Activity activity) {
        // Told first, on the caller's thread, before the token exchange starts.
        if (listener != null) {
            listener.onLoginResult(result);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking work, so it stays on this background thread.
                final ZTToken token = ZTVerify.auth(activity, result);
                // A failed exchange keeps the previously kept token rather than clearing it.
                if (token.isSuc()) {
                    tokenData = token;
                }
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener hears every exchange, good or failed; the token callback
                        // hears only a good one.
                        if (listener != null) {
                            listener.onAuthResult(token);
                        }
                        if (token.isSuc() && tokenCallBack != null) {
                            tokenCallBack.onGetTokenData();
                        }
                    }
                });
            }
        }).start();
    }

    public void onResult(int code, String msg) {
        // Logged before the listener runs, so the code shows up even with no listener set.
        Log.i("belnemex", "onResult " + code + " : " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (activityCallback != null) {
            activityCallback.onCreate(savedInstanceState);
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onNewIntent(Intent newIntent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(newIntent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallback != null) {
            activityCallback.onSaveInstanceState(outState);
        }
    }
}
