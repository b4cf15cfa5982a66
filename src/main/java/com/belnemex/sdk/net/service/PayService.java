/*
 * Builds signed POST requests for the SDK's order, payment and statistics server calls and returns
 * the raw response text, a parsed integer or a JSON-mapped model. Every method follows the same
 * path: read the clock, compute an MD5 signature from a key and the time or from the request
 * fields, join the query parameters, send them with callHttpRequestAndResponse to one of the
 * endpoint URLs, and read result.result. The order and pay methods pass the response to
 * transformsException before using it, while the statistics, channel and lookup methods return the
 * body unchecked. The only shared state is the lazily created singleton.
 */
package com.belnemex.sdk.net.service;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;
import com.belnemex.sdk.net.model.HeepayInfo;
import com.belnemex.sdk.net.model.RechargeWebJavaBean;
import com.belnemex.sdk.net.model.ShenzhoufuResult;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.sdk.net.utilss.json.JsonUtility;
import com.belnemex.sdk.net.utilss.reflection.ReflectionUtils;
import com.belnemex.statistics.entity.Constants;

/**
 * ZTSDK支付流程都在这里，所有提交订单前的获取订单号，虚拟币支付，还是各种充值方式，都在这里完成
 */
public class PayService extends BaseService {
    /**
     * The single shared instance, created on the first getInstance call and returned unchanged
     * after that.
     */
    private static PayService mInstance;

    /**
     * Lazy accessor: the first call builds the instance and each later call returns that same
     * object.
     */
    public static PayService getInstance() {
        if (mInstance == null) {
            mInstance = new PayService();
        }
        return mInstance;
    }

    /**
     * 获取订单号
     */
    public String getOrderId(String gameinfo) throws Exception {
        long time = System.currentTimeMillis();
        // The signature is MD5 of the inherited KEY followed by the millisecond timestamp, and
        // that same value is sent as time, so both must come from this one clock reading.
        String sign = MD5.getMD5String(KEY + time);
        // gameinfo is appended after a bare '&', so the caller must pass it already formed as
        // key=value pairs joined by '&'; no value is encoded here.
        String argument = "sign=" + sign + "&time=" + time + "&do=getorderid&" + gameinfo;
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        // The response goes through transformsException before its body is returned as the order
        // id text.
        transformsException(result);
        return result.result;
    }

