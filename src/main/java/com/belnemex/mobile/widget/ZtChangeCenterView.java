package com.belnemex.mobile.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belnemex.mobile.widget.view.ZtInnerBBSMenuView;
import com.belnemex.mobile.widget.view.ZtInnerWebView;

import java.util.ArrayList;

/**
 * 个人中心：全屏Dialog里的一叠 ZtFrameInnerView 页面，第一页是论坛菜单。
 * toShowNextView 打开新页面，back 关闭最上面的页面，没有页面时关闭个人中心。
 */
public class ZtChangeCenterView {

	/** 论坛网页 */
	public static final int VIEW_BBS_WEB = 601;

	/**
	 * All state is static, so there is one personal center at a time. mPages and mCodes are
	 * parallel stacks: mCodes at index i is the code that page i was pushed with.
	 */
	private static Activity mActivity;
	private static Dialog mDialog;
	private static FrameLayout mContainer;
	private static ArrayList<ZtFrameInnerView> mPages = new ArrayList<ZtFrameInnerView>();
	private static ArrayList<Integer> mCodes = new ArrayList<Integer>();

	public static void show(Activity activity) {
		// A second show for the same activity while the dialog is open does nothing. A different
		// activity starts a fresh stack.
		if (mDialog != null && mActivity == activity) {
			return;
		}
		mPages.clear();
		mCodes.clear();
		mActivity = activity;
		mContainer = new FrameLayout(activity);
		mDialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mDialog.setContentView(mContainer);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back is consumed on both key down and key up, so the dialog never cancels
				// itself. The page closes once, on key up.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						back(mActivity);
					}
					return true;
				}
				return false;
			}
		});
		mDialog.show();
		// The menu page is the bottom of the stack, with code 0. Back never pops it; it closes the
		// whole center instead.
		push(new ZtInnerBBSMenuView(activity), 0);
	}

	/**
	 * 打开编号为 viewId 的页面
	 */
	public static void toShowNextView(int viewId, ZtTransferInfo info) {
		if (mDialog == null) {
			return;
		}
		// Only VIEW_BBS_WEB opens a page; any other id is ignored.
		if (viewId == VIEW_BBS_WEB) {
			push(new ZtInnerWebView(mActivity, info), viewId);
		}
	}

	/**
	 * 关闭最上面的页面，显示下面一页；已是最后一页时关闭个人中心
	 */
	public static void back(Context context) {
		if (mDialog == null) {
			return;
		}
		// The last page is never popped. It is paused and the dialog and all static state are
		// dropped, so the next show rebuilds everything.
		if (mPages.size() <= 1) {
			mPages.get(0).pause();
			mPages.clear();
			mCodes.clear();
			mDialog.dismiss();
			mDialog = null;
			mContainer = null;
			mActivity = null;
			return;
		}
		ZtFrameInnerView top = mPages.remove(mPages.size() - 1);
		// The closed page's code goes to the page now on top as requestCode, with isPop true.
		int code = mCodes.remove(mCodes.size() - 1);
		top.pause();
		mContainer.removeView(top);
		ZtFrameInnerView page = mPages.get(mPages.size() - 1);
		page.setVisibility(View.VISIBLE);
		page.resume(true, code);
	}

	/**
	 * The previous top stays in the container, hidden and paused; back makes it visible and
	 * resumes it.
	 */
	private static void push(ZtFrameInnerView page, int code) {
		if (!mPages.isEmpty()) {
			ZtFrameInnerView top = mPages.get(mPages.size() - 1);
			top.pause();
			top.setVisibility(View.GONE);
		}
		mPages.add(page);
		mCodes.add(code);
		mContainer.addView(page, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		page.resume(false, code);
	}
}
