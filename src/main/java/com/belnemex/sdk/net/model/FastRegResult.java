package com.belnemex.sdk.net.model;

/**
 * 快速注册（随机帐号）的返回
 */
public class FastRegResult {
}
