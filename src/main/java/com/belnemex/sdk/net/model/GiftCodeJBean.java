package com.belnemex.sdk.net.model;

/**
 * 礼包领取的返回
 */
public class GiftCodeJBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
