package com.belnemex.sdk.net.model;

/**
 * 游戏下载列表的返回
 */
public class DownLoadFragmentJBean {
}
