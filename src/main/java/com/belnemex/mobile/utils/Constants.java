package com.belnemex.mobile.utils;

/**
 * Pay and login settings that the server's answers change at run time.
 */
public class Constants {
    /** Discount in tenths: 10 is no discount, below 10 a discount ("8.5" = 8.5折). */
    public static double ZHEKOU = 10;
    /** Discounted amount the server names; 0 when it names none. */
    public static double YSDKPRICE = 0;
    /** False when the server's login flag is "5": the login dialog then offers no register button. */
    public static boolean CAN_REGISGER = true;
}
