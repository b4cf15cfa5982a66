/*
 * Bridges the game SDK's channel hooks to YSDKApi through one shared instance. init forwards host
 * activity events to YSDKApi and registers YSDKCallback for user and Bugly events. login either
 * resumes a stored login record through letUserLogin, or logs out and opens
 * ChooseLoginTypeActivity. letUserLogin fills the token fields, checks passport status off the
 * main thread, then hands a JSON string built by encodeLoginResult to ZTSDK.onLoginResult. Payment
 * reads those same fields: pay stores payData and starts a query task, and chargeWhenPaySuccess
 * later sends a signed charge request through PayReqTask and reqCharge, so a login must finish
 * before paying.
 */
package com.zt.sdk.control;

import activity.ChooseLoginTypeActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.belnemex.game.sdk.ZTActivityCallbackAdapter;
import com.belnemex.game.sdk.ZTPayParams;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.ZTSDKParams;
import com.belnemex.game.sdk.utils.ZTEncryptUtils;
import com.belnemex.game.sdk.utils.ZTHttpUtils;
import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.statistics.entity.Constants;
import com.belnemex.statistics.util.Util;
import com.zt.sdk.YSDKBaseSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driven through the protected hooks of YSDKBaseSDK; the state field set in init comes from that
 * base class.
 */
public class YSDK extends YSDKBaseSDK {

    /**
     * Operation codes passed as the first AsyncTask argument; reqCharge uses 1 to pick queryUrl
     * and any other value to pick payUrl.
     */
    public static final int REQ_TYPE_QUERY = 1;
    public static final int REQ_TYPE_CHARGE = 2;


    /**
     * Created lazily by getInstance and also reached from YSDKCallback, so login and pay state
     * lives in this one object.
     */
    private static YSDK mInstance = null;
    private Boolean fixedPay;
    private String queryUrl;
    private String payUrl;
    private boolean multiServers;
    /**
     * Login record read by checkIsAutoLogin and inspected by LoginRet; letUserLogin reads its own
     * local record instead of this field.
     */
    private UserLoginRet ret;
    private String openId;
    /**
     * Set in letUserLogin: the pay token for platform 1, the access token for platform 2, and left
     * unchanged for any other platform.
     */
    private String openKey;
    private String payToken;
    /**
     * Starts empty and is only filled by a platform 2 login, so a QQ login encodes an empty string
     * unless an earlier platform 2 login in this process set it.
     */
    private String refreshToken = "";
    private String accessToken;
    private String pf;
    private String pfKey;
    private int ratio;
    /**
     * Order of the payment in progress; set by pay and cleared by chargeWhenPaySuccess once it has
     * started the charge request.
     */
    private ZTPayParams payData;
    private String coinIconName;
    private String zoneID;
    /**
     * Becomes true when letUserLogin runs and false only in the exit dialog; while it is true,
     * login() skips the stored record and forces the chooser.
     */
    private boolean isSecondLogin = false;
    public static final int LOGIN_TYPE_QQ = 1;
    public static final int LOGIN_TYPE_WX = 2;

    private YSDK() {

    }

    /**
     * Returns the single instance, creating it on the first call; the constructor is private, so
     * every caller shares it.
     */
    public static YSDK getInstance() {
        if (mInstance == null) {
            mInstance = new YSDK();
        }
        return mInstance;
    }

    //取得参数
    protected void getParams(ZTSDKParams params) {
        // Reads the channel keys from the SDK config; ratio, fixedPay and coinIconName are only
        // passed on to the query task started in pay.
        Log.i("gamesdk", "s get params");
        fixedPay = params.getBoolean("WG_FIXEDPAY");
        coinIconName = params.getString("WG_COIN_ICON_NAME");
        multiServers = params.getBoolean("WG_MULTI_SERVERS");
        queryUrl = params.getString("WG_QUERY_URL");
        payUrl = params.getString("WG_PAY_URL");
        ratio = params.getInt("WG_RATIO");
        Log.i("gamesdk", "fixedPay : " + fixedPay);
        Log.i("gamesdk", "coinIconName : " + coinIconName);
        Log.i("gamesdk", "multiServers : " + multiServers);
        Log.i("gamesdk", "queryUrl : " + queryUrl);
        Log.i("gamesdk", "payUrl : " + payUrl);
        Log.i("gamesdk", "ratio : " + ratio);
    }


