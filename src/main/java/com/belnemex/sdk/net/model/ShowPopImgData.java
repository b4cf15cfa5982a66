package com.belnemex.sdk.net.model;

/**
 * 弹窗公告的返回
 */
public class ShowPopImgData {
}
