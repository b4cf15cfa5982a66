package com.belnemex.sdk.net.model;

/**
 * 公告列表的返回
 */
public class MsgFragmentJBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