    //渠道初始化
    protected void init() {
        Log.i("gamesdk", "MainActivity init");
        // Each host activity event is forwarded to the matching YSDKApi call with the ZTSDK
        // context; onResume also reports a START_APP action.
        ZTSDK.getInstance().setActivityCallback(new ZTActivityCallbackAdapter() {

            @Override
            public void onStop() {
                YSDKApi.onStop(ZTSDK.getInstance().getContext());
            }

            @Override
            public void onResume() {
                Log.i("gamesdk",ZTSDK.getInstance().getContext()+"YSDKApi onResume");
                YSDKApi.onResume(ZTSDK.getInstance().getContext());
                GDTAction.logAction("START_APP");
            }

            @Override
            public void onRestart() {
                Log.i("gamesdk", "YSDKApi onRestart");
                YSDKApi.onRestart(ZTSDK.getInstance().getContext());
            }

            @Override
            public void onPause() {
                Log.i("gamesdk", "YSDKApi onPause");
                YSDKApi.onPause(ZTSDK.getInstance().getContext());
            }

            @Override
            public void onNewIntent(Intent newIntent) {
                Log.i("gamesdk",ZTSDK.getInstance().getContext()+"YSDKApi onNewIntent");
                YSDKApi.handleIntent(newIntent);
            }

            @Override
            public void onDestroy() {
                Log.i("gamesdk", "YSDKApi onDestroy");
                YSDKApi.onDestroy(ZTSDK.getInstance().getContext());
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.i("gamesdk", "YSDKApi.onActivityResult(requestCode, resultCode, data)");
                YSDKApi.onActivityResult(requestCode, resultCode, data);
            }
        });

        Log.i("gamesdk", "s init sdk："+ZTSDK.getInstance().getContext());
        YSDKApi.onCreate(ZTSDK.getInstance().getContext());
        // Two separate YSDKCallback instances serve user events and Bugly events.
        YSDKApi.setUserListener(new YSDKCallback());
        //初始化bugly听器
        YSDKApi.setBuglyListener(new YSDKCallback());

        // Marks the base state as initialized and reports code 1 only after YSDKApi.onCreate and
        // both listeners are in place.
        state = SDKState.StateInited;
        ZTSDK.getInstance().onResult(1, "init success");
        Log.i("gamesdk", "init success");
    }


    //登录时调用的方法
    protected void login() {
        Log.i("gamesdk", "s login sdk");
        // checkIsAutoLogin returns true only after it has started letUserLogin from a stored
        // record with flag 0; otherwise any YSDK session is logged out and the login type chooser
        // is opened.
        if (!checkIsAutoLogin()) {
            YSDKApi.logout();
            Intent intent = new Intent(ZTSDK.getInstance().getContext(), ChooseLoginTypeActivity.class);
            ZTSDK.getInstance().getContext().startActivity(intent);
        }
    }

    //登陆后调用的方法
    protected void getTokenSuccess() {
    }

    //支付时调用的方法
    protected void pay(ZTPayParams params) {
        Log.i("gamesdk", "s pay");
        // Kept so chargeWhenPaySuccess can charge the same order after YSDK reports the payment as
        // done.
        payData = params;
        Log.i("gamesdk", "YSDK.this.pfkey : " + pfKey);
        QueryReqTask payReqTask = new QueryReqTask(true, params.getServerId(), payUrl, REQ_TYPE_CHARGE, REQ_TYPE_QUERY,
                queryUrl, openId, openKey, pf, pfKey, payToken, accessToken, ratio, payData, multiServers, fixedPay, coinIconName);
        // Arguments are op type, order id and zone; the zone is the order's server id only when
        // WG_MULTI_SERVERS is set, otherwise the fixed "1".
        payReqTask.execute(String.valueOf(REQ_TYPE_QUERY), payData.getOrderID(), multiServers ? payData.getServerId() : "1");
    }

    //登出时调用的方法
    protected void logout() {
        Log.i("gamesdk", "s logout sdk");
        // isSecondLogin is left as it is, so after a login in this process the next login() still
        // logs out and opens the chooser.
        YSDKApi.logout();
        // 呼叫登出成功
        ZTSDK.getInstance().onLogout();
    }

