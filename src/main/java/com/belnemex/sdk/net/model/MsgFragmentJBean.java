package com.belnemex.sdk.net.model;

/**
 * 公告列表的返回
 */
public class MsgFragmentJBean {
}
