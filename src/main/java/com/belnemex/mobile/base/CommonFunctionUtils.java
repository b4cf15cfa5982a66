package com.belnemex.mobile.base;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnemex.mobile.log.Log;

import java.io.InputStream;
import java.util.Properties;

public class CommonFunctionUtils {
    /** Settings file in the app's assets holding agent_id and site_id. */
    private static final String CONFIG_FILE = "zt_config.properties";
    private static Properties mConfig;

    private static synchronized String getConfig(Context context, String key) {
        if (mConfig == null) {
            Properties config = new Properties();
            try {
                InputStream in = context.getAssets().open(CONFIG_FILE);
                config.load(in);
                in.close();
            } catch (Exception e) {
                Log.e("belnemex", "read " + CONFIG_FILE + " failed: " + e);
            }
            mConfig = config;
        }
        return mConfig.getProperty(key, "");
    }

    public static String getAgentId(Context context) {
        return getConfig(context, "agent_id");
    }

    public static String getSiteId(Context context) {
        return getConfig(context, "site_id");
    }

    /** The agent id the game was packed for. */
    public static String getConfigIni(Context context) {
        return getAgentId(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void cancelDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
