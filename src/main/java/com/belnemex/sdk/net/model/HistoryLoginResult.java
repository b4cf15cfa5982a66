package com.belnemex.sdk.net.model;

import java.util.List;

/**
 * 本设备历史登录帐号
 */
public class HistoryLoginResult {
    private int ret;
    private List<LoginInfo> data;

    public int getRet() {
        return ret;
    }

    public List<LoginInfo> getData() {
        return data;
    }
}
