package com.zt.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.belnemex.game.sdk.ZTAddNewCallBack;
import com.belnemex.game.sdk.ZTPayParams;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.ZTSDKParams;
import com.belnemex.game.sdk.ZTSDKTools;

/**
 * sdk管理功能
 */

public abstract class YSDKBaseSDK {
    /**
     * Progress is judged by enum ordinal, so SDKState constants must stay in lifecycle order; new
     * states have to be inserted where their ordinal comparisons still hold.
     */
    protected SDKState state = SDKState.StateDefault;
    private ProgressDialog loadingActivity = null;
    /**
     * Set when login is asked for before init has finished, so that login starts once init
     * returns (in loginSDK, or in initSDK); cleared when it does.
     */
    private boolean loginAfterInit;

    private void parseSDKParams (ZTSDKParams params) {
        Log.i("belnemex", "f get params");
        getParams(params);
    }

    /**
     * 初始化sdk
     *
     * @param params sdk配置参数
     */
    public void initSDK (ZTSDKParams params) {
        parseSDKParams(params);
        Log.i("belnemex", "f init sdk");
        init();
        if (loginAfterInit) {
            loginAfterInit = false;
            loginSDK();
        }
    }

    /**
     * 登录sdk
     */
    public void loginSDK () {
        Log.i("belnemex", "f login sdk");
        // The token callback is registered before the init check, so it is in place whichever
        // branch runs below.
        ZTSDK.getInstance().setTokenCallBack(new ZTAddNewCallBack.GetTokenData() {
            @Override
            public void onGetTokenData () {
                Log.i("belnemex", "f gettoken success");
                getTokenSuccess();
            }
        });
        // Before init, login is deferred rather than dropped: the flag is set and init is started
        // again; an init that is done when it returns starts the login at once.
        if (!isInited()) {
            loginAfterInit = true;
            init();
            if (isInited()) {
                loginAfterInit = false;
                loginSDK();
            }
        } else {
            // With no network the call returns silently, leaving state unchanged and login not
            // called.
            if (ZTSDKTools.isNetworkAvailable(ZTSDK.getInstance().getContext())) {
                state = SDKState.StateLogin;
                login();
            }
        }
    }

    /**
     * 登出sdk
     */
    public void logoutSDK () {
        Log.i("belnemex", "f logout sdk");
        logout();
    }

    /**
     * 支付sdk
     *
     * @param params sdk支付参数
     */
    public void paySDK (final ZTPayParams params) {
        Log.i("belnemex", "f pay sdk");
        pay(params);
    }

    /**
     * 退出sdk
     */
    public void exitSDK () {
        Log.i("belnemex", "f exit sdk");
        exit();
    }

    /**
     * 初始化sdk
     */
    protected abstract void init ();

    private boolean isInited () {
        // True for StateInited and every later state, so a logged-in SDK also counts as
        // initialised; StateIniting does not.
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    public boolean isLogined () {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    /**
     * 登录sdk
     */
    protected abstract void login ();

    /**
     * 登出sdk
     */
    protected abstract void logout ();

    /**
     * 退出sdk
     */
    protected abstract void exit ();

    /**
     * 获取token成功
     */
    protected abstract void getTokenSuccess ();

    /**
     * 支付sdk
     *
     * @param params sdk支付参数
     */
    protected abstract void pay (final ZTPayParams params);

    /**
     * 获取参数
     *
     * @param params sdk参数
     */
    protected abstract void getParams (ZTSDKParams params);

    /**
     * sdk状态
     */
    public enum SDKState {
        /**
         * 未使用sdk
         */
        StateDefault,
        /**
         * 正在初始化sdk
         */
        StateIniting,
        /**
         * 初始化完成
         */
        StateInited,
        /**
         * 正在登录sdk
         */
        StateLogin,
        /**
         * 登录成功
         */
        StateLogined,
    }

    /**
     * 显示加载提示框
     *
     * @param context context
     */
    @SuppressWarnings("deprecation")
    public void showProgressDialog (final Activity context, String message) {
        // Only one dialog exists at a time; a second call while one is showing keeps the first
        // message and ignores the new one.
        if (null == loadingActivity) {
            loadingActivity = new ProgressDialog(context);
            loadingActivity.setIndeterminate(true);
            // The dialog cannot be dismissed by the user, so hideProgressDialog is the only way to
            // close it.
            loadingActivity.setCancelable(false);
            loadingActivity.setCanceledOnTouchOutside(false);
            loadingActivity.setMessage(message);
            loadingActivity.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel (DialogInterface dialog) {
                }
            });
            loadingActivity.show();
        }
    }

    /**
     * 隐藏加载提示框
     *
     * @param context context
     */
    public void hideProgressDialog (final Activity context) {
        if (null != loadingActivity) {
            loadingActivity.dismiss();
            // Cleared so the next showProgressDialog builds a fresh dialog.
            loadingActivity = null;
        }
    }

}
