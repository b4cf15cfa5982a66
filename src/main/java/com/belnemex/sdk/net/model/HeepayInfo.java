package com.belnemex.sdk.net.model;

/**
 * 汇付宝微信支付的返回
 */
public class HeepayInfo {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
