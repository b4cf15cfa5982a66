package com.belnemex.sdk.net.model;

/**
 * 历史登录帐号
 */
public class LoginInfo {
    private String uid;
    private String uname;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }
}
