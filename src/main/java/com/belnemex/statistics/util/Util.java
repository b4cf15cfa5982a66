/*
 * Static helpers for the statistics SDK, centred on install activation and pay reporting. activate
 * and activateRetry collect site, agent and game ids plus device details and send them through
 * GetDataImpl.activateGame. A per-app flag in SharedPreferences gates them: absent means never
 * tried, no means pending, and GetDataImpl writes yes after a 200. statisticsPay sends order data
 * with an MD5 token over the same GET path. The rest read manifest metadata, build a device
 * identifier, check connectivity, debounce clicks through static timestamps, find a foreground
 * process, and convert screen sizes and density units.
 */
package com.belnemex.statistics.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.statistics.entity.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {


    private static final String TAG = "Util";
    /**
     * Time of the last click that isFastDoubleClick let through, shared by all callers in the
     * process.
     */
    private static long mLastClickTime;
    private static final long mIntervalTime = 1500;

    /**
     * 上报设备信息
     */
    public static void activate(Context context) {
        String s_id = CommonFunctionUtils.getSiteId(context) ;
        String u_id = CommonFunctionUtils.getAgentId(context);

        // getIntFromMateData returns 0 when the key is missing, so in that case gameId is "0"
        // rather than null or empty.
        String gameId = "" + getIntFromMateData(context, "BELNEMEX_GAME_ID");
        String url = "https://" + "msdk." + Constants.BASE_HOST + "/tongji.php";

        Log.i("statlog", "s_id:" + s_id + "   u_id:" + u_id + "   gameId:" + gameId + "   url:" + url + "      包名:" + context.getPackageName());

        // The three id checks only log; the request below is sent whatever they find.
        if (gameId == null || "0".equals(gameId) || "".equals(gameId)) {
            Log.i("statlog", "不存在gid");
        }
        if (s_id == null || "0".equals(s_id) || "".equals(s_id)) {
            Log.i("statlog", "不存在sid");
        }
        if (u_id == null || "0".equals(u_id) || "".equals(u_id)) {
            Log.i("statlog", "不存在uid");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("ref", context.getPackageName());
        params.put("uid", u_id);
        params.put("gid", gameId);
        params.put("aid", "");
        params.put("sid", s_id);
        params.put("rand", "");
        params.put("type", "");
        params.put("step", "3");
        params.put("adagent", "2");
        // Only activate sends oaid. A null value makes URL encoding throw in GetDataImpl, which
        // then routes to activateRetry.
        params.put("oaid",ZTSDK.getInstance().getOAID());
        params.put("cplaceid", getDeviceParams(context));
        params.put("model", Build.MODEL);

        android.util.Log.i("belnemex", "u_id   --- " + u_id + "   s_id   --- " + s_id);

        SharedPreferences pActivate = context.getSharedPreferences(Constants.ACTIVATE_XML, Context.MODE_PRIVATE);
        // The literal "NULL" is the default and marks a flag that was never written.
        String activateFlag = pActivate.getString(Constants.FLAG+ZtBaseInfo.gAppId, "NULL");

        // The flag was read before this write, so a first run still counts as NULL below and sends
        // at once without a connectivity check. Later runs with no only send while a network is
        // up.
        if ("NULL".equals(activateFlag)) {
            setActivateFlag(Constants.NO, context);
        }
        if ("NULL".equals(activateFlag) || (Constants.NO.equals(activateFlag) && isNetworkConnected(context))) {
            // The returned body is discarded; the flag becomes yes inside GetDataImpl on a 200.
            GetDataImpl.getInstance(context).activateGame(url, params, true);
        }
    }

    /**
     * Sends the same request as activate, but to a fixed backup host and without oaid. GetDataImpl
     * calls it after a failed activation GET, or after a 200 with flagActivate false. It sends
     * only while the flag is absent or no, and a failure of its own request leads back here
     * through GetDataImpl.
     */
    public static void activateRetry(Context context) {
        String s_id = CommonFunctionUtils.getSiteId(context) ;
        String u_id = CommonFunctionUtils.getAgentId(context);
        String gameId = "" + getIntFromMateData(context, "BELNEMEX_GAME_ID");
        String url = "https://msdk.backuphost.example/tongji.php";

        Log.i("statlog", "s_id:" + s_id + "   u_id:" + u_id + "   gameId:" + gameId + "   url:" + url + "      包名:" + context.getPackageName());

        if (gameId == null || "0".equals(gameId) || "".equals(gameId)) {
            Log.i("statlog", "不存在gid");
        }
        if (s_id == null || "0".equals(s_id) || "".equals(s_id)) {
            Log.i("statlog", "不存在sid");
        }
        if (u_id == null || "0".equals(u_id) || "".equals(u_id)) {
            Log.i("statlog", "不存在uid");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("ref", context.getPackageName());// 包名
        params.put("uid", u_id);
        params.put("gid", gameId);
        params.put("aid", "");
        params.put("sid", s_id);
        params.put("rand", "");
        params.put("type", "");
        params.put("step", "3");
        params.put("adagent", "2");
        params.put("cplaceid", getDeviceParams(context));
        params.put("model", Build.MODEL);

        android.util.Log.i("belnemex", "u_id   --- " + u_id + "   s_id   --- " + s_id);

        SharedPreferences pActivate = context.getSharedPreferences(Constants.ACTIVATE_XML, Context.MODE_PRIVATE);
        String activateFlag = pActivate.getString(Constants.FLAG+ZtBaseInfo.gAppId, "NULL");

        if ("NULL".equals(activateFlag)) {
            setActivateFlag(Constants.NO, context);
        }
        if ("NULL".equals(activateFlag) || (Constants.NO.equals(activateFlag) && isNetworkConnected(context))) {
            GetDataImpl.getInstance(context).activateGame(url, params, true);
        }
    }


    /**
     * Reports a payment through the GET path with flagActivate false, so the activation flag is
     * not changed and the body is only logged. The date argument is sent under the key data.
     */
    public static void statisticsPay(Context context,String money, String orderid, String serverId, String date) {
        String s_id = CommonFunctionUtils.getSiteId(context) ;
        String u_id = CommonFunctionUtils.getAgentId(context);
        String gameId = "" + getIntFromMateData(context, "BELNEMEX_GAME_ID");
        // Requests go to the root of the www host, with no path.
        String url = "https://" + Constants.BASE_WWW_HOST;
        // Seconds since the epoch; the same string is sent as time and hashed into the token.
        String time = (System.currentTimeMillis() / 1000) + "";


        if (gameId == null || "0".equals(gameId) || "".equals(gameId)) {
            Log.i("statlog", "不存在gid");
        }
        if (s_id == null || "0".equals(s_id) || "".equals(s_id)) {
            Log.i("statlog", "不存在sid");
        }
        if (u_id == null || "0".equals(u_id) || "".equals(u_id)) {
            Log.i("statlog", "不存在uid");
        }

        Map<String, String> params = new HashMap<>();
        params.put("os", "2");
        params.put("orderid", orderid);
        params.put("device_id", getDeviceParams(context));
        // A null money becomes the text "null" here.
        params.put("money", money + "");
        params.put("game_id", gameId);
        params.put("server_id", serverId);
        params.put("agent_id", u_id);
        params.put("site_id", s_id);
        params.put("data", date);
        params.put("time", time);
        // The token is the lowercase MD5 hex of time, KEY and gameId joined together. For example,
        // time 1234567890 and gameId 42 hash the string 1234567890 + KEY + 42.
        params.put("token", Util.MD5Calc(time + Constants.KEY + gameId));

        String s = GetDataImpl.getInstance(context).activateGame(url, params, false);

        Log.i("statlog", "s-json:" + s);

    }

    /**
     * Returns the value stored under the ANDROID_ID key of Settings.System, then '-' and the
     * telephony device id, e.g. abc-123. Without READ_PHONE_STATE the suffix is -null, giving
     * abc-null.
     */
    public static String getDeviceParams(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuffer buffer = new StringBuffer();
        String uuid = "-null";

        //  判断是否有这个权限
        if (PackageManager.PERMISSION_GRANTED
                == ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
            // A null device id still concatenates to -null.
            uuid = "-" + telephonyManager.getDeviceId();
        }

        buffer.append(Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID)).append(uuid);

        android.util.Log.e("belnemex", "getDeviceParams : " + buffer.toString());

        return buffer.toString();


    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network gives false.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Returns 0 when metadata is absent, the key is missing, the value is not an int, or the
     * lookup throws.
     */
    public static int getIntFromMateData(Context context, String key) {
        int data = 0;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                data = metaData.getInt(key);
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Reads a manifest metadata string backed by a file named after the key at the external
     * storage root. A usable value (not empty and not "0") is written to that file. Otherwise the
     * file, if present, is read as UTF-8 in its place. A read error keeps the metadata value, and
     * write errors are only printed.
     */
    public static String getStringFromMateData(Context ctx, String key) {
        String value = null;
        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                value = metaData.getString(key);
            }
        } catch (Exception e) {
        }
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + key;
        if (TextUtils.isEmpty(value) || "0".equals(value)) {
            File outFile = new File(filePath);
            if (outFile.exists()) {
                try {
                    InputStream is = new FileInputStream(outFile);
                    // available() is taken as the file size and read in one call.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    value = new String(buffer, "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            try {
                FileOutputStream ops = new FileOutputStream(filePath);
                ops.write(value.getBytes());
                ops.flush();
                ops.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * The key is FLAG plus ZtBaseInfo.gAppId, so each app id has its own flag; commit writes
     * synchronously before returning.
     */
    public static void setActivateFlag(String flagActivate, Context context) {
        SharedPreferences pActivate = context.getSharedPreferences(Constants.ACTIVATE_XML, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pActivate.edit();
        editor.putString(Constants.FLAG+ZtBaseInfo.gAppId, flagActivate);
        editor.commit();

    }

    /**
     * Hex-encodes the MD5 digest of the UTF-8 bytes into 32 lowercase characters. Returns null if
     * MD5 or UTF-8 is unavailable; a null input is not caught.
     */
    public static final String MD5Calc(String plainText) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            //update（）添加要进行计算摘要的信息
            md.update(plainText.getBytes("utf-8"));
            //digest（）计算出摘要
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so negatives are shifted into 0..255: byte -1 becomes 255,
                // written ff.
                i = b[offset];
                if (i < 0)
                    i += 256; //将负数转换成正数
                // Values below 16 get a leading zero, so 10 is written 0a and every byte takes two
                // characters.
                if (i < 16)
                    buf.append("0"); //将单字节数补齐成双字节数
                buf.append(Integer.toHexString(i));
            }
            md.reset();
            return buf.toString().toLowerCase(); //返回32位的密文

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns true if less than 1500 ms have passed since the last click it let through. Only a
     * false result moves the timestamp, so taps 1000 ms and then 1600 ms after an accepted click
     * give true, then false.
     */
    public static boolean isFastDoubleClick(Context context) {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        if (timeD >= mIntervalTime) {
            mLastClickTime = time;
            return false;
        }
        return true;
    }


    private static long firsttime = 0;

    /**
     * The first call only records the time and returns false. Each later call compares with the
     * previous call, whatever that call returned, then stores the new time. With betweentime 2,
     * calls 1500 ms apart return true and calls 2500 ms apart return false.
     */
    public static boolean isdoubleclick(int betweentime) {
        if (firsttime == 0) {
            firsttime = new Date().getTime();
        } else {
            long curTime = new Date().getTime();
            long subtime = curTime - firsttime;
            Log.i("belnemex", "两次单击间隔时间：" + (curTime - firsttime));
            firsttime = curTime;
            if (subtime <= betweentime * 1000) {
                Log.i("belnemex", "两次单击间隔时间少于" + betweentime + "秒：");
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the process name of the first foreground process whose processState field, read by
     * reflection, equals the local START_TASK_TO_FRONT value 2. It returns the text pkgName when
     * context is null or no process matches.
     */
    public static String getApkPkg(Context context) {
        String pkgName = "pkgName";
        if (context == null) {
            return pkgName;
        }
        ActivityManager.RunningAppProcessInfo currentInfo = null;
        Field field = null;
        int START_TASK_TO_FRONT = 2;
        try {
            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : appList) {
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Integer state = null;
                // If the field lookup failed, field is null and getInt throws; the catch leaves
                // state null, so that process is skipped.
                try {
                    state = field.getInt(app);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (state != null && state == START_TASK_TO_FRONT) {
                    currentInfo = app;
                    break;
                }
            }
        }
        if (currentInfo != null) {
            pkgName = currentInfo.processName;
        }
        return pkgName;
    }

    /**
     * 提供屏幕的绝对长度和绝对宽度
     */
    public static class GetScreenParams {

        /**
         * 获取到屏幕的绝对高度
         */
        @SuppressWarnings("deprecation")
        public static int getHeight(Context context) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getHeight();
        }

        /**
         * 获取到屏幕的绝对宽度
         */
        @SuppressWarnings("deprecation")
        public static int getWidth(Context context) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getWidth();
        }
    }

    /**
     * 提供dp,px的相互转换
     */
    public static class DensityUtil {

        /**
         * 根据手机的分辨率从dp的单位 转成为px(像素)
         */
        public static int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive results to nearest: 3 dp at density
            // 1.5 gives 4.5 + 0.5, so 5 px.
            return (int) (dpValue * scale + 0.5f);
        }

        /**
         * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
         */
        public static int px2dip(Context context, float pxValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, which is cast to 3
            // dp.
            return (int) (pxValue / scale + 0.5f);
        }
    }
}
