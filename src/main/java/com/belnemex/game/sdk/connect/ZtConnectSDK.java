/*
 * Bridges a game to the SDK layer. initSDK reads manifest meta-data, registers a ZTSDKListener and
 * starts a background query for the login platform type. The type that query returns decides
 * whether later login, logout, exit and extra-data calls go to the third-party BelnemexUser plugin
 * or to the built-in notice and login screen. Payment runs as a chain of tasks: sdkPay fetches an
 * order id, then doPay asks the server for the pay mode and shows PayLayout, YSDKPayLayout (after
 * getCoinRate when no exchange rate is cached) or hands off to BelnemexPay. The shared instance
 * holds the platform flag, the login-type state, the server's re_showWindow and re_updateInfo
 * objects, one progress dialog and the latest tasks. initSDK must run before sdkLogin, since
 * sdkLogin cancels the task initSDK creates, and the lifecycle methods at the end only forward to
 * ZTSDK.
 */
package com.belnemex.game.sdk.connect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belnemex.game.sdk.ZTInitResult;
import com.belnemex.game.sdk.ZTPayParams;
import com.belnemex.game.sdk.ZTPayResult;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.ZTSDKListener;
import com.belnemex.game.sdk.ZTUserExtraData;
import com.belnemex.game.sdk.order.ZTOrder;
import com.belnemex.game.sdk.plugin.BelnemexPay;
import com.belnemex.game.sdk.plugin.BelnemexUser;
import com.belnemex.game.sdk.utils.ZTHttpUtils;
import com.belnemex.game.sdk.verify.ZTToken;
import com.belnemex.mobile.BelneMexCallBackListener;
import com.belnemex.mobile.ZtAPI;
import com.belnemex.mobile.ZtControlCenter;
import com.belnemex.mobile.activity.PayLayout;
import com.belnemex.mobile.activity.YSDKPayLayout;
import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.base.ZtAppInfo;
import com.belnemex.mobile.floatView.ZtFloatView;
import com.belnemex.mobile.gamenotice.ZtShowGameNotice;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.service.ZtAppInfoService;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.mobile.utils.Constants;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.mobile.widget.ZtTransferInfo;
import com.belnemex.sdk.net.model.CoinInfo;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.sdk.net.service.PayService;
import com.belnemex.sdk.net.service.SystemService;
import com.belnemex.statistics.BelneMexManage;
import com.belnemex.statistics.util.ToastUtils;
import com.belnemex.statistics.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ZtConnectSDK {

    /**
     * Upper bound that doPay checks against params.getPrice(). A price of 10001 is refused with a
     * toast before any pay screen opens, while 10000 passes.
     */
    private final int mMaxPrice = 10000;
    /**
     * Agent, site and device ids are filled by setGameInfo during initSDK. They are sent with the
     * login-type query and the built-in login payload, and they stay null until then.
     */
    private String mAgentId;
    private String mSiteId;
    private String mDeviceId;

    /**
     * Codes the login-type query can return: "-1" for a failed query, "0" for third-party login
     * and "1" for the built-in login. mLoginPlatformFlag only ever holds the last two.
     */
    private final String FAILPLATFORM = "-1";
    private final String THIRDPLATFORM = "0";
    private final String ZTPLATFORM = "1";

    /**
     * Starts as third-party, so submitExtendData, sdkLogout and isSupportExit take the plugin path
     * until getLoginType receives "1" or "5".
     */
    private String mLoginPlatformFlag = THIRDPLATFORM;

    /**
     * Static, so every instance reports to the listener given to the most recent initSDK. It is
     * null until initSDK runs.
     */
    private static ZtSDKCallBack mSDKCallBack;

    /**
     * True once the login-type query returned a usable value. sdkLogin queries again while it is
     * false.
     */
    private boolean isGetLoginType = false;

    /**
     * Set by sdkLogin when it had to query again. The query's onPostExecute then starts the login
     * itself once the type is known, and clears this flag.
     */
    private boolean isLoginAfter = false;

    /**
     * Raw JSON objects from the login-type reply, exposed through the getters below. Each keeps
     * its last value, null at first, when a reply lacks it or is not JSON.
     */
    private JSONObject re_showWindow;

    private JSONObject re_updateInfo;



    /**
     * Written from the login-type task's background thread, so it is only meaningful after that
     * query has finished.
     */
    public JSONObject getRe_updateInfo() {
        return re_updateInfo;
    }

    public JSONObject getRe_showWindow() {
        return re_showWindow;
    }

    /**
     * Callbacks to the game. In this class onInitResult always receives 0, from ZTSDK result code
     * 1, and onLogoutResult receives -82. onLoginResult gets the token whether or not it is marked
     * successful. onExit is called when exit is not handed to the plugin.
     */
    public interface ZtSDKCallBack {
        /**
         * init sdk callback
         * @param type
         */
        public void onInitResult(int type);

        /**
         * login sdk callback
         * @param token
         */
        public void onLoginResult(ZTToken token);

        /**
         * logout callback
         */
        public void onLogoutResult(int code);

        public void onExit();
    }

    private static ZtConnectSDK mInstance = null;

    public ZtConnectSDK() {

    }

    /**
     * Returns the shared instance and creates it on the first call. The public constructor still
     * allows other instances, which share only the static mSDKCallBack with it.
     */
    public static ZtConnectSDK getInstance() {
        if (mInstance == null) {
            mInstance = new ZtConnectSDK();
        }
        return mInstance;
    }


    /**
     * 初始化SDK GAME
     * @param activity
     * @param listener
     */
    public void initSDK(final Activity activity, ZtSDKCallBack listener) {
        //防止未接入onAppCreate和onAppAttachBaseContext
        if (ZTSDK.getInstance().application == null) {
            Log.e("belnemex", "don't have onAppCreate");
            Toast.makeText(activity,"请在application类接入onAppCreate方法并在manifest.xml中注册application", Toast.LENGTH_SHORT).show();
        }

        if (ZTSDK.getInstance().developInfo == null) {
            Log.e("belnemex", "don't have onAppAttachBaseContext");
            Toast.makeText(activity,"请在application类接入onAppAttachBaseContext方法并在manifest.xml中注册application", Toast.LENGTH_SHORT).show();
        }

        // Reached whether or not the checks above failed: missing setup is only logged and
        // toasted, and initialization continues.
        Log.e("belnemex", "application is already");


        ZtAPI.getInstance().ztSavePlatformType(activity);
        ZtAPI.getInstance().ztPrintVersion();

        // Stored before setCallBackListener, because the listener it registers reports init,
        // login, logout and exit through this field.
        mSDKCallBack = listener;

        // Registered before getLoginType starts, since that task reports init success through
        // ZTSDK.onResult, which this listener turns into onInitResult(0).
        setCallBackListener(activity);

        // Must come before getLoginType: the query sends mAgentId and mSiteId, and they are set
        // here.
        setGameInfo(activity);

        ZtAppInfoService service = new ZtAppInfoService(activity);
        service.getAppInfoThread();

        // The query runs asynchronously, so initSDK returns before the login type is known. The
        // game learns that init succeeded through onInitResult.
        getLoginType(activity);

    }

    /**
     * 设置游戏信息
     * @param activity
     */
    private void setGameInfo(Activity activity) {
        // App id and key come from manifest meta-data. The id is read as an int and turned into
        // text before it is handed to ZtControlCenter.
        ZtAppInfo appInfo = new ZtAppInfo();
        appInfo.setCtx(activity);
        appInfo.setAppId(ZTHttpUtils.getIntFromMateData(activity, "BELNEMEX_GAME_ID") + "");
        appInfo.setAppKey(ZTHttpUtils.getStringFromMateData(activity, "BELNEMEX_APP_KEY"));
        // A missing or zero BELNEMEX_CHANNELID meta-data value falls back to channel 67. The value
        // is read twice when it is non-zero.
        appInfo.setChannelId((ZTHttpUtils.getIntFromMateData(activity, "BELNEMEX_CHANNELID") == 0 ? 67 : ZTHttpUtils.getIntFromMateData(activity, "BELNEMEX_CHANNELID")) + "");
        ZtControlCenter.getInstance().inital(appInfo);
        // Game activation is reported only after the control center has been initialised with
        // appInfo.
        BelneMexManage.getInstance().activateGame(activity);
        mAgentId = CommonFunctionUtils.getAgentId(activity);
        mSiteId = CommonFunctionUtils.getSiteId(activity);
        // Device params are cached here for the built-in login payload. getLoginType and
        // getThirdPayParam call Util.getDeviceParams directly instead.
        mDeviceId = Util.getDeviceParams(activity);
    }

    /**
     * 获取登陆方式
     * @param activity
     */
    private void getLoginType(final Activity activity) {
        // Kept in loginAsyncTask so that sdkLogin can cancel it before starting a new query. Each
        // call replaces the field with a new task.
        loginAsyncTask = new AsyncTask<String, Integer, String>() {

            // Raw server reply, kept so doInBackground can parse it. onPostExecute receives the
            // parsed login type, not this string.
            String result;

            @Override
            protected String doInBackground(String... params) {
                PayService  payService = new PayService();
                // Runs off the UI thread. The reply is expected to be a JSON string whose
                // re_state_login field holds the login type.
                result = payService.getLoginPlatformFlag(ZTHttpUtils.getIntFromMateData(activity, "BELNEMEX_GAME_ID") + "",
                        ImageUtils.getIntKeyForValue(activity, "belnemex_login_platformType")+"", mAgentId, mSiteId, Util.getDeviceParams(activity));

                JSONObject jsonObject = null;
                // Fallback returned when the reply is not JSON or lacks one of the three keys. If
                // both objects parse but re_state_login is missing, re_showWindow and
                // re_updateInfo are still updated and "100" is returned.
                String login_type = "100";
                try {
                    jsonObject = new JSONObject(result);
                    re_showWindow = jsonObject.getJSONObject("re_showWindow");
                    re_updateInfo = jsonObject.getJSONObject("re_updateInfo");
                    login_type = jsonObject.getString("re_state_login");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return login_type;


            }

            @Override
            protected void onPostExecute(String result) {
                // "-1" leaves isGetLoginType false, so the next sdkLogin asks again, and so do the
                // "100" branches, where the type is still unknown. Every other non-null value sets
                // it to true.
                Log.i("belnemex", "login result : " + result);
                if (result != null) {
                    if (result.equals(FAILPLATFORM)) {
                        isGetLoginType = false;
                    } else {
                        isGetLoginType = true;
                        Log.i("belnemex", "isGetLoginType : " + isGetLoginType);
                        // A "1" reply selects the built-in login and reports code 1, which the
                        // onResult handler in setCallBackListener maps to onInitResult(0).
                        if (result.equals(ZTPLATFORM)) {
                            mLoginPlatformFlag = ZTPLATFORM;
                            ZTSDK.getInstance().onResult(1, "0 init success");
                        } else if (result.contains("Unable to resolve host")) {
                            //DNS 解析失败
                            ToastUtils.toastShow(activity,"服务器异常，请联系客服");
                        } else if (result.equals("5")) {
                            // Code "5" clears the static Constants.CAN_REGISGER flag, then does
                            // the same built-in setup and init report as "1".
                            Constants.CAN_REGISGER = false;
                            mLoginPlatformFlag = ZTPLATFORM;
                            ZTSDK.getInstance().onResult(1, "5 init success");
                        } else if (result.equals("100") && "sdk-service.example".equals(com.belnemex.statistics.entity.Constants.BASE_HOST)) {
                            // The query on the fixed hosts below failed as well: no more retries.
                            isGetLoginType = false;
                            ToastUtils.toastShow(activity, "网络异常");
                        } else if (result.equals("100")){
                            // "100" is the parse-failure fallback (an unreachable server too). The
                            // static host and URL fields are rewritten to the fixed hosts below and
                            // the query runs once more there.
                            isGetLoginType = false;
                            // These are static fields, so every later request that reads them goes
                            // to the fixed hosts for the rest of the process, not only this retry.
                            com.belnemex.statistics.entity.Constants.BASE_HOST = "sdk-service.example";
                            com.belnemex.statistics.entity.Constants.BASE_WWW_HOST = "game.sdk-service.example";

                            // Each URL is rebuilt from the two host fields just assigned, so those
                            // assignments must come before these lines.
                            BaseService.BASE_URL = "https://" + com.belnemex.statistics.entity.Constants.BASE_WWW_HOST + "/user/sdk_passport.php";
                            BaseService.BASE_PAY_URL = "https://" + com.belnemex.statistics.entity.Constants.BASE_WWW_HOST + "/pay/sdk/index.php";
                            BaseService.BASE_DATAUP_URL = "https://msdk." + com.belnemex.statistics.entity.Constants.BASE_HOST + "/getUserInfo.php";

                            BaseService.BASE_PLATFORMSTATE = "https://" + com.belnemex.statistics.entity.Constants.BASE_WWW_HOST + "/user/state.php";

                            BaseService.PAY_WFT_WAY = "https://" + com.belnemex.statistics.entity.Constants.BASE_WWW_HOST + "/user/p_change.php";

                            BaseService.UPDATA_USERAPPINFO = "https://msdk." + com.belnemex.statistics.entity.Constants.BASE_HOST + "/getAppList.php";

                            BaseService.GETORDER_URL = "https://" + com.belnemex.statistics.entity.Constants.BASE_WWW_HOST + "/pay/sdk/getOrderID.php";
                            BaseService.GETORDER_Discount_URL = "https://" + com.belnemex.statistics.entity.Constants.BASE_WWW_HOST + "/pay/sdk/getDiscountOrderID.php";

                            BaseService.NEW_DATAS_URL = "https://" + com.belnemex.statistics.entity.Constants.BASE_WWW_HOST + "/api/sdk/game.php";

                            // The retry's own onPostExecute starts a pending login: the check
                            // below waits for a known type.
                            getLoginType(activity);
                        } else {
                            // Any other value, including "0", is treated as third-party login and
                            // still reports init success.
                            mLoginPlatformFlag = THIRDPLATFORM;
                            ZTSDK.getInstance().onResult(1, "init success");
                        }
                        // isLoginAfter is cleared only after sdkLogin returns. With isGetLoginType
                        // true, sdkLogin takes its login path and does not set the flag again.
                        if (isLoginAfter && isGetLoginType) {
                            sdkLogin(activity);
                            isLoginAfter = false;
                        }
                    }
                } else {
                    //可能不连接网络
                    ToastUtils.toastShow(activity, "网络异常");
                }
                super.onPostExecute(result);
            }
        };
        loginAsyncTask.execute("");
    }

    /**
     * Registers one listener on ZTSDK that turns its callbacks into calls on the static
     * mSDKCallBack. The activity captured here is used for all UI-thread work and for the progress
     * dialog.
     */
    private void setCallBackListener(final Activity activity) {
        ZTSDK.getInstance().setSDKListener(new ZTSDKListener() {
            // Empty: in this class, init and login results reach the game through onResult and
            // onAuthResult instead.
            @Override
            public void onInitResult(ZTInitResult initResult) {

            }

            @Override
            public void onLoginResult(String s) {

            }

            @Override
            public void onAuthResult(ZTToken authResult) {
                // The progress dialog closes and the game is told either way; it checks isSuc.
                if (!authResult.isSuc()) {
                    Log.i("belnemex", "get Token fail !");
                }
                // Closes the dialog that the built-in login path in sdkLogin opened. If no dialog
                // is open, this does nothing.
                hideProgressDialog(activity);
                mSDKCallBack.onLoginResult(authResult);

            }

            // The posted runnable is empty. In this class pay results reach the game through
            // onResult codes 10 and 11.
            @Override
            public void onPayResult(ZTPayResult payResult) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onResult(int i, String s) {
                // -82 is the logout code that sdkLogout sends through ZTSDK.onResult. 1 is init
                // success, and it is reported to the game as onInitResult(0). 10/11 are the channel
                // pay results, told to the game's pay listener.
                switch (i) {
                    case -82: //登出
                        mSDKCallBack.onLogoutResult(i);
                        break;
                    case 10:
                    case 11:
                        // Goes to the pay listener registered on ZtAPI, and the raw code 10 or 11
                        // is passed on unchanged.
                        ZtAPI.getInstance().getPayResultListener().onPayResult(i);
                        break;
                    case 1:
                        mSDKCallBack.onInitResult(0);
                        Log.i("belnemex", "onResult:init success");
                        break;
                    // Codes 2 and 5 are only logged, and the game gets no callback for them.
                    case 2:
                        Log.i("belnemex", "onResult:init fail");
                        break;
                    case 5:
                        Log.i("belnemex", "onResult:login fail");
                        break;
                    default:
                        Log.i("belnemex", "code :" + i);
                }
            }

            // Posted to the UI thread so the game's logout handler runs there, with the same -82
            // code that onResult passes on.
            @Override
            public void onLogout() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("belnemex", "logout sdk inner");
                        mSDKCallBack.onLogoutResult(-82);
                    }
                });
            }
        });
    }


    /**
     * 获取到登陆模式后，调用 SDK 登陆
     * @param activity
     */
    public void sdkLogin(final Activity activity) {
        Log.i("belnemex", "sdkLogin -- mLoginPlatformFlag : " + mLoginPlatformFlag);
        // Without a known type the login is deferred. The old query is cancelled and a new one
        // started, and isLoginAfter makes that query's onPostExecute call sdkLogin again.
        if (!isGetLoginType) {
            Log.i("belnemex", "getlogin type fail");
            isLoginAfter = true;
            loginAsyncTask.cancel(true);
            getLoginType(activity);
        } else {
            // Third-party login: BelnemexUser.login is run on the UI thread.
            if (mLoginPlatformFlag == THIRDPLATFORM) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BelnemexUser.getInstance().login();
                    }
                });
            } else {
                // Built-in login: the notice and login screen reports back through this listener.
                ZtShowGameNotice.getInstance().show(activity, new BelneMexCallBackListener.OnLoginProcessListener() {
                    @Override
                    public void finishLoginProcess(int code) {
                        switch (code) {
                            // Code 0 is success. The session's user name and session id are packed
                            // into JSON with the cached device, agent and site ids, then passed to
                            // ZTSDK.onLoginResult. The dialog opened here is closed by
                            // hideProgressDialog in onAuthResult.
                            case 0:
                                showProgressDialog(activity, "正在登陆游戏服务器，请稍后");
                                String result = getBelnemexLoginParam(ZtBaseInfo.gSessionObj.getUname(),
                                        ZtBaseInfo.gSessionObj.getSessionid(), mDeviceId,
                                        mAgentId, mSiteId, ZTPLATFORM);
                                ZTSDK.getInstance().onLoginResult(result, activity);
                                break;
                            // Code 1, and any other code, does nothing here.
                            case 1:

                                break;


                        }
                    }

                    @Override
                    public void finishLogoutProcess(int code) {
                        // Resets every field of the shared token so later reads see a logged-out
                        // user, the same reset that sdkLogout performs.
                        if (ZTSDK.getInstance().getUToken() != null) {
                            ZTSDK.getInstance().getUToken().setExtension(null);
                            ZTSDK.getInstance().getUToken().setSdkUserID(null);
                            ZTSDK.getInstance().getUToken().setSdkUsername(null);
                            ZTSDK.getInstance().getUToken().setSuc(false);
                            ZTSDK.getInstance().getUToken().setToken(null);
                            ZTSDK.getInstance().getUToken().setUserID(0);
                            ZTSDK.getInstance().getUToken().setUsername(null);
                        }

                        // Called even when there was no token to reset.
                        ZTSDK.getInstance().onLogout();
                    }
                });
            }

        }
    }

    /**
     * Single shared progress dialog. showProgressDialog creates one only while this is null, so a
     * second call while a dialog is shown keeps the first message.
     */
    private ProgressDialog loadingActivity = null;

    /**
     * Latest task of each kind. Each start overwrites its field, and in this class only
     * loginAsyncTask is ever cancelled.
     */
    private AsyncTask<String, Integer, String> loginAsyncTask;
    private AsyncTask<String, Void, String> getOrderTask;
    private AsyncTask<String, Integer, String> payAsyncTask;
    /**
     * Order id and ext from the last successful getOrderId reply. They are also copied into the
     * ZTPayParams that doPay uses.
     */
    private String orderid = "";
    private String ext = "";

    /**
     * SDK 登陆参数
     * @param userName openid
     * @param sessionId sessionid
     * @param deviceid uuid
     * @param u_id userid agent_id
     * @param s_id siteid site_id
     * @param belnemexFlag platflag
     * @return
     */
    private String getBelnemexLoginParam(String userName, String sessionId, String deviceid,
                                       String u_id, String s_id,
                                       String belnemexFlag){
        // Builds the built-in login payload. JSONObject.put with a null value removes the key
        // instead of failing, so a null user name or session id leaves that field out. The only
        // caller passes ZTPLATFORM as the flag.
        JSONObject ext = new JSONObject();
        try {
            ext.put("openid", userName);
            ext.put("sessionid", sessionId);
            ext.put("uuid", deviceid);
            ext.put("agent_id", u_id);
            ext.put("site_id", s_id);
            ext.put("platflag", belnemexFlag);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext.toString();
    }


    /**
     * 调用 SDK 内部支付
     * @param activity
     * @param params
     */
    public void sdkPay(final Activity activity, final ZTPayParams params) {

        // Only starts the order fetch. Payment continues in getOrderId's onPostExecute, so this
        // returns before anything is shown.
        getOrderId(activity, params);
    }

    private void getOrderId(final Activity activity, final ZTPayParams params) {
        // First step of the pay chain. onPreExecute shows the dialog on the UI thread, the request
        // runs in the background, and onPostExecute closes the dialog and calls doPay on success.
        getOrderTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(activity, "正在获取订单号，请稍后...");
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... noUse) {
                Log.i("belnemex" ," getThirdOrderId...doInBackground : ");
                // The request body comes from getThirdPayParam, which reads the shared token. App
                // id, key and channel come from ZtBaseInfo.
                String json = PayService.getInstance().getThirdOrderId(ZtBaseInfo.gAppId, ZtBaseInfo.gAppKey, ZtBaseInfo.gChannelId, getThirdPayParam(activity, params));
                Log.i("belnemex", "json : " + json);
                // An empty or null reply becomes "-1", the marker onPostExecute checks, so a null
                // string never reaches the parse.
                if (TextUtils.isEmpty(json)) {
                    json = "-1";
                }
                return json;
            }

            @Override
            protected void onPostExecute(String data) {
                Log.i("belnemex", "data : " + data);
                hideProgressDialog(activity);
                // Set before the reply is checked, so every outcome, including failure, marks the
                // order fetch as ended.
                ZtAPI.GETORDER_STATU = ZtAPI.GETORDER_END;
                if (data.equals("-1")) {
                    Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(data);
                        // ret "1" means an order was created. Its orderID and ext are written into
                        // params, which doPay and the pay layouts then read. Otherwise the
                        // server's msg is shown when it has one, and the function returns without
                        // paying; so does a reply that is not JSON.
                        if (json.optString("ret").equals("1")) {
                            JSONObject dataObj = json.optJSONObject("data");
                            orderid = dataObj.optString("orderID");
                            ext = dataObj.optString("ext");

                            params.setOrderID(orderid);
                            params.setExtension(ext);

                            Log.i("belnemex", "orderid : " + orderid);
                            Log.i("belnemex", "ext : " + ext);

                            // The order id is also saved in shared preferences under
                            // belnemex_orderid.
                            ImageUtils.setSharePreferences(activity, "belnemex_orderid", orderid);
                        } else {
                            if (!TextUtils.isEmpty(json.optString("msg"))){
                                Toast.makeText(activity, json.optString("msg")+"", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                            }
                            return;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // onPostExecute already runs on the UI thread, so the runnable runs at once,
                    // and doPay then starts its own background task.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doPay(activity, params);
                        }
                    });
                }
            }
        };
        getOrderTask.execute();
    }

    /**
     * Builds the order request body from the shared token and the pay params; getUToken() must not
     * be null here. money is sent as text, and ext is params.getExtension() turned into text, so a
     * null extension is sent as "null".
     */
    private String getThirdPayParam(Activity activity, ZTPayParams params) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("openid", ZTSDK.getInstance().getUToken().getSdkUserID());
            reqJson.put("uuid", Util.getDeviceParams(activity));
            reqJson.put("userID",  ZTSDK.getInstance().getUToken().getUserID());
            reqJson.put("roleName", params.getRoleName());
            reqJson.put("serverID", params.getServerId());
            reqJson.put("money", params.getPrice()+"");
            reqJson.put("ext",  params.getExtension()+"");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reqJson.toString();


    }

    /**
     * Does nothing if a dialog is already open. The dialog cannot be dismissed by the back key or
     * an outside tap, so it stays until hideProgressDialog, and its cancel listener is empty.
     */
    private void showProgressDialog(final Activity context, String title) {
        if (loadingActivity == null) {
            loadingActivity = new ProgressDialog(context);
            loadingActivity.setIndeterminate(true);
            loadingActivity.setCancelable(false);
            loadingActivity.setCanceledOnTouchOutside(false);
            loadingActivity.setMessage(title);
            loadingActivity.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {

                }
            });
            loadingActivity.show();
        }
    }

    /**
     * Does nothing when no dialog is open. Clearing the field lets the next showProgressDialog
     * create a new dialog.
     */
    private void hideProgressDialog(final Activity context) {
        if (loadingActivity != null) {
            loadingActivity.dismiss();
            loadingActivity = null;
        }
    }

    /**
     * Entry point for an order that already exists. Its id and extension are copied into params
     * and doPay runs without getOrderId. A null order only shows the network-error toast.
     */
    public void onGotOrder(final Activity activity, final ZTPayParams params, ZTOrder order) {


        Log.i("belnemex", "Get Order Success");
        if (order == null) {
            Log.i("belnemex", "获取订单号失败，随机生成测试订单号");
            ToastUtils.toastShow(activity, "网络异常");
        } else if (order != null) {
            Log.d("belnemex",  "orderid:" + order.getOrder());

            params.setOrderID(order.getOrder());
            params.setExtension(order.getExtension());

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doPay(activity,params);
                }
            });
        }
    }

    /**
     * Second step of the pay chain. The background part asks for the pay mode, and for modes "5"
     * and "2" the discount too; onPostExecute then picks the screen on the UI thread.
     */
    private void doPay(final Activity activity, final ZTPayParams params) {
        // 向服务器查询支付方式：拉起本项目支付布局或调用第三方 SDK 支付
        payAsyncTask = new AsyncTask<String, Integer, String>() {

            // Holds the mode reply so doInBackground can test it after the request.
            String result;
            @Override
            protected String doInBackground(String... strings) {
                PayService payService = new PayService();
                // Sends the token's user name, so a token must exist before paying.
                result = payService.getChargePlatformFlag(ZTHttpUtils.getIntFromMateData(activity, "BELNEMEX_GAME_ID") + "",
                        ImageUtils.getIntKeyForValue(activity, "belnemex_login_platformType")+"",
                        ZTSDK.getInstance().getUToken().getUsername(),
                        CommonFunctionUtils.getAgentId(activity),
                        CommonFunctionUtils.getSiteId(activity),
                        params.getServerId());
                String discountResult;
                // A ret of "1" with a discount below 10 stores the discount and paid_amount in
                // static Constants; 10 or more stores exactly 10. For example, discount 8.5 with
                // paid_amount 85 stores 8.5 and 85, while discount 12 stores 10 and leaves
                // YSDKPRICE as it was.
                if (result.equals("5") || result.equals("2")) {
                    discountResult = PayService.getInstance().getDiscountrderId(ZtBaseInfo.gSessionObj.getUname(), params.getOrderID(), ZtBaseInfo.gAppId);
                    try {
                        JSONObject jsonObject = new JSONObject(discountResult);
                        if (jsonObject.getString("ret").equals("1")) {
                            if (jsonObject.getDouble("discount") < 10) {
                                Constants.ZHEKOU = jsonObject.getDouble("discount");
                                Constants.YSDKPRICE = jsonObject.getDouble("paid_amount");
                            } else {
                                Constants.ZHEKOU = 10;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // The mode is returned as received: a failed discount lookup does not change it.
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i("belnemex", "sumitpay " + result);

                // "-1" means the pay-mode query failed. "1" and "5" show PayLayout, "2" shows
                // YSDKPayLayout, "4" refuses payment, and any other value goes to the third-party
                // BelnemexPay.
                if (result.equals("-1")) {
                    ToastUtils.toastShow(activity,"网络异常");
                } else {
                    // The price cap is checked before the mode, so above mMaxPrice every mode,
                    // third-party included, is refused.
                    if (params.getPrice() > mMaxPrice) {
                        Toast.makeText(activity, "充值金额过大，请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Modes "1" and "5" add a full-screen PayLayout over the activity's content
                    // view. It gets the whole params, including the order id set earlier.
                    if (result.equals("1")) {
                        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
                        PayLayout layout = new PayLayout(activity);
                        layout.setParams(params);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        layout.setLayoutParams(layoutParams);
                        frameLayout.addView(layout);

                    } else if (result.equals("2")) {

                        // 显示支付页面
                        if (ImageUtils.getCoinInfoFromSharePreferences(activity).getExchange_rate() == null) {
                            // No cached exchange rate: getCoinRate fetches it on its own thread
                            // and then shows the same YSDKPayLayout.
                            getCoinRate(activity, params);
                        } else {
                            // productCount is the price times 100, clamped to 0 when negative: a
                            // price of 6 gives 600.
                            int productCount = (params.getPrice() * 100) >= 0 ? (params.getPrice() * 100) : 0;
                            // getCoinRate builds an identical info with the same 9001 and the same
                            // four elements.
                            final ZtTransferInfo info = new ZtTransferInfo(9001);
                            info.addElement("productCount", productCount);
                            info.addElement("payDescription", params.getOrderID());
                            info.addElement("payServerId", params.getServerId());
                            info.addElement("KEY_PRICE_NUM", params.getCoinNum());

                            FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
                            final YSDKPayLayout layout = new YSDKPayLayout(activity);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            layout.setLayoutParams(layoutParams);
                            frameLayout.addView(layout);
                            layout.setZtTransferInfo(info);
                        }



                    } else if (result.equals("4")) {

                        Toast.makeText(activity, "测试版本不支持付费", Toast.LENGTH_SHORT).show();
                        return;

                    } else if (result.equals("5")) {

                        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
                        PayLayout layout = new PayLayout(activity);
                        layout.setParams(params);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        layout.setLayoutParams(layoutParams);
                        frameLayout.addView(layout);

                    } else {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("belnemex", "t pay : ");
                                // Already on the UI thread here, so the runnable runs at once and
                                // hands the params to the third-party pay plugin.
                                BelnemexPay.getInstance().pay(params);
                                }
                            });
                     }

                 }
                super.onPostExecute(result);
            }
        };
        payAsyncTask.execute("");
    }


    /**
     * 提交用户数据
     * @param activity
     * @param data
     */
    public void submitExtendData(final Activity activity,  final ZTUserExtraData data) {
        // Only third-party login forwards the role data to BelnemexUser. The server upload below
        // happens on every platform.
        if (mLoginPlatformFlag.equals(THIRDPLATFORM)) {
            BelnemexUser.getInstance().submitExtraData(data);
        }
         // The switch only logs a label for types 1 to 5, and other types log nothing. The upload
         // below uses the raw type either way.
         switch (data.getDataType()){

             case 1:
                 Log.i("belnemex" , "proxy");
                 break;
             case 2:
                 Log.i("belnemex" , "create role");
                 break;
             case 3:
                 Log.i("belnemex" , "enter game");
                 break;
             case 4:
                 Log.i("belnemex" , "leavel up");
                 break;
             case 5:
                 Log.i("belnemex" , "exit");
                 break;

         }
        Log.i("belnemex", "createroletime : " + data.getRoleCreateTime());
        // The user id is "nologin" when ZTSDK has no token, or else the token's user id as text.
        // After a built-in logout the token remains but has been reset, so "0" is sent.
        SystemService.getInstance().upDataToServer(data.getDataType(),
                ZTHttpUtils.getIntFromMateData(activity, "BELNEMEX_GAME_ID") + "",
                ImageUtils.getIntKeyForValue(activity, "belnemex_login_platformType")+"" ,
                data.getServerID(),
                data.getServerName(),
                ZTSDK.getInstance().getUToken() == null
                        ?"nologin"
                        :ZTSDK.getInstance().getUToken().getUserID()+"",
                data.getRoleID(),
                data.getRoleName(),
                data.getRoleLevel(),
                data.getMoneyNum());
    }

    /**
     * 退出游戏
     * @param activity
     */
    public void sdkExit(final Activity activity) {
        Log.i("belnemex", "exit");
        // Only third-party login can hand exit to BelnemexUser. In every other case the float view
        // is removed and the game's onExit is called directly.
        if (isSupportExit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BelnemexUser.getInstance().exit();
                }
            });
        } else {
            // The float view is removed before onExit is called, so the game handles exit with it
            // already gone.
            ZtFloatView.getInstance().onDestroyFloatView();
            mSDKCallBack.onExit();
        }
    }


    /**
     * 登出账号
     * @param activity
     */
    public void sdkLogout(final Activity activity) {
        Log.i("belnemex", "logout");
        // Third-party logout is handed to BelnemexUser. The built-in path below logs out through
        // ZtAPI.
        if (mLoginPlatformFlag.equals(THIRDPLATFORM)) {
            BelnemexUser.getInstance().logout();
        } else {
            ZtAPI.getInstance().ztLogout(activity, new BelneMexCallBackListener.OnCallbackListener() {
                @Override
                public void callback(int value) {
                    // The callback value is ignored. Each completion removes the float view and,
                    // if a token exists, resets it and sends -82 through ZTSDK.onResult, which
                    // setCallBackListener passes to onLogoutResult. With no token the game gets no
                    // logout callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ZtFloatView.getInstance().onDestroyFloatView();

                            if (ZTSDK.getInstance().getUToken() != null) {
                                ZTSDK.getInstance().getUToken().setExtension(null);
                                ZTSDK.getInstance().getUToken().setSdkUserID(null);
                                ZTSDK.getInstance().getUToken().setSdkUsername(null);
                                ZTSDK.getInstance().getUToken().setSuc(false);
                                ZTSDK.getInstance().getUToken().setToken(null);
                                ZTSDK.getInstance().getUToken().setUserID(0);
                                ZTSDK.getInstance().getUToken().setUsername(null);

                                Log.i("belnemex", "logout game inner");
                                ZTSDK.getInstance().onResult(-82, "logout success");
                            }

                        }
                    });
                }
            });

        }

    }

    /**
     * Returns false for the built-in login, so sdkExit then always exits locally. For third-party
     * login it asks the plugin whether it supports "exit".
     */
    private boolean isSupportExit() {
        boolean supportExit = false;
        if (mLoginPlatformFlag.equals(THIRDPLATFORM)) {
            supportExit = BelnemexUser.getInstance().isSupport("exit");
        }

        return supportExit;
    }






    /**
     * Each method below forwards the matching Activity lifecycle event to ZTSDK unchanged.
     */
    public void onCreate(Bundle savedInstanceState) {
        ZTSDK.getInstance().onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZTSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onStart() {
        ZTSDK.getInstance().onStart();
    }

    public void onPause() {
        ZTSDK.getInstance().onPause();
    }

    public void onResume() {
        ZTSDK.getInstance().onResume();
    }

    public void onNewIntent(Intent newIntent) {
        ZTSDK.getInstance().onNewIntent(newIntent);
    }

    public void onStop() {
        ZTSDK.getInstance().onStop();
    }

    public void onDestroy() {
        ZTSDK.getInstance().onDestroy();
    }

    public void onRestart() {
        ZTSDK.getInstance().onRestart();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        ZTSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        ZTSDK.getInstance().onSaveInstanceState(outState);
    }

    /**
     * Fetches the exchange rate on a new thread, caches it in shared preferences, then shows
     * YSDKPayLayout with the values doPay would use. doPay calls it only when no rate is cached,
     * so later pays can read the cached rate.
     */
    public void getCoinRate(final Context context, final ZTPayParams params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    boolean ok = false;
                    // The fetch is tried up to 3 times, stopping at the first reply with ret 1. A
                    // null reply ends the loop at once, and exceptions move on to the next try;
                    // without a rate the network error is shown.
                    // The context must be an Activity, because it is cast to one to show the
                    // layout.
                    for (int i = 0; i < 3 && !ok; ++i) {
                        try {
                            // Blocking network call, which is allowed because this runs on its own
                            // thread, not the UI thread.
                            CoinInfo info = SystemService.getInstance().getGameCoinInfo(ZtBaseInfo.gAppId);

                            if (info == null) {
                                break;
                            }
                            // For example, replies with ret 0, 0, 1 show the layout after the
                            // third request, while 0, 0, 0 end with the network toast.
                            if (info.getRet() == 1) {
                                Log.d("belnemex", "CoinInfo:" + info);
                                ImageUtils.setCoinInfoToSharePreferences(context, info);
                                ok = true;
                                final Activity activity1 = (Activity) context;

                                activity1.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same clamping as in doPay: a price of -5 gives 0, and a
                                        // price of 30 gives 3000.
                                        int productCount = (params.getPrice() * 100) < 0 ? 0 : (params.getPrice() * 100);
                                        final ZtTransferInfo info = new ZtTransferInfo(9001);
                                        info.addElement("productCount", productCount);
                                        info.addElement("payDescription", params.getOrderID());
                                        info.addElement("payServerId", params.getServerId());
                                        info.addElement("KEY_PRICE_NUM", params.getCoinNum());

                                        FrameLayout frameLayout = (FrameLayout) activity1.findViewById(android.R.id.content);
                                        final YSDKPayLayout layout = new YSDKPayLayout(activity1);
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                        layout.setLayoutParams(layoutParams);
                                        frameLayout.addView(layout);
                                        layout.setZtTransferInfo(info);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached after success, after a null reply or after all tries. Only the cases
                    // without a rate post the toast.
                    if (!ok) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toastShow(context, "网络异常");
                            }
                        });
                    }
                }
            }
        }).start();

    }




}
