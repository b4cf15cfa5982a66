package com.belnemex.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 个人中心的页面：构造时由 initVariable 决定是否带返回标题栏、是否放进滚动布局，
 * 再由 getBaseView 生成页面内容、initChildView 找子控件；
 * 显示、隐藏时由 ZtChangeCenterView 调用 resume / pause。
 */
public abstract class ZtFrameInnerView extends LinearLayout {

	/** 是否显示带返回按钮的标题栏 */
	protected boolean isTitleVisible = true;
	/** 页面内容是否放进 ScrollView */
	protected boolean isScrollView = true;

	/**
	 * The subclass hooks run inside this super constructor, before the subclass's own constructor
	 * body and field initializers. They may only set the two flags and fields they create
	 * themselves. A field with an initializer would be reset afterwards.
	 */
	public ZtFrameInnerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// The flags must be set before the title and scroll choices below read them.
		initVariable();
		View view = getBaseView(LayoutInflater.from(context));
		if (isTitleVisible) {
			TextView back = new TextView(context);
			back.setText("< 返回");
			back.setPadding(30, 25, 30, 25);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ZtChangeCenterView.back(getContext());
				}
			});
			addView(back, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		View content = view;
		if (isScrollView) {
			content = new ScrollView(context);
			((ScrollView) content).addView(view);
		}
		addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// This receives the inner view, not the ScrollView wrapper.
		initChildView(view);
	}

	protected abstract View getBaseView(LayoutInflater inflater);

	protected abstract void initVariable();

	protected abstract void initChildView(View view);

	/**
	 * 页面显示时调用
	 * @param isPop 是否因上层页面关闭而重新显示
	 * @param requestCode 显示时为本页编号，返回时为关闭的页面编号
	 */
	protected void resume(boolean isPop, int requestCode) {
	}

	/** 页面隐藏或关闭时调用 */
	protected void pause() {
	}
}
