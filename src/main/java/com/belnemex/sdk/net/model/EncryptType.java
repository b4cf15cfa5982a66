package com.belnemex.sdk.net.model;

/**
 * 登录密码的加密方式
 */
public enum EncryptType {
    /**
     * NONE is the only value.
     */
    NONE
}
