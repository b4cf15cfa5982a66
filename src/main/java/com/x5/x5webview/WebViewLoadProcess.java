package com.x5.x5webview;

/**
 * H5Webview 网页加载完成的回调
 */
public interface WebViewLoadProcess {
    /**
     * Called for every finished page load except about:blank.
     */
    void onLoadFinish();
}
