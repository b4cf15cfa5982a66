package com.x5.x5webview;

/**
 * X5Init 的结果回调
 */
public interface X5InitListener {
    /** X5内核初始化成功 */
    void onInitSuccess();

    /** X5内核初始化失败或超时，使用系统WebView */
    void onInitFail();

    /** X5内核下载并安装完成 */
    void onX5CoreInstalled();
}
