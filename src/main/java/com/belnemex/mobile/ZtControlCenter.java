package com.belnemex.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.base.ZtAppInfo;
import com.belnemex.mobile.dialog.ZtForgetPasswordDialog;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.mobile.widget.ZtChangeCenterView;
import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.service.LoginService;
import com.belnemex.sdk.net.service.SystemService;
import com.belnemex.statistics.util.Util;

/**
 * Entry of the own-platform account system: init, login/register/logout dialogs, the session and
 * the personal center.
 */
public class ZtControlCenter {
    private static ZtControlCenter mInstance;
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized ZtControlCenter getInstance() {
        if (mInstance == null) {
            mInstance = new ZtControlCenter();
        }
        return mInstance;
    }

    /**
     * Keeps the game's ids, key and context and the device id, stores the game's name, and loads
     * the private key that encrypts the device id (do=update) off the UI thread.
     */
    public void inital(ZtAppInfo appInfo) {
        final Context context = appInfo.getCtx();
        ZtBaseInfo.gAppId = appInfo.getAppId();
        ZtBaseInfo.gAppKey = appInfo.getAppKey();
        ZtBaseInfo.gChannelId = appInfo.getChannelId();
        // The application context is kept so the static field does not hold on to an Activity.
        ZtBaseInfo.gContext = context.getApplicationContext();
        // Stored in the shared request context during init, before the background update check
        // starts.
        ApplicationContext.shareContext().UDID = Util.getDeviceParams(context);
        ImageUtils.setSharePreferences(context, "belnemex_game_name",
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        final String appId = ZtBaseInfo.gAppId;
        final String agentId = CommonFunctionUtils.getAgentId(context);
        // Reading the version and the update check run off the UI thread; any failure is only
        // logged, so init never fails because of it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    SystemService.getInstance().checkAppUpdate(appId, version, agentId);
                } catch (Exception e) {
                    Log.e("belnemex", "checkAppUpdate failed: " + e);
                }
            }
        }).start();
    }

    /** Shows the login dialog; a non-empty account is filled in. */
    public void login(final Activity activity, boolean isAutoLogin, final String account) {
        // Dialog work must run on the UI thread, so this may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = ZtLoginControl.getmLoginDialog(activity);
                // An empty or null account leaves whatever the cached dialog already shows.
                if (!TextUtils.isEmpty(account)) {
                    ((EditText) dialog.findViewById(BelnemexR.id.zt_login_account)).setText(account);
                }
                dialog.show();
            }
        });
    }

    public void register(Context context) {
        ZtLoginControl.getInstance().showRegisterDialog(context);
    }

    /** Logs out on the server off the UI thread, clears the session and tells the listener. */
    public void logout(Context context, final BelneMexCallBackListener.OnCallbackListener listener) {
        // The server call runs in the background; the result is delivered on the UI thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    return new LoginService().logout(ZtBaseInfo.gAppId);
                } catch (Exception e) {
                    Log.e("belnemex", "logout failed: " + e);
                    // -1 tells the listener that the request threw.
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer ret) {
                // The session is cleared whatever the server answered, so isLogin is false
                // afterwards even after a failed request.
                ZtBaseInfo.gSessionObj = null;
                if (listener != null) {
                    listener.callback(ret);
                }
            }
        }.execute();
    }

    public boolean isLogin(Context context) {
        // Only a session set by a successful login counts.
        return ZtBaseInfo.gSessionObj != null;
    }

    public String getAccount(Context context) {
        // Null when no one is logged in; the same holds for the session id and user id.
        return ZtBaseInfo.gSessionObj == null ? null : ZtBaseInfo.gSessionObj.getUname();
    }

    public String getSessionId(Context context) {
        return ZtBaseInfo.gSessionObj == null ? null : ZtBaseInfo.gSessionObj.getSessionid();
    }

    public String getUserID() {
        return ZtBaseInfo.gSessionObj == null ? null : ZtBaseInfo.gSessionObj.getUid();
    }

    public void setRegisterListener(BelneMexCallBackListener.OnCallbackListener listener) {
        ZtLoginControl.getInstance().setRegisterListener(listener);
    }

    public void enterForgetPwdCenter(Context context) {
        new ZtForgetPasswordDialog(context).show();
    }

    /** Shows the personal center, whose first page is the forum menu. */
    public void enterPersonalCenter(Activity activity) {
        ZtChangeCenterView.show(activity);
    }

    /** Keeps the game's ZtAPI.SCREEN_ORIENTATION_* as the ActivityInfo value that ZtWebReActivity requests. */
    public void setScreenOrientation(int screenOrientation) {
        // E.g. ZtAPI.SCREEN_ORIENTATION_AUTO becomes SCREEN_ORIENTATION_SENSOR; any other value
        // falls back to UNSPECIFIED.
        mScreenOrientation = screenOrientation == ZtAPI.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : screenOrientation == ZtAPI.SCREEN_ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : screenOrientation == ZtAPI.SCREEN_ORIENTATION_AUTO ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    // 以下设置没有 SDK 界面读取：退出平台监听、切换帐号重启
    public void setOnExitPlatform(BelneMexCallBackListener.OnExitPlatformListener listener) {
    }

    public void setRestartSwitchAccount(boolean restartSwitchAccount) {
    }
}
