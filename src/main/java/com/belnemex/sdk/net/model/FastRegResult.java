package com.belnemex.sdk.net.model;

/**
 * 快速注册（随机帐号）的返回
 */
public class FastRegResult {
    private int ret;
    private String msg;
    private String uname;
    private String pwd;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }
}