    //退出时调用的方法
    protected void exit() {
        Log.i("gamesdk", "s exit sdk");
        // The positive button only dismisses the dialog; the neutral one logs out, clears
        // isSecondLogin, finishes the activity and ends the process with System.exit(0).
        AlertDialog.Builder builder = new AlertDialog.Builder(ZTSDK.getInstance().getContext());
        builder.setTitle("退出确认");
        builder.setMessage("主人，现在还早，要不要再玩一会？");
        builder.setCancelable(true);
        builder.setPositiveButton("再玩一会",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        builder.setNeutralButton("一会再玩",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        YSDKApi.logout();
                        isSecondLogin = false;
                        ZTSDK.getInstance().getContext().finish();
                        System.exit(0);
                    }
                });
        builder.show();
    }


    /**
     * Example: the first call with a stored record of flag 0 starts letUserLogin and returns true;
     * any later call, with isSecondLogin now true, logs out and returns false without reading the
     * record.
     */
    private boolean checkIsAutoLogin() {
        boolean isLogin = false;
        Log.i("gamesdk", "isSecondLogin = " + isSecondLogin);
        if (isSecondLogin) {
            YSDKApi.logout();
            isLogin = false;
        } else {
            ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);
            isLogin = LoginRet();
        }

        return isLogin;
    }

    /**
     * 自动登录标识位判断
     */
    private boolean LoginRet() {
        Log.i("gamesdk", "auto ret.flag : " + ret.flag);
        boolean isLogin = false;
        // Flag 0 means a usable stored login, so it starts letUserLogin and reports true; any
        // other flag logs out and reports false, which makes login() show the chooser.
        switch (ret.flag) {
            case 0:
                Log.i("gamesdk", "auto : " + ret.flag);
                letUserLogin();
                isLogin = true;
                break;
            default:
                Log.i("gamesdk", "auto : " + ret.flag);
                YSDKApi.logout();
                isLogin = false;
                break;
        }
        return isLogin;
    }


    /**
     * 登录成功后直接获得用户资料，避免黑屏现象
     */
    public void letUserLogin() {
        // Set before the main-thread work, so even a failed record read counts as a second login
        // for checkIsAutoLogin.
        isSecondLogin = true;
        ZTSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This local ret shadows the field; it is the record the worker thread and
                // encodeLoginResult use below.
                UserLoginRet ret = new UserLoginRet();
                YSDKApi.getLoginRecord(ret);
                Log.d("gamesdk", "flag: " + ret.flag);
                Log.d("gamesdk", "platform: " + ret.platform);
                // A nonzero ret reports code 5 and stops here, leaving every token field
                // unchanged.
                if (ret.ret != 0) {
                    Log.d("gamesdk", "UserLogin error!!!");
                    ZTSDK.getInstance().onResult(5, "login failed.");
                } else {
                    openId = ret.open_id;
                    Log.i("gamesdk", "openId : " + openId);
                    final int requesttype;
                    // 1：QQ，2：微信
                    if (ret.platform == 1) {
                        // requesttype becomes accountType in the login JSON: 0 for platform 1, 1
                        // for platform 2, and -1 otherwise, in which case openKey keeps its
                        // earlier value.
                        requesttype = 0;
                        openKey = ret.getPayToken();
                    } else if (ret.platform == 2){
                        requesttype = 1;
                        openKey = ret.getAccessToken();
                        refreshToken = ret.getRefreshToken();
                    } else {
                        requesttype = -1;
                    }
                    pf = ret.pf;
                    Log.i("gamesdk", "pf : " + pf);
                    pfKey = ret.pf_key;
                    Log.i("gamesdk", "pfKey : " + pfKey);

                    payToken = ret.getPayToken();
                    accessToken = ret.getAccessToken();

                    // The passport status request is a blocking HTTP call, so it runs on a new
                    // thread, and the login result is posted back to the UI thread only after it
                    // returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String appid = ZtBaseInfo.gAppId;
                            long time = System.currentTimeMillis();

                            // sign is the MD5 of the app key followed by the millisecond time, and
                            // the same time value is sent as the time parameter.
                            String sign = MD5.getMD5String(ZtBaseInfo.gAppKey + time);
                            Map<String, String> params = new HashMap<String, String>();
                            //构造发送给Server的参数
                            params.put("do", "get_third_status");
                            params.put("third_id", ret.open_id);
                            params.put("mtype", "4");
                            params.put("sign", sign);
                            params.put("time", "" + time);
                            params.put("appid", appid);
                            params.put("game_id", appid);
                            params.put("os", "android");

                            String statusResponse = ZTHttpUtils.httpGet("https://" + Constants.BASE_WWW_HOST + "/user/sdk_passport.php", params);
                            try {
                                JSONObject jsonObject = new JSONObject(statusResponse);
                                // Only ret "1" reports an action: reg "1" logs REGISTER, otherwise
                                // nextlogin "1" logs START_APP with length_of_stay 1. A missing
                                // key throws JSONException, which is ignored, so the login still
                                // goes on.
                                if (jsonObject.getString("ret").equals("1")) {
                                    if (jsonObject.getString("reg").equals("1")) {
                                        GDTAction.logAction("REGISTER");
                                    } else if (jsonObject.getString("nextlogin").equals("1")) {
                                        JSONObject actionParam = new JSONObject();
                                        actionParam.put("length_of_stay", 1);
                                        GDTAction.logAction("START_APP", actionParam);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                            Log.i("gamesdk","https://"+Constants.BASE_WWW_HOST+"/user/sdk_passport.php："+params+"--->"+statusResponse );
                            ZTSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The agent id and site id fill the chanelID and appID
                                    // parameters, which land in the agent_id and site_id keys.
                                    final String result = encodeLoginResult(requesttype, ret.open_id, refreshToken, CommonFunctionUtils.getAgentId(ZTSDK.getInstance().getContext()),
                                            CommonFunctionUtils.getSiteId(ZTSDK.getInstance().getContext()), openKey, accessToken, payToken);
                                    Log.i("gamesdk", "now to gettoken");
                                    // The game receives the JSON string through onLoginResult
                                    // whether the status request succeeded or not.
                                    ZTSDK.getInstance().onLoginResult(result, ZTSDK.getInstance().getContext());
                                }
                            });
                        }
                    }).start();


                }
            }
        });
    }


    /**
     * 登录方式选择
     *
     * @param loginType
     */
    public void login(final int loginType) {
        ePlatform platform = getPlatform();
        Log.i("gamesdk", "loginType : " + LOGIN_TYPE_QQ + ":QQ，" + LOGIN_TYPE_WX + ":wx ： " + loginType);
        Log.i("gamesdk", "platform :  " + platform);
        // Example: loginType 1 with last platform None calls YSDKApi.login(QQ); with QQ already
        // recorded nothing is started; with WX recorded, code 5 asks to tap QQ again. A loginType
        // other than 1 or 2 does nothing.
        switch (loginType) {
            case LOGIN_TYPE_QQ:
                switch (platform) {
                    case QQ:
                        Log.i("gamesdk", "Guest");
                        break;
                    case None:
                        Log.i("gamesdk", "user qq");
                        YSDKApi.login(ePlatform.QQ);
                        break;
                    default:
                        Log.i("gamesdk", "default");
                        ZTSDK.getInstance().onResult(5, "请重新点击QQ登录");
                        break;
                }
                break;
            case LOGIN_TYPE_WX:
                switch (platform) {
                    case WX:
                        break;
                    case None:
                        Log.i("gamesdk", "user wx");
                        YSDKApi.login(ePlatform.WX);
                        break;
                    default:
                        ZTSDK.getInstance().onResult(5, "请重新点击微信登录");
                        break;
                }
                break;
        }

    }


    /**
     * 获取上次登录方式
     *
     * @return
     */
    public static ePlatform getPlatform() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.i("gamesdk", "ret.flag:" + ret.flag);
        // Only a record with flag 0 yields its platform; any other flag reads as None, which lets
        // login(int) start a fresh login.
        return ret.flag == 0 ? ePlatform.getEnum(ret.platform) : ePlatform.None;
    }

    private String encodeLoginResult(int requesttype, String openid, String refreshtoken, String chanelID, String appID,
                                     String openkey, String accesstoken, String paytoken) {
        // pf and pfKey come from the fields set in letUserLogin, not from parameters; agent_id and
        // site_id hold the ids passed in.
        JSONObject ext = new JSONObject();
        try {
            ext.put("accountType", requesttype);
            ext.put("openid", openid);
            ext.put("openkey", openkey);
            ext.put("pf", pf);
            ext.put("pfkey", pfKey);
            ext.put("refreshToken", refreshtoken);
            ext.put("paytoken", paytoken);
            ext.put("uuid", Util.getDeviceParams(ZTSDK.getInstance().getContext()));
            ext.put("agent_id", chanelID);
            ext.put("site_id", appID);
            ext.put("accesstoken", accesstoken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext.toString();
    }

    public void chargeWhenPaySuccess() {
        // payData is cleared after the task starts, so a second success notify for the same order
        // logs this error instead of charging again.
        if (payData == null) {
            Log.e("gamesdk", "the payData is null");
        } else {
            PayReqTask payReqTask = new YSDK.PayReqTask(true);
            payReqTask.execute(String.valueOf(REQ_TYPE_CHARGE), payData.getOrderID(),
                    multiServers ? payData.getServerId() : "1");
            payData = null;
        }
    }

    /**
     * 对u8的请求
     *
     * @param reqType 请求的类型,查询则urlPathId=1,充值则urlPathId=2
     * @return 返回u8服务器的响应数据
     */
    String reqCharge(int reqType, String orderID, String serverID) {
        // Returns null when the URL for the type is not configured, an empty string when building
        // or sending the request throws, and otherwise the raw response.
        String response = null;
        if (reqType == REQ_TYPE_CHARGE && TextUtils.isEmpty(payUrl)) {
            Log.d("gamesdk", "the pay url is not config");
        } else if (reqType == REQ_TYPE_QUERY && TextUtils.isEmpty(queryUrl)) {
            Log.e("gamesdk", "the query url is not config");
        } else {
            try {
                //账号类型，0表示手Q,1表示微信
                ePlatform p = getPlatform();
                // accountType comes from the stored record at call time, not from the login
                // fields: 1 for WX and 0 for anything else, None included.
                int accountType = 0;
                if (p == ePlatform.WX) {
                    accountType = 1;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("orderID", orderID);
                params.put("channelID", "" + ZTSDK.getInstance().getCurrChannel());
                params.put("userID", "" + ZTSDK.getInstance().getUToken().getUserID());
                params.put("accountType", "" + accountType);
                params.put("openID", openId);
                params.put("openKey", openKey);
                params.put("pf", pf);
                params.put("pfkey", pfKey);
                params.put("zoneid", serverID);
                params.put("paytoken", payToken);
                params.put("accesstoken", accessToken);
                // The sign covers every other parameter, because generateSign reads the map before
                // the sign key is put.
                params.put("sign", generateSign(params));
                String url;
                // Any type other than REQ_TYPE_QUERY uses payUrl.
                if (reqType == REQ_TYPE_QUERY) {
                    url = queryUrl;
                } else {
                    url = payUrl;
                }
                response = ZTHttpUtils.httpGet(url, params);
                Log.d("gamesdk", "url：" + url + ",the pay req to u8server response  :" + response);
            } catch (Exception e) {
                e.printStackTrace();
                response = "";
            }
        }
        return response;
    }

    /**
     * @param params 请求的参数
     * @return 计算之后的sign
     */
    private static String generateSign(Map<String, String> params) {
        // Example: {zoneid="1", orderID="9"} sorts to orderID, zoneid and gives
        // "orderID=9zoneid=1"; the app key is appended, then MD5 is taken and lowercased. Null
        // values count as empty, and the sort is case sensitive, so keys starting uppercase come
        // first.
        StringBuffer content = new StringBuffer();
        // 按照key做排序
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value;
            if (params.get(key) == null) {
                value = "";
            } else {
                value = params.get(key);
            }
            if (value != null) {
                content.append((key + "=" + value));
            } else {
                content.append((key + "="));
            }
        }
        String signData = content.toString();
        return ZTEncryptUtils.md5(signData + ZTSDK.getInstance().getAppKey()).toLowerCase(Locale
                .getDefault());
    }


    /**
     * Runs reqCharge off the main thread and turns the reply into result code 10 or 11; showTip
     * decides whether a progress dialog is shown meanwhile.
     */
    public class PayReqTask extends AsyncTask<String, Void, String> {
        private boolean showTip = false;

        public PayReqTask(boolean showTip) {
            this.showTip = showTip;
        }

        @Override
        protected void onPreExecute() {
            // Shows the wait dialog before the request; onPostExecute hides it whether or not it
            // was shown.
            if (showTip) {
                ZTSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(ZTSDK.getInstance().getContext(), "正在处理,请稍候...");
                    }
                });
            }
        }

        //opType为1是请求订单查询，2为请求充值
        @Override
        protected String doInBackground(String... args) {
            // args are op type, order id and zone id, in the order chargeWhenPaySuccess passes
            // them; args[2] is also stored in the zoneID field.
            String opType = args[0];
            String orderID = args[1];
            zoneID = args[2];
            String result = reqCharge(Integer.valueOf(opType), orderID, zoneID);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("U8SDK", "showTip1:" + result);
            // 关闭showTip
            try {
                ZTSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog(ZTSDK.getInstance().getContext());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String strResult = "{\"state\":1}";
                // Only the exact body {"state":1} counts as success (code 10); anything else,
                // a null result too, is a failure (code 11).
                if (strResult.equals(result)) {
                    Log.d("gamesdk", "showTip2:" + result);
                    ZTSDK.getInstance().onResult(10, "pay success");
                } else {
                    Log.d("gamesdk", "showTip3:" + result);
                    ZTSDK.getInstance().onResult(11, "pay fail");
                }
            } catch (Exception e) {

            }
        }
    }

}
