package com.belnemex.sdk.net.model;

/**
 * 注册的返回
 */
public class RegisterModel {
    /**
     * ret is 0 if the json lacks it.
     */
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
