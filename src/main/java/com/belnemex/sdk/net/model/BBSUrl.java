package com.belnemex.sdk.net.model;

/**
 * 游戏专区（论坛）地址
 */
public class BBSUrl {
    /**
     * The field names must match the json keys, because JsonUtility fills fields by name.
     */
    private String notice_url;
    private String exchange_url;
    private String feedback_url;

    public String getNotice_url() {
        return notice_url;
    }

    public String getExchange_url() {
        return exchange_url;
    }

    public String getFeedback_url() {
        return feedback_url;
    }
}
