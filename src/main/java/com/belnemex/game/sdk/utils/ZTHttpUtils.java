package com.belnemex.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;

import java.net.URLEncoder;
import java.util.Map;

public class ZTHttpUtils {

    /**
     * Null when the package is not found or the manifest has no meta-data.
     */
    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // 0 when absent
    public static int getIntFromMateData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Bundle.getInt also gives 0 when the value is stored as another type.
        return metaData == null ? 0 : metaData.getInt(key);
    }

    // "" when absent
    public static String getStringFromMateData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        // Any type is turned into text; e.g. an int 5 gives "5".
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * GET url with params url-encoded in the query; returns the body, or null on any failure.
     */
    public static String httpGet(String url, Map<String, String> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys and values are form-encoded and joined by "&"; e.g. {a: "x y", b: null}
                // gives "a=x+y&b=". The map's order decides the query's order, and an empty map
                // sends an empty query.
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            HttpCallResult result = new HttpUtility().callHttpRequestAndResponse(url, "UTF-8", query.toString(),
                    HttpUtility.HttpMethod.GET);
            // Any status from 200 to 399 returns the body; others are logged and give null.
            if (result.state >= 200 && result.state < 400) {
                return result.result;
            }
            Log.e("belnemex", "httpGet " + url + " failed: " + result.state + " " + result.result);
        } catch (Exception e) {
            Log.e("belnemex", "httpGet " + url + " failed", e);
        }
        return null;
    }
}
