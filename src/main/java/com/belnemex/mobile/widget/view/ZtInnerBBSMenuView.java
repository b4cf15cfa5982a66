/*
 * Shows a forum menu whose three entries (guide, exchange, feedback) each open the forum web view
 * with their own URL. On every resume it sets the game-zone title and calls getBBS. getBBS fetches
 * the three URLs for the app id in the background while a progress dialog is shown. The URLs live
 * in static fields, so all instances share them, and a null result sets all three to
 * DEFAULT_BBS_URL. pause closes the dialog and cancels the fetch, so a later resume can start it
 * again.
 */
package com.belnemex.mobile.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnemex.mobile.ZtLoginControl;
import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.custom.CustProgressDialog;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.mobile.widget.ZtChangeCenterView;
import com.belnemex.mobile.widget.ZtFrameInnerView;
import com.belnemex.mobile.widget.ZtTransferInfo;
import com.belnemex.sdk.net.model.BBSUrl;

public class ZtInnerBBSMenuView extends ZtFrameInnerView implements
		View.OnClickListener {

	/**
	 * 论坛URL
	 */
	public static String NOTICE_URL = null, EXCHANGE_URL = null,
			FEEDBACK_URL = null;
	public static String DEFAULT_BBS_URL = "https://m.bbs.example/forum.php";
	/**
	 * Starts true on each new instance, so a fresh view fetches again even when an earlier one
	 * already set the static URLs; it turns false only after a fetch returns data.
	 */
	private boolean isDefaultUrl = true;
	private View mFrameView;
	/**
	 * TextView显示标题
	 */
	private TextView mTitleTextView;
	/**
	 * TextView关闭、返回按钮
	 */
	private TextView mTitleLeftButton;
	/**
	 * ScrollView 布局滚动控件
	 */
	private ScrollView mScrollView;

	private RelativeLayout mGuide;
	private RelativeLayout mExchange;
	private RelativeLayout mFeedback;

	private TextView mGameName;

	private AsyncTask<Void, Integer, BBSUrl> mAsyncTask;

	/**
	 * Static, so while one instance is fetching, getBBS on any other instance does nothing; it is
	 * cleared when the fetch finishes or is cancelled.
	 */
	private static boolean isGetingUrl = false;
	private Dialog mProgressdialog = null;

	public ZtInnerBBSMenuView(Context context) {
		super(context);
	}

	@Override
	protected View getBaseView(LayoutInflater inflater) {
		mFrameView = inflater.inflate(BelnemexR.layout.zt_pay_frame, null);
		View view = inflater.inflate(BelnemexR.layout.zt_show_home_menu, null);
		mScrollView = (ScrollView) mFrameView
				.findViewById(BelnemexR.id.zt_frame_scroll);
		// Emptied first so the menu layout becomes the only child, since a ScrollView accepts just
		// one direct child.
		mScrollView.removeAllViews();
		mScrollView.addView(view);
		return mFrameView;
	}

	protected void initVariable() {
		isTitleVisible = false;
		isScrollView = false;
	}

	protected void initChildView(View view) {
		mTitleLeftButton = (TextView) view
				.findViewById(BelnemexR.id.zt_title_bar_button_left);
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZtChangeCenterView.back(getContext());
			}
		});
		mTitleTextView = (TextView) view.findViewById(BelnemexR.id.zt_title_bar_title);
		mTitleTextView.setText("论坛");

		mGameName = (TextView) view.findViewById(BelnemexR.id.zt_bbs_game_name);

		mGuide = (RelativeLayout) view.findViewById(BelnemexR.id.zt_home_game_guide);
		mGuide.setOnClickListener(this);

		mExchange = (RelativeLayout) view
				.findViewById(BelnemexR.id.zt_home_game_exchange);
		mExchange.setOnClickListener(this);

		mFeedback = (RelativeLayout) view.findViewById(BelnemexR.id.zt_home_feedback);
		mFeedback.setOnClickListener(this);

	}

	protected void resume(boolean isPop, int requestCode) {
		mGameName.setText(ImageUtils.getStringKeyForValue(this.getContext(),
				"belnemex_game_name") + "游戏专区");
		getBBS();
	}

	/**
	 * A click on any other view adds no URL, but the forum web view is still opened.
	 */
	public void onClick(View v) {
		ZtTransferInfo info = new ZtTransferInfo(ZtChangeCenterView.VIEW_BBS_WEB);
		if (v == mGuide) {
			info.addElement("home_bbs_url", NOTICE_URL);
		} else if (v == mExchange) {
			info.addElement("home_bbs_url", EXCHANGE_URL);
		} else if (v == mFeedback) {
			info.addElement("home_bbs_url", FEEDBACK_URL);
		}
		ZtChangeCenterView.toShowNextView(ZtChangeCenterView.VIEW_BBS_WEB, info);
	}


	public void getBBS() {
		// Fetches only when the URLs are defaults or any one is empty, and no fetch is running.
		// Example: after a successful fetch, isDefaultUrl is false and all three URLs are set, so
		// a later resume skips the request.
		if ((isDefaultUrl || TextUtils.isEmpty(NOTICE_URL)
				|| TextUtils.isEmpty(EXCHANGE_URL) || TextUtils
					.isEmpty(FEEDBACK_URL)) && !isGetingUrl) {
			isGetingUrl = true;
			mProgressdialog = new CustProgressDialog(getContext(),
					BelnemexR.style.zt_LoginDialog, "加载中...");
			mProgressdialog.show();
			AsyncTask<Void, Integer, BBSUrl> asyncTask = new AsyncTask<Void, Integer, BBSUrl>() {
				@Override
				protected BBSUrl doInBackground(Void... params) {
					return ZtLoginControl.getInstance().getBBSAdress(
							ZtBaseInfo.gAppId);
				}

				@Override
				protected void onPostExecute(BBSUrl urlInfo) {
					// Runs on the main thread; the dialog is closed and the flag is cleared before
					// the URLs are stored, whatever the result.
					CommonFunctionUtils.cancelDialog(mProgressdialog);
					isGetingUrl = false;
					if (urlInfo != null) {
						NOTICE_URL = urlInfo.getNotice_url();
						EXCHANGE_URL = urlInfo.getExchange_url();
						FEEDBACK_URL = urlInfo.getFeedback_url();
						isDefaultUrl = false;
					} else {
						// On a null result all three entries open the same default page, and
						// isDefaultUrl stays true so the next resume tries again.
						NOTICE_URL = DEFAULT_BBS_URL;
						EXCHANGE_URL = DEFAULT_BBS_URL;
						FEEDBACK_URL = DEFAULT_BBS_URL;
						isDefaultUrl = true;
					}
					super.onPostExecute(urlInfo);
				}
			};
			mAsyncTask = asyncTask;
			asyncTask.execute();
		}
	}

	/**
	 * The running fetch is cancelled and the in-flight flag cleared, so the next getBBS call starts
	 * a fresh fetch instead of running beside the old one.
	 */
	private boolean cancelAsyncTask() {
		boolean isCancel = false;
		if (mAsyncTask != null) {
			isCancel = mAsyncTask.cancel(true);
		}
		mAsyncTask = null;
		isGetingUrl = false;
		return isCancel;
	}

	/**
	 * The dialog is closed first, then the fetch is cancelled, which also clears isGetingUrl. A
	 * cancelled AsyncTask skips onPostExecute, so the URLs keep their old values.
	 */
	protected void pause() {
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		cancelAsyncTask();
		super.pause();
	}

}
