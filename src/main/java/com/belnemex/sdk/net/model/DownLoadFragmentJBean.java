package com.belnemex.sdk.net.model;

/**
 * 游戏下载列表的返回
 */
public class DownLoadFragmentJBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
