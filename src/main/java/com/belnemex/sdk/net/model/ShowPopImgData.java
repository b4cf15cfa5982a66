package com.belnemex.sdk.net.model;

/**
 * 弹窗公告的返回
 */
public class ShowPopImgData {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
