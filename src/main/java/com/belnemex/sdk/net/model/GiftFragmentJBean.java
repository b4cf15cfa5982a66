package com.belnemex.sdk.net.model;

/**
 * 礼包列表的返回
 */
public class GiftFragmentJBean {
}
