package com.belnemex.mobile.base;

import android.content.Context;

/**
 * The game's ids, key and context, handed to ZtControlCenter.inital.
 */
public class ZtAppInfo {
    private String appId;
    private String appKey;
    private String channelId;
    private Context ctx;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }
}
