package com.belnemex.sdk.net.model;

/**
 * 私钥的返回
 */
public class PrivateKeyResult {
    /**
     * The name must match the json key that JsonUtility fills by reflection.
     */
    private String pri_k2;

    public String getPri_k2() {
        return pri_k2;
    }
}
