package com.belnemex.sdk.net;

import java.io.IOException;

public class ZTHttpUtil {

    /**
     * 同步 GET 请求，返回响应内容；失败时抛出异常
     */
    public static String sendGetRequestSync(String url) throws IOException {
        HttpCallResult result = new HttpUtility().callHttpRequestAndResponse(url, "UTF-8", null, HttpUtility.HttpMethod.GET);
        // Only exactly 200 counts as success. Any other status, including 204, 408 and -1, throws
        // with the body or error text.
        if (result.state != 200) {
            throw new IOException("http " + result.state + ": " + result.result);
        }
        return result.result;
    }
}
