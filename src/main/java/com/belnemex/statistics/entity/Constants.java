/*
 * Shared constants for the statistics code: server hosts, SharedPreferences file and key names,
 * and the key mixed into the pay token. The hosts and SDK_VERSION are not final, so any code may
 * reassign them at runtime.
 */
package com.belnemex.statistics.entity;

public class Constants {

    public static String BASE_HOST = "sdkhost.example";
    public static String BASE_WWW_HOST = "www.sdkhost.example";


    public static final String S_ID = "s_id";
    public static final String U_ID = "u_id";
    public static final String C_ID = "c_id";
    public static final String DEVICE_ID = "device_id";
    public static final String GAME_ID = "game_id";
    public static final String NO = "no";
    public static final String YES = "yes";
    public static final String ACTIVATE_XML = "activate_xml";
    public static final String FLAG = "zantaiflag";

    public static final String KEY = "YOUR_TOKEN_KEY";

    public static int ageLevel = 0;

    public static String SDK_VERSION = "1.5";

}
