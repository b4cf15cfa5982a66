package com.belnemex.sdk.net.model;

/**
 * 公告已读的返回
 */
public class AlreadyReadJBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
