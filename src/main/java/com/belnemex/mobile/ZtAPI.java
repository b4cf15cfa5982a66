/*
 * A singleton entry point that a game calls to set up the SDK, log in, pay, log out and pass
 * Activity and Application lifecycle events on to ZTSDK, ZtConnectSDK and ZtControlCenter. Setup
 * gives the Activity to ZTSDK first, may ask for phone-state and storage permissions, and only
 * then starts ZtConnectSDK. Login reads the update info held by ZtConnectSDK and may show an
 * install prompt, start a download or open an update dialog before logging in, or instead of it.
 * Public static fields such as GETORDER_STATU, IS_BACKGROUND_PAYING and orderId are shared mutable
 * state, and ztOnResume reads them to look up a pending order. Optional third-party classes are
 * found by reflection, so the package runs even when they are absent.
 */
package com.belnemex.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.belnemex.game.sdk.ZTPayParams;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.ZTUserExtraData;
import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.game.sdk.utils.ZTHttpUtils;
import com.belnemex.mobile.activity.PermissionActivity;
import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.floatView.onlistener.ZtFloatViewOntouch;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.update.DownloadUtil;
import com.belnemex.mobile.update.VersionUpdateDialog;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.sdk.net.service.PayService;
import com.belnemex.statistics.util.ToastUtils;
import com.belnemex.statistics.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZtAPI {

	/**
	 * Only read by ztPrintVersion, which logs it.
	 */
	private final String mVersion = "v1.2.2";
	/**
	 * The three orientation values are handed unchanged to ZtControlCenter by
	 * ztSetScreenOrientation.
	 */
	public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
	public static final int SCREEN_ORIENTATION_AUTO = 2;
	/**
	 * Replaced on each ztOnSplashCreate call. It is read once, right away, to fill mFirstActivity.
	 */
	private WeakReference<Activity> reference;
	public void setPayResultListener(OnPayResultListener onPayListener) {
		this.onPayListener = onPayListener;
	}

	public OnPayResultListener getPayResultListener() {
		// Returns a no-op listener when none is set, so callers such as the order query thread in
		// ztOnResume can call onPayResult without a null check.
		return onPayListener == null ? new OnPayResultListener() {

			@Override
			public void onPayResult(int payResultCode) {
			}
		} : onPayListener;
	}

	private OnPayResultListener onPayListener;
	
	
	public static final int GETORDER_BEGIN = 3;
	/**
	 * ztPay compares this with GETORDER_BEGIN to block a second order request while one is being
	 * placed.
	 */
	public static int GETORDER_STATU = 0;
	public static final int GETORDER_END = 4;
	public static int limit_enable = 0;
	/**
	 * When 1, the next ztOnResume clears it and queries the charge result for orderId.
	 */
	public static int IS_BACKGROUND_PAYING = 0;
	public static String orderId= "";
	public void setOnIdentificationListener(OnIdentificationListener identificationListener) {
		this.identificationListener = identificationListener;
	}

	public OnIdentificationListener getOnIdentificationListener() {
		// Same no-op fallback as getPayResultListener.
		return identificationListener == null ? new OnIdentificationListener() {

			@Override
			public void onIdentificationUpdate(int identification, int enable) {
			}
		} : identificationListener;
	}

	private OnIdentificationListener identificationListener;

	public interface OnPayResultListener {
		void onPayResult(int payResultCode);
	}

	public interface OnIdentificationListener {
		void onIdentificationUpdate(int identification, int enable);
	}
	/**
	 * Counts login retries made while update info is missing. Once it reaches 3, login goes ahead
	 * without update info.
	 */
	public static int isInit = 0;
	private static ZtAPI commplatform = null;

	private ZtAPI() {
	}

	/**
	 * Lazily created on first use. Later calls return the same instance.
	 */
	public static ZtAPI getInstance() {
		if (commplatform == null) {
			commplatform = new ZtAPI();			
		}
		return commplatform;
	}

	/**
	 * Gates all splash-screen YSDK forwarding. It starts as true.
	 */
	private boolean mIsMoreAct = true;

	/**
	 * 初始化方法，初始化sdk
	 *
	 * @param isCheckPermission 是否检查权限
	 */
	public void ztInitSDK(Activity activity, final ZtConnectSDK.ZtSDKCallBack callback,final boolean isCheckPermission) {
		// ZTSDK gets its context and init before the permission check, so it is set up even if the
		// user denies permissions and ZtConnectSDK never starts.
		ZTSDK.getInstance().setContext(activity);
		ZTSDK.getInstance().init(activity);
		// When isCheckPermission is false, ZtConnectSDK starts at once with no permission prompt.
		if (isCheckPermission){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Only READ_PHONE_STATE is checked, but both it and WRITE_EXTERNAL_STORAGE are
				// requested when it is missing. Below API 23 permissions are granted at install,
				// so init runs directly.
				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					//进行权限请求
					PermissionActivity.startPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE}, new PermissionActivity.PermissionListener() {
						@Override
						public void onGranted() {
							ZtConnectSDK.getInstance().initSDK(activity, callback);
						}

						@Override
						public void onGranted(List<String> grantedPermission) {
							ZtConnectSDK.getInstance().initSDK(activity, callback);
						}

						// On denial initSDK is not called, so the callback gets no result from
						// this path.
						@Override
						public void onDenied(List<String> deniedPermission) {
						}
					});
				} else {
					//权限已有
					ZtConnectSDK.getInstance().initSDK(activity, callback);
				}
			}else{
				ZtConnectSDK.getInstance().initSDK(activity, callback);
			}
		}else{
			ZtConnectSDK.getInstance().initSDK(activity, callback);
		}
	}

	/**
	 * 初始化方法，初始化sdk
	 *
	 */
	public void ztInitSDK(Activity activity, final ZtConnectSDK.ZtSDKCallBack callback) {
		// Behaves like the three-argument overload with isCheckPermission set to true.
		ZTSDK.getInstance().setContext(activity);
		ZTSDK.getInstance().init(activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				//进行权限请求
				PermissionActivity.startPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE}, new PermissionActivity.PermissionListener() {
					@Override
					public void onGranted() {
						ZtConnectSDK.getInstance().initSDK(activity, callback);
					}

					@Override
					public void onGranted(List<String> grantedPermission) {
						ZtConnectSDK.getInstance().initSDK(activity, callback);
					}

					@Override
					public void onDenied(List<String> deniedPermission) {
					}
				});
			} else {
				//权限已有
				ZtConnectSDK.getInstance().initSDK(activity, callback);
			}
		}else{
			ZtConnectSDK.getInstance().initSDK(activity, callback);
		}
	}

	/**
	 * 设置屏幕方向
	 *
	 * <p>
	 * <li>ZtAPI.SCREEN_ORIENTATION_LANDSCAPE: set screen landscape. 横屏 </li>
	 * <li>ZtAPI.SCREEN_ORIENTATION_PORTRAIT: set screen portrait. 竖屏 </li>
	 * <li>ZtAPI.SCREEN_ORIENTATION_AUTO: set screen auto. 随系统</li>
	 * </p>
	 */
	public void ztSetScreenOrientation(final int screen_orientation) {
		ZtControlCenter.getInstance().setScreenOrientation(screen_orientation);
	}

	/**
	 * 是否登录
	 */
	public boolean ztIsLogined(Context context) {
		return ZtControlCenter.getInstance().isLogin(context);
	}

	/**
	 * Get current Account Name
	 */
	public String ztGetAccountName(Context context) {

		return ZtControlCenter.getInstance().getAccount(context);
	}

	/**
	 * 支付接口
	 */
	public void ztPay(final Activity actEvt, final ZTPayParams payParams) {
	  //添加拉起界面防重
		if (GETORDER_STATU != GETORDER_BEGIN){
		   // The flag is set before the pay flow starts, so a tap during ordering gets the toast
		   // below. The role name is saved under "game_role" before the pay call.
		   GETORDER_STATU = GETORDER_BEGIN;
			ImageUtils.setSharePreferences(actEvt,"game_role",payParams.getRoleName());
			/*游戏拉起*/
			ZtConnectSDK.getInstance().sdkPay(actEvt,payParams);
		}else{
			Toast.makeText(actEvt, "正在下单，请勿重复操作！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * SetOnExitPlatform
	 *
	 */
	public void ztSetOnExitPlatform(BelneMexCallBackListener.OnExitPlatformListener callbackListener) {
		ZtControlCenter.getInstance().setOnExitPlatform(callbackListener);
	}

	/**
	 * 注销
	 */
	public void ztLogout(Context context, BelneMexCallBackListener.OnCallbackListener listener) {
		ZtControlCenter.getInstance().logout(context, listener);
	}

	// 注册接口
	public void ztRegister(Context context) {
		ZtControlCenter.getInstance().register(context);
	}
	public void ztLogin(final Activity activity) {
		Log.i("belnemex", "ztLogin");
		// A fast repeat tap makes the whole call a no-op.
		if (!Util.isFastDoubleClick(activity)){
		if (!CommonFunctionUtils.isNetWorkAvailable(activity)){
			ToastUtils.toastShow(activity,activity.getString(BelnemexR.string.zt_network_error));
		}else{
			// With update info present, "isUpdate" equal to "0" logs in directly. Otherwise
			// "updateType" picks the path: 1 is a local APK or background download, 2 a
			// cancellable dialog, 3 a non-cancellable dialog. Any other value leads to neither
			// login nor a dialog.
			if (ZtConnectSDK.getInstance().getRe_updateInfo() != null){
				try {
					if (ZtConnectSDK.getInstance().getRe_updateInfo().getString("isUpdate").equals("0")){
						ZtConnectSDK.getInstance().sdkLogin(activity);
					}else if (ZtConnectSDK.getInstance().getRe_updateInfo().getString("updateType").equals("1")){
						// The lookup name is the URL file name with every "$" removed, which
						// matches the rename in onDownloadSuccess. For example, "game$1.apk" is
						// looked up as "game1.apk".
						final File file = new File(Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator + DownloadUtil.get().getNameFromUrl(ZtConnectSDK.getInstance().getRe_updateInfo().getString("downloadPath")).replace("$",""));
						if (file.exists()){
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle("游戏更新");
							builder.setMessage("游戏有新版本，安装包已经准备好了，请安装？");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									installApk(activity,file.getAbsolutePath());
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ZtConnectSDK.getInstance().sdkLogin(activity);
								}
							});
							// Not cancellable, so the user must choose install or cancel. Cancel
							// goes on to log in.
							builder.setCancelable(false);
							builder.show();
						}else{
							// Login is not held up by the download. The finished APK is offered by
							// this branch on a later login.
							ZtConnectSDK.getInstance().sdkLogin(activity);
							DownloadUtil.get().download(ZtConnectSDK.getInstance().getRe_updateInfo().getString("downloadPath"), "download", new DownloadUtil.OnDownloadListener() {
								@Override
								public void onDownloadSuccess(String filePath) {
									File file1 = new File(filePath);
									// Strips "$" from the whole path, so the next login finds the
									// file under the name built above.
									file1.renameTo(new File(filePath.replace("$","")));//去掉"$"
								}

								@Override
								public void onDownloading(int progress) {
									Log.i("belnemex","update progress:"+progress);

								}

								@Override
								public void onDownloadFailed() {
								}
							});
						}
					}else if (ZtConnectSDK.getInstance().getRe_updateInfo().getString("updateType").equals("2")){
						VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog();
						Bundle args=new Bundle();
						args.putString("UpdateTip", ZtConnectSDK.getInstance().getRe_updateInfo().getString("updateTip"));
						args.putString("downloadPath", ZtConnectSDK.getInstance().getRe_updateInfo().getString("downloadPath"));
						args.putString("versionName", ZtConnectSDK.getInstance().getRe_updateInfo().getString("versionName"));
						args.putString("UpdateType", ZtConnectSDK.getInstance().getRe_updateInfo().getString("updateType"));
						args.putString(VersionUpdateDialog.DOWNLOADTYPE, ZtConnectSDK.getInstance().getRe_updateInfo().getString("downloadType"));
						// Type 2 passes true here and type 3 passes false. Apart from that the two
						// branches build the same arguments.
						args.putBoolean(VersionUpdateDialog.CANCLE, true);
						versionUpdateDialog.setArguments(args);
						versionUpdateDialog.show(activity.getFragmentManager(), "versionUpdateDialog");
					}else if (ZtConnectSDK.getInstance().getRe_updateInfo().getString("updateType").equals("3")){
						VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog();
						Bundle args=new Bundle();
						args.putString("UpdateTip", ZtConnectSDK.getInstance().getRe_updateInfo().getString("updateTip"));
						args.putString("downloadPath", ZtConnectSDK.getInstance().getRe_updateInfo().getString("downloadPath"));
						args.putString("versionName", ZtConnectSDK.getInstance().getRe_updateInfo().getString("versionName"));
						args.putString("UpdateType", ZtConnectSDK.getInstance().getRe_updateInfo().getString("updateType"));
						args.putString(VersionUpdateDialog.DOWNLOADTYPE, ZtConnectSDK.getInstance().getRe_updateInfo().getString("downloadType"));
						args.putBoolean(VersionUpdateDialog.CANCLE, false);
						versionUpdateDialog.setArguments(args);
						versionUpdateDialog.show(activity.getFragmentManager(), "versionUpdateDialog");
					}
				} catch (JSONException e) {
					// A missing key or wrong type in the update info falls back to a plain login,
					// so bad update data does not block the user.
					e.printStackTrace();
					ZtConnectSDK.getInstance().sdkLogin(activity);
				}
			}else{
				// Update info is not ready yet. The retry sleeps on a worker thread and then
				// re-enters ztLogin on the UI thread.
				new Thread(new Runnable() {
					@Override  //更新信息未就绪，等待后在主线程中重试登录
					public void run() {
						try {
							Thread.sleep(2000);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The check runs before the increment. From 0, three retries
									// call ztLogin at counts 0, 1 and 2, and the fourth call sees
									// 3 and logs in.
									if (isInit >= 3){
										ZtConnectSDK.getInstance().sdkLogin(activity);
									}else{
										ztLogin(activity);
									}
									isInit += 1;

								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

		}
	}

	}

	/**
	 * Unlike the overload that takes a listener, this one goes to ZtConnectSDK, not
	 * ZtControlCenter.
	 */
	public void ztLogout(Activity activity) {  
		ZtConnectSDK.getInstance().sdkLogout(activity);

	}

	public void ztExit(Activity activity) {
		ZtConnectSDK.getInstance().sdkExit(activity);

	}

	/**
	 * Get agentId
	 * 
	 */
	public String ztGetAgentId(Activity act) {

		// Reads the config value twice: once for the log and once for the return.
		Log.i("belnemex","configid : "+CommonFunctionUtils.getConfigIni(act));
		return CommonFunctionUtils.getConfigIni(act);
	}

	/**
	 * 打开联运SDK个人中心界面
	 * 
	 */
	public void ztEnterPersonalCenter(Activity activity, ZtListeners.OnLogoutFinishListener listener) {

		ZtControlCenter.getInstance().enterPersonalCenter(activity);
	}

	/**
	 * 打开联运SDK忘记密码界面
	 * 
	 */
	public void ztEnterForgetPwdCenter(Context context) {
		ZtControlCenter.getInstance().enterForgetPwdCenter(context);
	}

	/**
	 * get current Account
	 */
	public String ztGetAccount(Context context) {

		return ZtControlCenter.getInstance().getAccount(context);
	}

	/**
	 * 设置切换账号时是否重启游戏
	 * 
	 * @param restartWhenSwitchAccount 是否重启
	 */
	public void ztSetRestartWhenSwitchAccount(boolean restartWhenSwitchAccount) {
		// Passed unchanged to ZtControlCenter, which decides what a switch does.
		ZtControlCenter.getInstance().setRestartSwitchAccount(restartWhenSwitchAccount);
	}

	/**
	 * 获取登录服务器返回的sid
	 * 
	 */
	public String ztGetSessionId(Context context) {
		return ZtControlCenter.getInstance().getSessionId(context);
	}

	/**
	 * 获取登录成功后服务器返回的Uid
	 * 
	 */
	public String ztGetUid() {
		return ZtControlCenter.getInstance().getUserID();
	}

	/***
	 * 注册回调
	 */
	public void ztSetRegisterListener(BelneMexCallBackListener.OnCallbackListener listenerList) {
		ZtControlCenter.getInstance().setRegisterListener(listenerList);
	}

	public void ztOnAppCreate(Application app) {
		ZTSDK.getInstance().onAppCreate(app);
	}

	public void ztOnAppAttachBaseContext(Application base,Context context) {
		ZTSDK.getInstance().onAppAttachBaseContext(base,context);
	}

	public void ztOnAppConfigurationChanged(Application app, Configuration configuration) {
		ZTSDK.getInstance().onAppConfigurationChanged(app,configuration);
	}

	public void ztOnCreate(Bundle savedInstanceState) {
       // Sets the float view state with false and a numeric code before forwarding onCreate.
       ZtFloatViewOntouch.getInstance().isFloatHint(false,10017);
		ZtConnectSDK.getInstance().onCreate(savedInstanceState);
	}

	public void ztOnStart() {
		ZtConnectSDK.getInstance().onStart();
	}

	public void ztOnPause() {
        ZtFloatViewOntouch.getInstance().isFloatHint(false,10002);
		ZtConnectSDK.getInstance().onPause();
		// The SDK_PLATFORM manifest metadata picks the build type. Only value 2 does more than
		// log: it forwards the pause to TurboAgent. The metadata is read again for each
		// comparison.
		if (ZTHttpUtils.getIntFromMateData(ZTSDK.getInstance().getContext(), "SDK_PLATFORM") == 1){
			Log.i("belnemex","今日头条包onPause");
		}else if (ZTHttpUtils.getIntFromMateData(ZTSDK.getInstance().getContext(), "SDK_PLATFORM") == 2){
			Log.i("belnemex","快手包onPause");
			try {
				// Loaded by name so the package needs no compile-time dependency. When the class
				// is absent, ClassNotFoundException is caught and only a stack trace is printed.
				Class targetClass = Class.forName("com.kwai.monitor.log.TurboAgent");
				Method[] methods = targetClass.getMethods();
				for (Method method : methods) {
					if (method.getName().equalsIgnoreCase("onPagePause")) {
						Class[] args = method.getParameterTypes();
						// Only overloads that take parameters are invoked, each with the SDK
						// context as the single argument.
						if (args.length != 0) {
							method.invoke(null, ZTSDK.getInstance().getContext());
						}
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}else{
			Log.i("belnemex","普通包onPause");
		}
	}

	public void ztOnResume() {
		Log.i("belnemex","ztOnResume："+ZTHttpUtils.getIntFromMateData(ZTSDK.getInstance().getContext(), "SDK_PLATFORM"));
        ZtFloatViewOntouch.getInstance().isFloatHint(false,10017);
		ZtConnectSDK.getInstance().onResume();
		if (ZTHttpUtils.getIntFromMateData(ZTSDK.getInstance().getContext(), "SDK_PLATFORM") == 1){
			Log.i("belnemex","今日头条包onResume");
		}else if (ZTHttpUtils.getIntFromMateData(ZTSDK.getInstance().getContext(), "SDK_PLATFORM") == 2){
			Log.i("belnemex","快手包onPause");
			try {
				// Same reflective lookup as ztOnPause, but for onPageResume.
				Class targetClass = Class.forName("com.kwai.monitor.log.TurboAgent");
				Method[] methods = targetClass.getMethods();
				for (Method method : methods) {
					if (method.getName().equalsIgnoreCase("onPageResume")) {
						Class[] args = method.getParameterTypes();
						if (args.length != 0) {
							method.invoke(null, ZTSDK.getInstance().getContext());
						}
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}else{
			Log.i("belnemex","普通包onResume");
		}
		/*后台支付订单查询*/
		if (IS_BACKGROUND_PAYING == 1){
			// Cleared before the thread starts, so each flagged order is queried only once even if
			// resume fires again.
			IS_BACKGROUND_PAYING = 0;//重置
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A short delay before the network query. The query runs on this worker
						// thread, off the UI thread.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					PayService payService = new PayService();
					String result = payService.getChargeResult(ZtAPI.orderId);
					android.util.Log.i("belnemex","pay result:"+result);
					// An empty result or unparsable JSON produces no callback. The listener runs
					// on this worker thread, not the UI thread.
					if (!TextUtils.isEmpty(result)){
						try {
							JSONObject jsonObject = new JSONObject(result);
							// "ret" equal to "1" reports code 10, and any other value reports code
							// 11.
							if (jsonObject.getString("ret").equals("1")){
								ZtAPI.getInstance().getPayResultListener().onPayResult(10);

							}else{
								ZtAPI.getInstance().getPayResultListener().onPayResult(11);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}).start();
		}


	}

	public void ztOnNewIntent(Intent intent) {
		ZtConnectSDK.getInstance().onNewIntent(intent);
		Log.e("belnemex","ztOnNewIntent");
	}

	public void ztOnStop() {
		ZtConnectSDK.getInstance().onStop();
	}

	public void ztOnDestroy() {
		ZtConnectSDK.getInstance().onDestroy();
	}

	public void ztOnRestart() {
		ZtConnectSDK.getInstance().onRestart();
	}

	public void ztOnConfigurationChanged(Configuration configuration) {
		ZtConnectSDK.getInstance().onConfigurationChanged(configuration);
	}

	public void ztOnSaveInstanceState(Bundle outState) {
		ZtConnectSDK.getInstance().onSaveInstanceState(outState);
	}

	public void ztOnActivityResult(int requestCode, int resultCode, Intent data) {
		ZtConnectSDK.getInstance().onActivityResult(requestCode,resultCode,data);
	}


	/**
	 * Passes role or extra data straight to ZtConnectSDK.
	 */
	public void ztSubmitExtendData(Activity activity, ZTUserExtraData data) {
		ZtConnectSDK.getInstance().submitExtendData(activity,data);
	}

	public void ztSavePlatformType(Activity act){
		Log.e("belnemex","BELNEMEX_CHANNELID"+ZTHttpUtils.getIntFromMateData(act, "BELNEMEX_CHANNELID"));
		// A channel id of 0, which includes a missing meta-data entry if the helper returns 0, is
		// stored as 67. Any other value is stored as-is, so an id of 12 stores 12.
		ImageUtils.setSharePreferences(act,"belnemex_login_platformType",ZTHttpUtils.getIntFromMateData(act, "BELNEMEX_CHANNELID") == 0?67:ZTHttpUtils.getIntFromMateData(act, "BELNEMEX_CHANNELID"));

	} 
	
	public String ztGetPlatformType(Activity act){
		// Returns the stored int as a decimal string.
		return ImageUtils.getIntKeyForValue(act,"belnemex_login_platformType")+"";
	} 
	
	public void ztOnSplashCreate(Activity act) {
		  reference = new WeakReference<Activity>(act);
  	    	Log.i("belnemex", "mIsMoreAct:" + mIsMoreAct);
		if (mIsMoreAct) {
			// Full YSDK startup runs when no first Activity is recorded, when the same instance is
			// created again, or when the recorded one is destroyed. Any other case is a second
			// live splash instance.
			if (mFirstActivity == null || mFirstActivity.equals(act) || mFirstActivity.isDestroyed()) {
				Log.i("belnemex", "activity初次启动");
				try {
					Class targetClass = Class.forName("com.tencent.ysdk.api.YSDKApi");
					Method[] methods = targetClass.getMethods();
					for (Method method : methods) {
						// Every public method named onCreate, ignoring case, is invoked with the
						// Activity. This loop ends before the handleIntent loop, so onCreate
						// always runs first.
						if (method.getName().equalsIgnoreCase("onCreate")) {
							method.invoke(null,  act);
						}
					}
					for (Method method : methods) {
						if (method.getName().equalsIgnoreCase("handleIntent")) {
							method.invoke(null, act.getIntent());
						}
					}
				} catch (ClassNotFoundException e) {
						e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
                // The weak reference was set to act at the start of this method, so this stores
                // act as a strong reference.
                mFirstActivity = reference.get();
			}else {
				Log.i("belnemex", "activity已存在");
				try {
					Class targetClass = Class.forName("com.tencent.ysdk.api.YSDKApi");
					Method[] methods = targetClass.getMethods();
					for (Method method : methods) {
						if (method.getName().equalsIgnoreCase("handleIntent")) {
							method.invoke(null, act.getIntent());
						}
					}

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// The duplicate splash instance passes its intent to YSDK and then closes, leaving
				// the first instance on screen.
				act.finish();
			}
		}
	}

	public void ztOnSplashResume(Activity act) {
		// Forwards resume to every public YSDKApi method named onResume, when that class exists.
		if (mIsMoreAct) {
			 Log.i("belnemex", "ztOnSplashResume YSDKApi.onResume(activity);");
			try {
				Class targetClass = Class.forName("com.tencent.ysdk.api.YSDKApi");
				Method[] methods = targetClass.getMethods();
				for (Method method : methods) {
					if (method.getName().equalsIgnoreCase("onResume")) {
						method.invoke(null,  act);
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards a new intent to YSDKApi.handleIntent, so intents that reach an existing splash are
	 * still handled.
	 */
	public void ztOnSplashNewIntent(Intent intent) {
		if (mIsMoreAct) {
			 Log.i("belnemex", "ztOnSplashNewIntent YSDKApi.handleIntent(newIntent);" + intent);
			try {
				Class targetClass = Class.forName("com.tencent.ysdk.api.YSDKApi");
				Method[] methods = targetClass.getMethods();
				for (Method method : methods) {
					if (method.getName().equalsIgnoreCase("handleIntent")) {
						method.invoke(null, intent);
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A strong reference to the first splash Activity, compared by ztOnSplashCreate to tell a
	 * first launch from a duplicate.
	 */
	private Activity mFirstActivity;
	public void ztPrintVersion(){
		Log.i("version",mVersion);
	}

	/**
	 * 安装apk
	 * @param activity
	 * @param filePath apk路径
	 */
	private void installApk(Activity activity,String filePath) {
		try {
			File file = new File(filePath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// From Android 7.0, file URIs cannot be shared with other apps, so a FileProvider
			// content URI with a read grant is used. Its authority is the package name plus
			// ".belnemex.fileProvider".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0及以上使用此方法
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri contentUri = FileProvider.getUriForFile(activity, Util.getApkPkg(activity)+".belnemex.fileProvider", file);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
