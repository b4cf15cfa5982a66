package com.belnemex.mobile.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belnemex.mobile.widget.ZtFrameInnerView;
import com.belnemex.mobile.widget.ZtTransferInfo;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 个人中心的网页页面（601）：显示 home_bbs_url 的论坛网页
 */
public class ZtInnerWebView extends ZtFrameInnerView {

	private WebView mWebView;
	private ZtTransferInfo mInfo;

	/**
	 * mInfo is assigned after super returns, so it is still null while the page is being built. It
	 * is first read in resume.
	 */
	public ZtInnerWebView(Context context, ZtTransferInfo info) {
		super(context);
		mInfo = info;
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		mWebView = new WebView(getContext());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		return mWebView;
	}

	@Override
	protected void initVariable() {
		isTitleVisible = true;
		// No ScrollView is used, because the web view scrolls by itself.
		isScrollView = false;
	}

	@Override
	protected void initChildView(View view) {
	}

	@Override
	protected void resume(boolean isPop, int requestCode) {
		mWebView.onResume();
		// The URL loads only on first show. Returning from a page above keeps what is already
		// loaded.
		if (!isPop) {
			mWebView.loadUrl((String) mInfo.getElement("home_bbs_url"));
		}
	}

	@Override
	protected void pause() {
		mWebView.onPause();
	}
}
