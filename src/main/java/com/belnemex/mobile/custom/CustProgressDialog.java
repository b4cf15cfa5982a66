package com.belnemex.mobile.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求提示框：转圈进度条加提示文字
 */
public class CustProgressDialog extends Dialog {

	public CustProgressDialog(Context context, int theme, String msg) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(40, 30, 40, 30);
		layout.setBackgroundColor(0xCC000000);
		layout.addView(new ProgressBar(context));
		TextView message = new TextView(context);
		message.setText(msg);
		message.setTextColor(Color.WHITE);
		message.setPadding(20, 0, 0, 0);
		layout.addView(message);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
