package com.belnemex.mobile.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.sdk.net.HttpCallResult;
import com.belnemex.sdk.net.HttpUtility;
import com.belnemex.sdk.net.service.BaseService;
import com.belnemex.statistics.util.Util;

import org.json.JSONArray;

import java.net.URLEncoder;

/**
 * Reports the packages installed on the device to the server (BaseService.UPDATA_USERAPPINFO).
 */
public class ZtAppInfoService {
    private Context mContext;

    public ZtAppInfoService(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Posts the installed packages off the UI thread. */
    public void getAppInfoThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray apps = new JSONArray();
                    for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
                        apps.put(info.packageName);
                    }
                    String parameter = "appid=" + ZtBaseInfo.gAppId + "&agent_id=" + CommonFunctionUtils.getAgentId(mContext)
                            + "&site_id=" + CommonFunctionUtils.getSiteId(mContext)
                            + "&device_id=" + URLEncoder.encode(Util.getDeviceParams(mContext), "utf-8")
                            + "&app_list=" + URLEncoder.encode(apps.toString(), "utf-8");
                    HttpCallResult result = new HttpUtility().callHttpRequestAndResponse(BaseService.UPDATA_USERAPPINFO,
                            "utf8", parameter, HttpUtility.HttpMethod.POST);
                    Log.i("belnemex", "getAppList : " + result.state + " " + result.result);
                } catch (Exception e) {
                    Log.e("belnemex", "getAppList failed: " + e);
                }
            }
        }).start();
    }
}
