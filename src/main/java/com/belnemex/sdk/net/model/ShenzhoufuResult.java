package com.belnemex.sdk.net.model;

/**
 * 神州付支付的返回
 */
public class ShenzhoufuResult {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
