// Stand-in for Tencent YSDK's static API: a plain sign-in that keeps one login record on the device, and a
// billing that answers unpaid unless a test has set it paid. Results reach the listeners on the main thread.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class YSDKApi {
    /** Flag of a record that is missing or no longer valid (登录态过期). */
    private static final int FLAG_NOT_LOGGED_IN = 3100;
    private static final String PREFS = "ysdk_login_record";

    private static Context context;
    private static UserListener userListener;
    private static volatile boolean billingPaid;
    private static volatile int loginFailFlag;

    /** Test hook: true makes recharge answer paid, false (the default) unpaid. */
    public static void setBillingPaidForTest(boolean paid) {
        billingPaid = paid;
    }

    /** Test hook: a non-zero flag makes login answer that failure flag (e.g. 1004, QQ not installed); 0 = success. */
    public static void setLoginFailFlagForTest(int flag) {
        loginFailFlag = flag;
    }

    public static void onCreate(Activity activity) {
        context = activity.getApplicationContext();
    }

    // No other app wakes this one up here, and sign-in needs no activity results: nothing to do.
    public static void handleIntent(Intent intent) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    // No crash reports are made here, so the listener is never asked for extra data.
    public static void setBuglyListener(BuglyListener listener) {
    }

    /**
     * Signs in on that platform: keeps a record with the platform's account id (made once per platform on
     * this device) and new tokens, then tells the user listener OnLoginNotify with flag 0.
     */
    public static void login(ePlatform platform) {
        final UserLoginRet ret = new UserLoginRet();
        if (loginFailFlag != 0) {
            ret.ret = 1;
            ret.flag = loginFailFlag;
            ret.msg = "login failed";
        } else {
            SharedPreferences sp = prefs();
            String idKey = "openid_" + platform.val();
            String openId = sp.getString(idKey, null);
            if (openId == null) {
                openId = newId();
            }
            String pf = "desktop_m_" + platform.name().toLowerCase(Locale.US);
            sp.edit().putString(idKey, openId)
                    .putInt("platform", platform.val())
                    .putString("open_id", openId)
                    .putString("pf", pf)
                    .putString("pf_key", UUID.nameUUIDFromBytes((pf + openId).getBytes(StandardCharsets.UTF_8))
                            .toString().replace("-", ""))
                    .putString("access_token", newId())
                    .putString("pay_token", newId())
                    .putString("refresh_token", newId())
                    .commit();
            getLoginRecord(ret);
        }
        final UserListener listener = userListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.OnLoginNotify(ret);
                }
            });
        }
    }

    /** Fills ret from the kept record (ret 0, flag 0), or marks it not logged in; returns the flag. */
    public static int getLoginRecord(UserLoginRet ret) {
        SharedPreferences sp = prefs();
        if (sp == null || !sp.contains("open_id")) {
            ret.ret = 1;
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.msg = "not logged in";
            ret.platform = ePlatform.None.val();
            return ret.flag;
        }
        ret.ret = 0;
        ret.flag = 0;
        ret.msg = "";
        ret.platform = sp.getInt("platform", 0);
        ret.open_id = sp.getString("open_id", "");
        ret.pf = sp.getString("pf", "");
        ret.pf_key = sp.getString("pf_key", "");
        ret.setTokens(sp.getString("access_token", ""), sp.getString("pay_token", ""),
                sp.getString("refresh_token", ""));
        return 0;
    }

    /** Forgets the login record (the platform account ids stay). */
    public static void logout() {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().remove("platform").remove("open_id").remove("pf").remove("pf_key")
                    .remove("access_token").remove("pay_token").remove("refresh_token").commit();
        }
    }

    /** No other account is ever woken up here, so either choice keeps the local one: true while it exists. */
    public static boolean switchUser(boolean useWakeupAccount) {
        SharedPreferences sp = prefs();
        return sp != null && sp.contains("open_id");
    }

    /**
     * Billing: tells the listener unpaid (ret 0, payState 2) unless a test set it paid (ret 0, flag 0,
     * payState 0, realSaveNum = saveValue); without a login record the login state has expired (flag 3100).
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExt, final PayListener listener) {
        final PayRet ret = new PayRet();
        SharedPreferences sp = prefs();
        if (sp == null || !sp.contains("open_id")) {
            ret.ret = 1;
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.msg = "not logged in";
        } else if (billingPaid) {
            ret.payState = 0;
            try {
                ret.realSaveNum = Integer.parseInt(saveValue);
            } catch (NumberFormatException e) {
                ret.realSaveNum = 0;
            }
        } else {
            ret.payState = 2;
            ret.msg = "unpaid";
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    private static SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
