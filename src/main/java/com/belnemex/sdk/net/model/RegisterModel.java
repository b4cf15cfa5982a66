package com.belnemex.sdk.net.model;

/**
 * 注册的返回
 */
public class RegisterModel {
    private int ret;
    private int error;
    private String msg;
    private String uid;
    private String uname;
    private String sessionid;

    public int getRet() {
        return ret;
    }

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getSessionid() {
        return sessionid;
    }
}
