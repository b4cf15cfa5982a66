package com.belnemex.mobile.alipay;

/**
 * 支付方式：支付宝、微信、网银
 */
public enum ZtPayType {
	zhifubao, wechat, upmp
}
