package com.belnemex.sdk.net.model;

/**
 * 版本检查（do=update）的返回，key 为 Base64 的 PKCS#8 私钥
 */
public class ZtNewAppVersionInfo {
    /**
     * This is null when the response has no key or its value is null.
     */
    private String key;

    public String getKey() {
        return key;
    }
}