    /**
     * 神州付支付
     */
    public ShenzhoufuResult payByShenzhou(String appid, String appkey,
                                          String merOrderid, String paybank, String corpsid, String ext,
                                          String placeid) throws Exception {
        long time = System.currentTimeMillis();
        // Unlike getOrderId, KEY is first passed through String.format with the app id, and that
        // formatted text plus the millisecond time is hashed.
        String sign = MD5.getMD5String(String.format(KEY, appid) + time);
        // paybank is appended raw after the final '&', so it must already carry its own key=value
        // pairs.
        String argument = "sign=" + sign + "&do=shenzhoufu&os=android&appid="
                + appid + "&corpsid=" + corpsid + "&ext=" + ext + "&placeid=" + placeid + "&time="
                + time + "&" + paybank;
        HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        transformsException(result);
        // The checked body is mapped onto ShenzhoufuResult by JsonUtility, using the type that
        // ReflectionUtils.discoverType returns.
        return JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(ShenzhoufuResult.class),
                result.result);
    }

    /**
     * J付卡支付
     */
    public int payByJCard(String appid, String appkey, String merOrderid,
                          String paybank, String corpsid, String ext, String placeid)
            throws Exception {
        long time = System.currentTimeMillis();
        // A double MD5 with no timestamp: the inner hash covers appid, appkey, the literal JCard
        // and merOrderid, and its string result is hashed again with appkey appended. The time is
        // still sent as a parameter but takes no part in the sign.
        String sign = MD5.getMD5String(MD5.getMD5String(appid + appkey + "JCard"
                + merOrderid)
                + appkey);
        String argument = "sign=" + sign + "&do=JCard&payversion=2&os=android&appid="
                + appid + "&corpsid=" + corpsid + "&ext=" + ext + "&placeid=" + placeid + "&time="
                + time + "&" + paybank;
        HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        transformsException(result);
        // The body must be plain integer text; anything else makes Integer.parseInt throw
        // NumberFormatException to the caller.
        return Integer.parseInt(result.result);
    }

    public RechargeWebJavaBean alipayUpload(String appId, String appkey, String serverid, String paymoney, String username, String agentid, String placeid, String orderid)
            throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(KEY, appId) + time);

        // Uses the same format-and-time signature as the other pay calls; paymoney, username and
        // the other values are joined exactly as given, with no encoding.
        String argument = "sign=" + sign + "&do=sdk_heepay_alipay&appid=" + appId + "&serverid=" + serverid
                + "&os=android&paymoney=" + paymoney + "&username=" + username + "&agentid=" + agentid
                + "&placeid=" + placeid
                + "&time=" + time + "&orderid=" + orderid;
        // Logs the full parameter string, signature included, under the belnemex tag.
        Log.i("belnemex", "alipayUpload---parameter : " + argument);

        HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        Log.i("belnemex", "alipayUpload--result.url : " + BASE_PAY_URL + "?" + argument);
        Log.i("belnemex", "alipayUpload--result.result : " + result.result);
        transformsException(result);
        // The body is parsed into RechargeWebJavaBean twice, once for this log line and again for
        // the return value, so parsing runs here first.
        Log.i("pay", "没解析之前" + JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(RechargeWebJavaBean.class),
                result.result));
        return JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(RechargeWebJavaBean.class),
                result.result);
    }

    /**
     *  汇付宝网联支付
     */
    public RechargeWebJavaBean UpmpUpload(String appId, String appkey, String serverid, String paymoney, String username, String agentid, String orderid, String placeid)
            throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(KEY, appId) + time);

        // Sends the same fields as alipayUpload but with do=heepay_upmp. This method's signature
        // takes orderid before placeid, the reverse of alipayUpload, so callers must follow each
        // method's own parameter order.
        String argument = "sign=" + sign + "&do=heepay_upmp&appid=" + appId + "&serverid=" + serverid
                + "&os=android&paymoney=" + paymoney + "&username=" + username + "&agentid=" + agentid
                + "&placeid=" + placeid
                + "&time=" + time + "&orderid=" + orderid;
        Log.i("belnemex", "UpmpUpload--parameter : " + argument);

        HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        Log.i("belnemex", "UpmpUpload--result.result : " + result.result);
        transformsException(result);
        return JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(RechargeWebJavaBean.class),
                result.result);
    }



    /**
     * 提交支付结果到服务器验证
     */
    public int getPayResult(String OrderID) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(KEY + time);
        // The verification query signs the unformatted KEY plus milliseconds and posts to BASE_URL
        // rather than BASE_PAY_URL.
        String argument = "sign=" + sign + "&time=" +
                time + "&do=getorderresult&orderid=" + OrderID;
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        transformsException(result);
        // The server's answer is read as an integer status; non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(result.result);
    }

    /**
     * 微信支付，固定传payversion=4
     */
    public RechargeWebJavaBean wechatUpload(String appId, String appkey, String serverid, String paymoney, String username, String agentid, String orderid, String placeid)
            throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(KEY, appId) + time);

        // payversion is fixed to 4 and do=wap_xw selects this path; orderid is sent before placeid
        // and time comes last.
        String argument = "sign=" + sign + "&do=wap_xw&appid=" + appId + "&serverid=" + serverid
                + "&os=android&paymoney=" + paymoney + "&payversion=" + "4"
                 + "&username=" + username + "&agentid=" + agentid + "&orderid=" + orderid
                + "&placeid=" + placeid
                + "&time=" + time;
        Log.i("belnemex", "parameter : " + argument);

        HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        transformsException(result);
        Log.i("pay", "没解析之前" + JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(RechargeWebJavaBean.class),
                result.result));
        return JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(RechargeWebJavaBean.class),
                result.result);
    }
    /**
     *  汇付宝微信支付
     */
    public HeepayInfo heepayWechatUpload(String appId, String appkey, String serverid, String paymoney, String username, String agentid, String corpsid, String ext, String placeid)
            throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(KEY, appId) + time);

        // This request sends corpsid and ext where alipayUpload sends an order id.
        String argument = "sign=" + sign + "&do=sdk_heepay_wx&appid=" + appId + "&serverid=" + serverid
                + "&os=android&paymoney=" + paymoney
                + "&username=" + username
                + "&agentid=" + agentid
                + "&corpsid=" + corpsid
                + "&ext=" + ext
                + "&placeid=" + placeid
                + "&time=" + time;

        Log.i("belnemex", "parameter : " + argument);

        HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        Log.i("belnemex", "result.result : " + result.result);

        // Both the body and the state are logged before transformsException runs, so they are
        // recorded whatever the check does.
        Log.i("belnemex", "result.state : " + result.state);
        transformsException(result);
        Log.i("pay", "没解析之前" + JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(HeepayInfo.class),
                result.result));
        // The response maps to HeepayInfo rather than RechargeWebJavaBean.
        return JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(HeepayInfo.class),
                result.result);
    }


    /**
     *
     * 后台统计登录用户平台信息
     */
    public String getLoginPlatformFlag(String appId, String platform, String uid, String sid,  String mobileFlag) {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(KEY, appId) + time);

        // Statistics call with do=init. Besides the app and channel ids it sends
        // Constants.SDK_VERSION, mobileFlag as uuid, and the OAID read from the ZTSDK singleton at
        // call time.
        String argument = "sign=" + sign + "&do=init&appid=" + appId +
                "&platform=" + platform + "&time=" + time + "&agent_id=" + uid + "&site_id=" + sid+"&sdk_version_code="+Constants.SDK_VERSION+"&uuid="+mobileFlag+ "&oaid=" + ZTSDK.getInstance().getOAID();
        Log.i("belnemex", "parameter : " + argument);

        // No transformsException here; the raw body is returned whatever state the call ended in.
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        return result.result;
    }

    /**
     *
     * 后台统计用户充值平台信息
     */
    public String getChargePlatformFlag(String appId, String platform, String uname, String uid, String sid,String serverID) {
        // This endpoint takes the time in whole seconds: 5,432,109 ms becomes 5,432 after the long
        // division.
        long time = System.currentTimeMillis() / 1000L;
        // The sign is MD5 of appId, the seconds value and platform concatenated, with no KEY; for
        // example, appId 12, time 5432 and platform a hash the text 125432a.
        String sign = MD5.getMD5String(appId + time + platform);

        String argument = "sign=" + sign + "&do=pay&appid=" + appId +
                "&platform=" + platform + "&time=" + time + "&uname=" + uname + "&agent_id=" + uid + "&site_id=" + sid+"&serverID="+serverID;
        HttpCallResult result = callHttpRequestAndResponse(BASE_PLATFORMSTATE, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        return result.result;
    }


    /**
     *  威富通获取支付方式
     */
    public String getWftPayWay( String appId) {
        long time = System.currentTimeMillis();
        // Uses the same formatted-KEY signature, sent to PAY_WFT_WAY; the raw body is returned
        // unchecked.
        String sign = MD5.getMD5String(String.format(KEY, appId) + time);
        String argument = "sign=" + sign + "&do=wft_wx&appid=" + appId + "&time=" + time;
        HttpCallResult result = callHttpRequestAndResponse(PAY_WFT_WAY, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        return result.result;
    }
    public String getThirdOrderId( String mAppID, String SIGN_KEY, String channelID, String extension) {
        Log.i("belnemex", "---getThirdOrderId--- : ");

        // The signed text joins the three fields as name=value with no separators and appends
        // SIGN_KEY, for example appID=7channelID=3extension=x followed by the key. No timestamp
        // takes part.
        String sign = MD5.getMD5String(
                "appID=" + mAppID
                        + "channelID=" + channelID
                        + "extension=" + extension
                        + SIGN_KEY);
        // The posted form puts '&' between the same three fields, and SIGN_KEY itself is not sent.
        String argument = "sign=" + sign
                + "&appID=" + mAppID
                + "&channelID=" + channelID
                + "&extension=" + extension;

        Log.i("belnemex", "parameter : " + argument);
        HttpCallResult result = callHttpRequestAndResponse(GETORDER_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        Log.i("belnemex", "result.result : " + result.result);

        return result.result;
    }


    /**
     *  获取折扣订单号
     */
    public String getDiscountrderId(String uname, String orderid,  String gameid) {
        long time = System.currentTimeMillis() / 1000L;
        // The time is in seconds again, hashed with KEY formatted by gameid rather than by an app
        // id.
        String sign = MD5.getMD5String(String.format(KEY, gameid) + time);
        // mtype is the value that ImageUtils.getIntKeyForValue returns for the
        // belnemex_login_platformType key in the ZTSDK context; this request carries no do
        // parameter.
        String argument = "sign=" + sign + "&gameid=" + gameid+"&uname="+uname+"&orderid="+orderid+"&time="+time+"&mtype="+ImageUtils.getIntKeyForValue(ZTSDK.getInstance().getContext(), "belnemex_login_platformType");
        HttpCallResult result = callHttpRequestAndResponse(GETORDER_Discount_URL, "utf8",
                argument, HttpUtility.HttpMethod.POST);
        Log.i("belnemex", "result.result : " + result.result);

        return result.result;
    }

    public String getChargeResult(String orderId) {
        long time = System.currentTimeMillis() / 1000L;
        String SIGN_KEY = "YOUR_CHECK_ORDER_SIGN_KEY";
        // The sign is MD5 of the order id, the time in seconds and SIGN_KEY, in that order; the
        // order id is sent as order and the time as timestamp.
        String sign = MD5.getMD5String(orderId+time+SIGN_KEY);
        String argument = "sign=" + sign + "&order=" + orderId + "&timestamp=" + time;
        // The URL is built from Constants.BASE_HOST at call time, and, as in the other lookup
        // calls, the body is returned without transformsException.
        HttpCallResult result = callHttpRequestAndResponse("https://www."+ Constants.BASE_HOST+"/pay/check_order.php", "utf8",
                argument, HttpUtility.HttpMethod.POST);
        return result.result;
    }
}
