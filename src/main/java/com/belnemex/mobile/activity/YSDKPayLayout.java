package com.belnemex.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.mobile.ZtAPI;
import com.belnemex.mobile.ZtListeners;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.mobile.widget.ZtTransferInfo;
import com.belnemex.mobile.widget.view.ZtInnerChooseKindFragment;
import com.belnemex.mobile.widget.view.ZtInnerChooseMoneyFragment;

/**
 * 支付方式"2"的支付页面：盖在游戏上，左边选择支付方式，右边显示金额并支付。
 * 先加到 activity 的 content 里，再调用 setZtTransferInfo。
 */
public class YSDKPayLayout extends FrameLayout {

	private Activity mActivity;
	private ZtTransferInfo mInfo;
	private int mKindId, mMoneyId;
	private ZtInnerChooseKindFragment mKindFragment;
	private ZtInnerChooseMoneyFragment mMoneyFragment;

	public YSDKPayLayout(Context context) {
		super(context);
		mActivity = (Activity) context;
		setBackgroundColor(0x88000000);
		setClickable(true);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		int width = (int) ImageUtils.getScreenWidth(context);
		int height = (int) ImageUtils.getScreenHeight(context);
		// 竖屏占宽度的8/10，横屏占长边的2/3
		LayoutParams panelParams = new LayoutParams(width < height ? width * 8 / 10 : Math.max(width, height) * 2 / 3,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		addView(panel, panelParams);

		LinearLayout title = new LinearLayout(context);
		title.setPadding(30, 20, 30, 20);
		TextView titleText = new TextView(context);
		titleText.setText("充值中心");
		title.addView(titleText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView close = new TextView(context);
		close.setText("关闭");
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLayout();
			}
		});
		title.addView(close);
		panel.addView(title);

		LinearLayout body = new LinearLayout(context);
		FrameLayout kind = new FrameLayout(context);
		mKindId = View.generateViewId();
		kind.setId(mKindId);
		body.addView(kind, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		FrameLayout money = new FrameLayout(context);
		mMoneyId = View.generateViewId();
		money.setId(mMoneyId);
		body.addView(money, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		panel.addView(body);
	}

	/**
	 * 保存价格(belnemex_pay_price，元)，显示支付方式页和金额页
	 */
	public void setZtTransferInfo(ZtTransferInfo info) {
		mInfo = info;
		ImageUtils.setSharePreferences(mActivity, "belnemex_pay_price", (Integer) info.getElement("productCount") / 100);
		mMoneyFragment = new ZtInnerChooseMoneyFragment(this, info);
		mKindFragment = new ZtInnerChooseKindFragment(mMoneyFragment);
		ZtInnerChooseKindFragment.setOnClickKindChooseListener(new ZtListeners.OnClickKindChooseListener() {
			@Override
			public void onClickKindChooseListener() {
				Log.i("belnemex", "pay kind chosen");
			}
		});
		mActivity.getFragmentManager().beginTransaction().add(mKindId, mKindFragment)
				.add(mMoneyId, mMoneyFragment).commitAllowingStateLoss();
	}

	/**
	 * 关闭支付页面，记下订单号，回到游戏时查询支付结果；已关闭时(如关闭后支付请求才返回)不做任何事
	 */
	public void closeLayout() {
		if (getParent() == null) return;
		mActivity.getFragmentManager().beginTransaction().remove(mKindFragment)
				.remove(mMoneyFragment).commitAllowingStateLoss();
		((ViewGroup) getParent()).removeView(this);
		ZtAPI.IS_BACKGROUND_PAYING = 1;
		ZtAPI.orderId = (String) mInfo.getElement("payDescription");
	}
}
