package com.belnemex.mobile.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 提示框：显示一条消息和一个确定按钮
 */
public class Ztdialogfragment extends DialogFragment {

	private String mMsg;

	public Ztdialogfragment(String msg) {
		mMsg = msg;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage(mMsg)
				.setPositiveButton("确定", null).create();
	}
}
