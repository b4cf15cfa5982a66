package com.belnemex.mobile.status;

import android.content.Context;

import com.belnemex.sdk.net.model.LoginReturn;

/**
 * Global SDK state: the game's ids and key, filled by ZtControlCenter.inital, and the session of
 * the player logged in on the own platform (null when nobody is logged in).
 */
public class ZtBaseInfo {
    public static String gAppId;
    public static String gAppKey;
    public static String gChannelId;
    public static Context gContext;
    public static LoginReturn gSessionObj;
}
