package com.belnemex.sdk.net.model;

/**
 * 礼包领取的返回
 */
public class GiftCodeJBean {
}
