package com.belnemex.sdk.net.model;

/**
 * 通用返回
 */
public class CommenHttpResult {
    /**
     * Missing keys leave the ints at 0, because JsonUtility skips absent fields.
     */
    private int ret;
    private int error;
    private String msg;

    public int getRet() {
        return ret;
    }

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }
}
