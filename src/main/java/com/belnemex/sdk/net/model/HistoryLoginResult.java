package com.belnemex.sdk.net.model;

import java.util.List;

/**
 * 本设备历史登录帐号
 */
public class HistoryLoginResult {
    /**
     * This is null when the json has no data key or its value is null.
     */
    private List<LoginInfo> data;

    public List<LoginInfo> getData() {
        return data;
    }
}
