package com.belnemex.sdk.net;

/**
 * 一次 http 调用的结果：state 为 http 状态码（失败时为 408 超时或 -1），result 为响应内容或错误信息。
 */
public class HttpCallResult {
    /**
     * Below 400, result is the response body; from 400 up, it is the error body.
     */
    public int state;
    public String result;
}
