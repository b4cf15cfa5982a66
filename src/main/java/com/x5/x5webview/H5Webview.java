package com.x5.x5webview;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 显示H5游戏的X5 WebView：页面加载完成时通知 WebViewLoadProcess（空白页除外）
 */
public class H5Webview extends WebView {

    private static final String BLANK = "about:blank";
    private WebViewLoadProcess mCallback;

    public H5Webview(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // JavaScript and DOM storage are on for every instance, set before any page can load.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 退出登录时加载的空白页不算，否则会把刚隐藏的WebView重新显示
                if (mCallback != null && !BLANK.equals(url)) {
                    mCallback.onLoadFinish();
                }
            }
        });
    }

    /**
     * May be set or replaced at any time. While null, finished loads tell no one.
     */
    public void setCallback(WebViewLoadProcess callback) {
        mCallback = callback;
    }

    /**
     * 加载空白页，清掉当前游戏页面
     */
    public void loadBlank() {
        // onPageFinished filters this URL out, so loading it never reaches the callback.
        loadUrl(BLANK);
    }
}
