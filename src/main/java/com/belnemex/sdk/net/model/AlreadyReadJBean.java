package com.belnemex.sdk.net.model;

/**
 * 公告已读的返回
 */
public class AlreadyReadJBean {
}
