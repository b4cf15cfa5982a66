package com.belnemex.sdk.net.model;

/**
 * 历史登录帐号
 */
public class LoginInfo {
}
