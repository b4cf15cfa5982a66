package com.belnemex.sdk.net.model;

/**
 * 汇付宝微信支付的返回
 */
public class HeepayInfo {
}
