package com.belnemex.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.belnemex.mobile.log.Log;
import com.belnemex.sdk.net.model.CoinInfo;
import com.belnemex.sdk.net.utilss.json.JsonUtility;
import com.belnemex.sdk.net.utilss.reflection.ReflectionUtils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The SDK's SharedPreferences (one file) and the screen size.
 */
public class ImageUtils {
    private static final String SP_NAME = "belnemex_sdk";
    private static final String COIN_INFO = "belnemex_coin_info";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharePreferences(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    public static void setSharePreferences(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }

    public static String getStringKeyForValue(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static int getIntKeyForValue(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    /** Stores the coin info's fields as JSON. */
    public static void setCoinInfoToSharePreferences(Context context, CoinInfo info) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : CoinInfo.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                json.put(field.getName(), field.get(info));
            }
        } catch (Exception e) {
            Log.e("belnemex", "setCoinInfoToSharePreferences: " + e);
        }
        setSharePreferences(context, COIN_INFO, json.toString());
    }

    /** The stored coin info; an empty one (no exchange rate) when none is stored. */
    public static CoinInfo getCoinInfoFromSharePreferences(Context context) {
        try {
            return JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(CoinInfo.class),
                    getSp(context).getString(COIN_INFO, "{}"));
        } catch (Exception e) {
            Log.e("belnemex", "getCoinInfoFromSharePreferences: " + e);
            return new CoinInfo();
        }
    }

    public static float getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static float getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
