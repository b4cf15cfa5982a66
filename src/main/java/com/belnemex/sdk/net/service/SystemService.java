/*
 * Builds signed request strings for an SDK backend and turns the replies into model objects,
 * calling the inherited callHttpRequestAndResponse and transformsException for each one. Most
 * requests are signed as MD5 of String.format(KEY, appid) followed by the millisecond timestamp,
 * and that same timestamp is sent as time=. Some methods run on the calling thread and throw to
 * it. The notice, download and gift methods each start a worker thread and report back by sending
 * one Message to a caller-supplied Handler, tagged with the caller's success or failure code. The
 * update check also writes the returned key into the shared ApplicationContext, and the privately
 * held singleton is reached through getInstance.
 */
package com.belnemex.sdk.net.service;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;
import com.belnemex.sdk.net.context.ApplicationContext;
import com.belnemex.sdk.net.model.AlreadyReadJBean;
import com.belnemex.sdk.net.model.BBSUrl;
import com.belnemex.sdk.net.model.CoinInfo;
import com.belnemex.sdk.net.model.DownLoadFragmentJBean;
import com.belnemex.sdk.net.model.FastRegResult;
import com.belnemex.sdk.net.model.GiftCodeJBean;
import com.belnemex.sdk.net.model.GiftFragmentJBean;
import com.belnemex.sdk.net.model.MsgFragmentJBean;
import com.belnemex.sdk.net.model.PrivateKeyResult;
import com.belnemex.sdk.net.model.ShowPopImgData;
import com.belnemex.sdk.net.model.ZtNewAppVersionInfo;
import com.belnemex.sdk.net.utilss.MD5;
import com.belnemex.sdk.net.utilss.json.JsonUtility;
import com.belnemex.sdk.net.utilss.reflection.ReflectionUtils;
import com.belnemex.statistics.entity.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class SystemService extends BaseService {
    /**
     * Appended to the IMEI to sign uploadBaseInfo, in place of the KEY-and-timestamp scheme the
     * other requests use.
     */
    private static final String UPLOAD_KEY = "YOUR_UPLOAD_KEY";
    private static SystemService mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SystemService getInstance() {
        if (mInstance == null)
            mInstance = new SystemService();
        return mInstance;
    }

    public ZtNewAppVersionInfo checkAppUpdate(String appID, String version, String agent_id) throws Exception {
        long time = System.currentTimeMillis();
        // Example: for appID "100" and time 1234, the sign is the MD5 of String.format(KEY, "100")
        // followed by "1234".
        String sign = MD5.getMD5String(String.format(KEY, appID) + time);
        String parameter = "sign=" + sign + "&time=" + time + "&do=update&appid=" + appID + "&version=" + version + "&agent_id=" + agent_id;
        HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.POST;
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8", parameter, httpMethod);
        // Any exception raised here reaches the caller before any parsing, so no version info or
        // key is produced.
        transformsException(result);
        ZtNewAppVersionInfo checkVesion = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(ZtNewAppVersionInfo.class), result.result);
        // A non-empty key in the reply is handed to the shared ApplicationContext, so this update
        // check also sets up the private key that other code reads from there.
        if (!TextUtils.isEmpty(checkVesion.getKey())) {
            ApplicationContext.shareContext().constructPrivateKey(checkVesion.getKey());
        }
        return checkVesion;
    }

    /**
     * Synchronized on the singleton, so overlapping calls run their pop-up image requests one at a
     * time.
     */
    public synchronized ShowPopImgData getShowPopImgData(String appid, String deviceId) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(KEY, appid) + time);
        String parameter="sign=" + sign + "&time=" + time + "&do=news&os=android" + "&appid=" + appid+ "&device_id=" + deviceId;
        Log.i("belnemex","parameter : "+parameter);
        HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.GET;
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8", parameter, httpMethod);
        transformsException(result);
        ShowPopImgData showPopImgData = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(ShowPopImgData.class), result.result);
        return showPopImgData;
    }
    
    /**
     * 公告已读请求
     */
    public void getMsgIsAlreadyRead(final String appid, final String deviceId, final Handler msgReadHandler, final int successtext, final int failureText, final String phpsessid, final String notice_id,final String username, final String userid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String sign = MD5.getMD5String(String.format(KEY, appid) + time);
                // The parameters are joined as given, so a null argument shows up as the text
                // "null".
                String parameter="sign=" + sign + "&time=" + time + "&do=notice_read&os=android&from=u8" + "&appid=" + appid+ "&device_id=" + deviceId+ "&notice_id=" + notice_id+ "&phpsessid=" + phpsessid+ "&username=" + username+ "&userid=" + userid;
                HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.GET;
                // run() can't throw checked exceptions, so this call declares none. Only the
                // checking and parsing below can land in the failure branch.
                HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8", parameter, httpMethod);
                // The message is taken before the try, so both branches fill in and send the same
                // Message object.
                Message msg =msgReadHandler.obtainMessage();
                try {
                    transformsException(result);
                    AlreadyReadJBean alreadyReadJBean = JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(AlreadyReadJBean.class), result.result);
                    Log.i("belnemex","AlreadyReadJBean"+" : "+alreadyReadJBean);
                    msg.what =successtext;
                    msg.obj =alreadyReadJBean;
                } catch (Exception e) {
                        msg.what =failureText;
                        msgReadHandler.sendMessage(msg);
                    e.printStackTrace();
                    // The return keeps the send after the catch from running, so the failure
                    // message goes out only once.
                    return;
                }
                msgReadHandler.sendMessage(msg);
            }
        }).start();
    }
    
    
    /**
     * 公告信息请求
     */
    public void getMsgData(final String appid, final String deviceId, final Handler msgHandler, final int successtext, final int failureText, final String phpsessid,final String username, final String userid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String sign = MD5.getMD5String(String.format(KEY, appid) + time);
                String parameter="sign=" + sign + "&time=" + time + "&do=notice&os=android&from=u8" + "&appid=" + appid+ "&device_id=" + deviceId+ "&phpsessid=" + phpsessid+ "&username=" + username+ "&userid=" + userid;
                // Logs only the app and device ids, not the whole parameter string with its
                // session and user values.
                Log.i("belnemex","getMsgData : appid=" + appid + "&device_id=" + deviceId);
                HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.GET;
                HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8", parameter, httpMethod);
                Log.i("belnemex","result.result : "+result.result);
                Message msg =msgHandler.obtainMessage();
                try {
                    transformsException(result);
                    MsgFragmentJBean msgFragmentJBean = JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(MsgFragmentJBean.class), result.result);
                    Log.i("belnemex","msg"+" : "+msgFragmentJBean);
                    msg.what =successtext;
                    msg.obj =msgFragmentJBean;
                } catch (Exception e) {
                    msg.what =failureText;
                    msgHandler.sendMessage(msg);
                    // This branch does not print the exception. The handler sees only failureText.
                    return;
                }
                msgHandler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * 下载信息请求
     */
    public void getDownLoadData(final String appid, final String deviceId, final Handler suggestHandler, final int successtext, final int failureText) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String sign = MD5.getMD5String(String.format(KEY, appid) + time);
                String parameter="sign=" + sign + "&time=" + time + "&do=gamelist&os=android&from=u8" + "&appid=" + appid+ "&device_id=" + deviceId;
                Log.i("belnemex","getDownLoadData : "+parameter);
                HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.GET;
                HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8", parameter, httpMethod);
                Log.i("belnemex","result.result : "+result.result);
                Message msg =suggestHandler.obtainMessage();
                try {
                    transformsException(result);
                    DownLoadFragmentJBean downLoadFragmentJBean = JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(DownLoadFragmentJBean.class), result.result);
                    msg.what =successtext;
                    msg.obj =downLoadFragmentJBean;
                } catch (Exception e) {
                    msg.what =failureText;
                    suggestHandler.sendMessage(msg);
                    return;
                }
                suggestHandler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * 有奖礼包
     */
    public void getGiftData(final String appid, final String deviceId, final Handler giftHandler, final int successtext, final int failureText, final String phpsessid, final String username, final String userid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String sign = MD5.getMD5String(String.format(KEY, appid) + time);
                String parameter="sign=" + sign + "&time=" + time + "&do=gamecode&os=android&from=u8" + "&appid=" + appid+ "&device_id=" + deviceId+ "&phpsessid=" + phpsessid+ "&username=" + username+ "&userid=" + userid;
                Log.i("belnemex","getGiftData : appid=" + appid + "&device_id=" + deviceId);
                HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.GET;
                HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8", parameter, httpMethod);
                Log.i("belnemex","result.result : "+result.result);
                Message msg =giftHandler.obtainMessage();
                try {
                    transformsException(result);
                    GiftFragmentJBean giftFragmentJBean = JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(GiftFragmentJBean.class), result.result);
                    msg.what =successtext;
                    msg.obj =giftFragmentJBean;
                } catch (Exception e) {
                    msg.what =failureText;
                    giftHandler.sendMessage(msg);
                    return;
                }
                giftHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * 有奖礼包(点击领取)
     */
    public synchronized void getGiftCodeData(final String appid, final String deviceId, final String hd, final String phpsessid, final Handler popHandler, final int successtext, final int failureText, final String username, final String userid){
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                String sign = MD5.getMD5String(String.format(KEY, appid) + time);
                // The action is get_gamecode, not the gamecode used for the list. hd is sent next
                // to the device, session and user fields.
                String parameter="sign=" + sign + "&time=" + time + "&do=get_gamecode&os=android&from=u8" + "&appid=" + appid+ "&device_id=" + deviceId+ "&hd=" + hd+ "&phpsessid=" + phpsessid+ "&username=" + username+ "&userid=" + userid;
                HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.GET;
                HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8", parameter, httpMethod);
                Message msg =popHandler.obtainMessage();
                try {
                    transformsException(result);
                    GiftCodeJBean giftCodeJBean = JsonUtility.createStrongObjectFromJSON(
                            ReflectionUtils.discoverType(GiftCodeJBean.class), result.result);
                    msg.what =successtext;
                    msg.obj =giftCodeJBean;
                } catch (Exception e) {
                    // On failure the exception is printed and failureText is sent once. The return
                    // then skips the send after the catch.
                    msg.what =failureText;
                    popHandler.sendMessage(msg);
                    e.printStackTrace();
                    return;
                }
                popHandler.sendMessage(msg);
            }
        }).start();
        
    }

    /**
     * Sends a POST with the device OAID taken from the ZTSDK singleton. Of the parsed
     * PrivateKeyResult, only the pri_k2 field is returned.
     */
    public String getPrivateKey(String appId) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(KEY, appId) + time);
        String parameter="sign=" + sign + "&time=" + time + "&do=getprivkey&os=android" + "&appid=" + appId + "&oaid="+ZTSDK.getInstance().getOAID();
        HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.POST;
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8", parameter, httpMethod);
        transformsException(result);
        PrivateKeyResult privateKeyResult = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(PrivateKeyResult.class), result.result);
        return privateKeyResult.getPri_k2();
    }

    /**
     * Goes to BASE_PAY_URL instead of BASE_URL, and puts do first and sign last in the parameter
     * order.
     */
    public synchronized CoinInfo getGameCoinInfo(String appid) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(KEY, appid) + time);
        String parameter = "do=" + "gameInfo" + "&os=" + "android" + "&appid=" + appid + "&time=" + time + "&sign=" + sign;
        Log.i("belnemex","getGameCoinInf parameter : "+parameter);
        HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.GET;
        HttpCallResult result = callHttpRequestAndResponse(BASE_PAY_URL, "utf8", parameter, httpMethod);
        // A null or empty body returns null without calling transformsException, so callers must
        // handle a null CoinInfo as well as exceptions.
        if (result.result != null && !result.result.equals("")) {
            Log.i("belnemex","getGameCoinInfo result.result : "+result.result);
            transformsException(result);
            CoinInfo coinInfo = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CoinInfo.class), result.result);
            return coinInfo;
        }
        return null;
    }

    /**
     * Takes agent_id, placeid, cplaceid, adid, appid and server_id from parasMap. HashMap.get
     * returns null for a missing key, and string joining turns that into the text "null".
     */
    public FastRegResult getRandomAccount(HashMap<String, String> parasMap) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(KEY, parasMap.get("appid")) + time);

        // reg_type is always 1. uuid comes from encryptUDID, mtype from a lookup by the
        // belnemex_login_platformType name in the SDK context, and oaid from ZTSDK.
        String parameter="sign=" + sign + "&time=" + time + "&do=fastreg&os=android" + "&agent_id=" + parasMap.get("agent_id") + "&placeid=" + parasMap.get("placeid") + "&cplaceid=" + parasMap.get("cplaceid") + "&adid=" + parasMap.get("adid") + "&appid=" + parasMap.get("appid") + "&server_id=" + parasMap.get("server_id") + "&reg_type=" + "1" + "&uuid=" + encryptUDID() + "&mtype=" + ImageUtils.getIntKeyForValue(ZTSDK.getInstance().getContext(),"belnemex_login_platformType")+"&oaid="+ZTSDK.getInstance().getOAID();
                

        HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.POST;
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8", parameter, httpMethod);
        // Logs the raw reply before it is checked, so failed replies get logged too.
        Log.e("result.result : " + result.result);
        transformsException(result);
        return JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(FastRegResult.class), result.result);
    }

    /**
     * Posts device details from infoMap under do=device, along with the session id and encrypted
     * UDID.
     */
    public int uploadBaseInfo(HashMap<String, String> infoMap, String sessionid) throws Exception {
        // This sign uses no timestamp: the MD5 of the IMEI followed by UPLOAD_KEY, so the same
        // device always gives the same sign.
        String sign = MD5.getMD5String(infoMap.get("imei") + UPLOAD_KEY);
        String parameter = "do=device&sign=" + sign + "&IMEI=" + infoMap.get("imei") + "&agent_id=" + infoMap.get("agent_id") + "&networkType=" + infoMap.get("networkType") + "&cpuHz=" + infoMap.get("cpuHz") + "&cpuCores=" + infoMap.get("cpuCores") + "&totalMemory=" + infoMap.get("totalMemory") + "&ipAdress=" + infoMap.get("ipAdress") + "&androidVersion=" + infoMap.get("androidVersion") + "&placeid=" + infoMap.get("placeid") + "&cplaceid=" + infoMap.get("cplaceid") + "&adid=" + infoMap.get("adid") + "&uuid=" + encryptUDID() + "&phpsessid=" + sessionid;
        HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.POST;
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL, "utf8", parameter, httpMethod);
        transformsException(result);
        // The whole reply body is read as an integer. A non-numeric body throws
        // NumberFormatException to the caller.
        return Integer.parseInt(result.result);
    }


    /**
     * Unlike the other requests, the query goes in the URL itself with a null parameter body, and
     * it carries no sign or time.
     */
    public BBSUrl getBBSUrl(String appid) throws Exception {
        String url = BASE_URL + "?do=" + "bbsUrl" + "&appid=" + appid;
        HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.GET;
        HttpCallResult result = callHttpRequestAndResponse(url, "utf8", null, httpMethod);
        transformsException(result);
        BBSUrl bbsUrl = JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(BBSUrl.class), result.result);
        return bbsUrl;
    }

    /**
     * Sends a GET for game_id and drops the reply. Nothing is parsed or checked, and only
     * exceptions from the call itself can reach the caller.
     */
    public void getKFinfo(String game_id) throws Exception {
        String url = "http://www.gameportal.example/api/" + "kf.php?" + "os=android&" + "game_id=" + game_id;
        HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.GET;
        callHttpRequestAndResponse(url, "utf8", null, httpMethod);
    }
    /**
     * 上传到服务器的结果
     */
    public void upDataToServer(final int dataType, final String appID, final String mType, final String serverID, final String serverName, final String userId, final String roleID, final String roleName, final String roleLevel, final String moneyNum) {
        new Thread(new Runnable() {
            // A field of the Runnable, so it is set when the Runnable is built on the caller's
            // thread, not when run() starts. It is in seconds, not milliseconds: 12345 ms gives
            // 12.
            long time = System.currentTimeMillis() / 1000;

            @Override
            public void run() {
                // This sign is the MD5 of appID, then the seconds value, then mType, without KEY.
                // For appID "7", time 12 and mType "1", it hashes "7121".
                String sign = MD5.getMD5String(appID + time + mType);
                // String.valueOf turns a null argument into "null" before URLEncoder.encode, which
                // avoids a NullPointerException. The single-argument encode uses the platform
                // default charset.
                String parameter = "sign=" + sign + "&time=" + time + "&dataType=" + dataType + "&appid=" + appID + "&mtype=" + mType +
                        "&serverID=" + URLEncoder.encode(String.valueOf(serverID)) + "&serverName=" + URLEncoder.encode(String.valueOf(serverName)) + "&userid=" + userId
                        + "&roleID=" + URLEncoder.encode(String.valueOf(roleID)) + "&roleName=" + URLEncoder.encode(String.valueOf(roleName)) +
                        "&roleLevel=" + URLEncoder.encode(String.valueOf(roleLevel)) + "&moneyNum=" + URLEncoder.encode(String.valueOf(moneyNum));
                Log.i("updata", "parameter = " + parameter);
                HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.POST;
                // Sent to BASE_DATAUP_URL, not the main BASE_URL.
                callHttpRequestAndResponse(BASE_DATAUP_URL, "utf8", parameter, httpMethod);
            }
        }).start();
    }

    /**
     * Sends a crash report with the error text URL-encoded as UTF-8. The only checked exception it
     * can throw is the UnsupportedEncodingException declared by that encode call.
     */
    public void updateCrash(String game_id, String error_info, String agent_id, String site_id) throws UnsupportedEncodingException {
        Log.e("belnemex", "updateCrash");
        // The device model and Android release come from android.os.Build, so callers only pass
        // the game, error, agent and site values.
        String parameter = "game_id=" + game_id + "&error_info=" + URLEncoder.encode(error_info, "utf-8") + "&agent_id=" + agent_id + "&site_id=" + site_id + "&model=" + Build.MODEL + "&system_info=" + Build.VERSION.RELEASE;
        HttpUtility.HttpMethod httpMethod = HttpUtility.HttpMethod.POST;
        // The host is the tj. subdomain of Constants.BASE_HOST, not one of the base URLs the other
        // requests use.
        String url = "http://tj." + Constants.BASE_HOST + "/getAndroidErrorLog.php";
        // The reply is ignored, and the request runs on the calling thread, so callers should call
        // this off the main thread.
        callHttpRequestAndResponse(url, "utf8", parameter, httpMethod);
    }
}
