package com.belnemex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnemex.mobile.ZtControlCenter;

/**
 * 支付网页：按游戏设置的屏幕方向显示Intent中的pay_url，微信、支付宝的应用链接交给对应应用打开
 */
public class ZtWebReActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ZtControlCenter.getInstance().getScreenOrientation());
		setTitle("alipay".equals(getIntent().getStringExtra("bg")) ? "支付宝支付" : "支付");
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("weixin:") || url.startsWith("alipays:")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					finish();
					return true;
				}
				return false;
			}
		});
		setContentView(mWebView);
		mWebView.loadUrl(getIntent().getStringExtra("pay_url"));
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
