/*
 * Turns YSDKApi login, wakeup, pay and crash callbacks into ZTSDK result codes and calls on the
 * YSDK singleton. A successful login notify starts YSDK.letUserLogin, and a completed payment
 * starts chargeWhenPaySuccess, so both depend on the token and order state that YSDK holds.
 * Failures go to the game as code 5 for login, 8 for logout and 11 for pay; a wakeup with another
 * account opens showDiffLogin.
 */
package com.zt.sdk.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.belnemex.game.sdk.ZTSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so the separate instances that YSDK.init registers behave alike.
 */
public class YSDKCallback implements BuglyListener, PayListener, UserListener {

    public YSDKCallback() {
        Log.i("gamesdk", "YSDKCallback");
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // A null notify is logged and ignored, and no result reaches the game.
        if (ret == null) {
            Log.e("gamesdk", "ret: is null");
            return;
        }
        Log.e("gamesdk", "login notify:" + ret.flag);
        switch (ret.flag) {
            case 0:
                Log.e("gamesdk", "ret.pf_key : " + ret.pf_key);
                // No token is taken from this ret; letUserLogin rereads the stored login record
                // itself.
                YSDK.getInstance().letUserLogin();
                break;
            // QQ 登录失败
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:

            // 微信登录失败
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:

            // All listed QQ, WeChat and 3100/3101 flags fall through to one block: loginSDK is
            // called, a toast appears for 2000 or 1004, and code 5 with "flag;msg" is sent both
            // before and after logout.
            case 3100:
            case 3101: {
                YSDK.getInstance().loginSDK();
                Log.e("gamesdk", "登录失败ret;;;;;flag==" + ret.flag);
                if (2000 == ret.flag) {
                    Toast.makeText(ZTSDK.getInstance().getContext(), "尚未安装微信", Toast.LENGTH_LONG).show();
                }

                if (1004 == ret.flag) {
                    Toast.makeText(ZTSDK.getInstance().getContext(), "尚未安装QQ", Toast.LENGTH_LONG).show();
                }
                ZTSDK.getInstance().onResult(5, ret.flag + ";" + ret.msg);
                YSDKApi.logout();
                ZTSDK.getInstance().onResult(5, ret.flag + ";" + ret.msg);
                break;
            }
            default:
                // Unlisted flags log out and send code 5 without calling loginSDK.
                YSDKApi.logout();
                ZTSDK.getInstance().onResult(5, ret.flag + ";" + ret.msg);
                break;
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        Log.i("gamesdk","OnWakeupNotify ret = " + ret.flag);
        // 3301 and any unlisted flag report code 8, 3302 and 0 are ignored, and 3303 asks which
        // account to keep.
        switch (ret.flag) {
            case 3301:
                ZTSDK.getInstance().onResult(8, "logout success");
                break;
            case 3303:
                showDiffLogin();
                break;
            case 3302:

                break;
            case 0:

                break;
            default:
                ZTSDK.getInstance().onResult(8, "logout success");
                break;
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {

    }

    @Override
    public void OnPayNotify(PayRet ret) {
        if(ret == null){
            Log.e("gamesdk", "ret: is null");
            return;
        }
        Log.i("gamesdk", "ret.payState = " + ret.payState);
        if (ret.ret == 0) {
            // With ret 0 the pay state decides: 0 charges the order and logs PURCHASE, 1 is a
            // silent cancel, 2 sends code 11.
            switch (ret.payState) {
                case 0://支付完成
                    Log.e("TWSDK", "pay success. now to req charge to u8server");
                    YSDK.getInstance().chargeWhenPaySuccess();

                    try {
                        JSONObject actionParam = new JSONObject();
                        // realSaveNum is sent as value; if the JSON put fails, PURCHASE is still
                        // logged without it.
                        actionParam.put("value", ret.realSaveNum);
                        GDTAction.logAction("PURCHASE", actionParam);
                    } catch (JSONException e) {
                        GDTAction.logAction("PURCHASE");
                    }
                    break;
                case 1://取消支付
                    break;
                case 2://支付失败
                    ZTSDK.getInstance().onResult(11, "pay failed:" + ret.msg);
                    break;
                default:
                    break;
            }
        } else {
            // On a nonzero ret the flag decides: 4001 is ignored, 3100 reports code 8, and 4002
            // and every other flag send code 11 with the whole ret text.
            switch (ret.flag) {
                case 4001://用户取消支付
                    break;
                case 3100://登录态过期
                    ZTSDK.getInstance().onResult(8, "logout success");
                    break;
                case 4002://参数错误
                    ZTSDK.getInstance().onResult(11, "支付失败，参数错误" + ret.toString());
                    break;
                default:
                    ZTSDK.getInstance().onResult(11, "支付异常" + ret.toString());
                    break;
            }
        }
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        // Both crash hooks return null, so nothing extra is supplied for crash reports.
        return null;
    }

    @Override
    public String OnCrashExtMessageNotify() {
        return null;
    }

    public void showDiffLogin() {
        // Positive keeps the local account through switchUser(false) and neutral takes the woken
        // account through switchUser(true); if either switch returns false, code 8 is sent as a
        // logout.
        AlertDialog.Builder builder = new AlertDialog.Builder(ZTSDK.getInstance().getContext());
        builder.setTitle("异账号提示");
        builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
        builder.setPositiveButton("本地账号",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(ZTSDK.getInstance().getContext(), "选择使用本地账号", Toast.LENGTH_LONG).show();
                        if (!YSDKApi.switchUser(false)) {
                            ZTSDK.getInstance().onResult(8, "logout success");
                        }

                    }
                });

        builder.setNeutralButton("拉起账号",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(ZTSDK.getInstance().getContext(),
                                "选择使用拉起账号", Toast.LENGTH_LONG).show();
                        if (!YSDKApi.switchUser(true)) {
                            ZTSDK.getInstance().onResult(8, "logout success");
                        }
                    }
                });
        builder.show();
    }
}
