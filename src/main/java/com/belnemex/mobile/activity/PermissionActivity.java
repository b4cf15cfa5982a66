package com.belnemex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 透明Activity：申请权限，把结果告诉监听器后结束自己
 */
public class PermissionActivity extends Activity {

	private static final String KEY_PERMISSIONS = "permissions";
	private static final int REQUEST_CODE = 1;
	private static PermissionListener mListener;
	private String[] mPermissions;

	public interface PermissionListener {
		/** 全部权限已授予 */
		void onGranted();

		/** 部分权限已授予 */
		void onGranted(List<String> grantedPermission);

		/** 被拒绝的权限 */
		void onDenied(List<String> deniedPermission);
	}

	public static void startPermission(Activity activity, String[] permissions, PermissionListener listener) {
		mListener = listener;
		Intent intent = new Intent(activity, PermissionActivity.class);
		intent.putExtra(KEY_PERMISSIONS, permissions);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPermissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
		requestPermissions(mPermissions, REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			(grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
		}
		// 申请被打断时结果为空，视为全部被拒绝
		if (permissions.length == 0) {
			denied.addAll(Arrays.asList(mPermissions));
		}
		PermissionListener listener = mListener;
		mListener = null;
		if (listener != null) {
			if (denied.isEmpty()) {
				listener.onGranted();
			} else {
				if (!granted.isEmpty()) {
					listener.onGranted(granted);
				}
				listener.onDenied(denied);
			}
		}
		finish();
	}
}
