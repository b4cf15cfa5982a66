/*
 * Shows an in-game payment panel with two buttons, one at id zt_pay_wxzf and one at id
 * zt_pay_zfbzf. It requests an order from the backend on a background AsyncTask, then hands the
 * user off to an external app, a WebView or ZtWebReActivity. Each click computes the same
 * five-field order array (server id, amount, user name, agent id, order id) from the ZTPayParams
 * given to setParams, so setParams must run before any click. Every outcome, success or failure,
 * ends in closeLayout. closeLayout removes the panel from the host Activity and records the order
 * id in ZtAPI.
 */
package com.belnemex.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.icu.math.BigDecimal;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.game.sdk.ZTPayParams;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.mobile.ZtAPI;
import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.custom.CustProgressDialog;
import com.belnemex.mobile.dialogfragment.Ztdialogfragment;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.mobile.utils.Constants;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.mobile.widget.view.ZtControlAllPay;
import com.belnemex.sdk.net.model.RechargeWebJavaBean;
import com.belnemex.sdk.net.service.PayService;

public class PayLayout extends FrameLayout implements View.OnClickListener {
	private Context context;
	/** 充值网页 */
	private WebView mWeb_Recharge;
	/**
	 * Replaced with a fresh anonymous task on each zt_pay_zfbzf click, since an AsyncTask can only
	 * be executed once.
	 */
	private AsyncTask<String, Integer, RechargeWebJavaBean> mAsyncTask = null;
	/** 网络请求提示框 */
	private Dialog mProgressdialog = null;
	private int mCnt;
	private ZtControlAllPay mPayControl;
	private boolean isOpenWX = false;

	private String[] mWxResultParams;
	/**
	 * Read by onClick and closeLayout without a null check, so it has to be set before the panel
	 * is shown.
	 */
	private ZTPayParams params;

	public PayLayout(Context context) {
		this(context, null);
	}

	public PayLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView(context);
	}

	public void setParams(ZTPayParams params) {
		this.params = params;
	}

	private void initView(Context context) {
		// 自动充值逻辑封装
		mPayControl = new ZtControlAllPay(context);
		inflate(getContext(), getResources().getIdentifier("zt_pay_layout", "layout", context.getPackageName()), this);
		LinearLayout linearLayout = (LinearLayout) findViewById(getResources().getIdentifier("root", "id", context.getPackageName()));
		int width = (int) ImageUtils.getScreenWidth(context);
		int height = (int) ImageUtils.getScreenHeight(context);
		setMinimumWidth(width);
		setMinimumHeight(height);
		int viewWidth;
		int viewHeight;
		// In portrait the panel is 8/10 of the width, so 1080x1920 gives 864 px. In landscape it
		// is 2/3 of the longer side, so 1920x1080 gives 1280 px. Height always wraps content.
		if (width < height) {
			viewWidth = width * 8 / 10;
			viewHeight = LayoutParams.WRAP_CONTENT;
		} else {
			viewWidth = Math.max(width, height) * 2 / 3;
			viewHeight = LayoutParams.WRAP_CONTENT;

		}
		LayoutParams layoutParams = new LayoutParams(viewWidth,
				viewHeight);
		layoutParams.gravity = Gravity.CENTER;
		linearLayout.setLayoutParams(layoutParams);

		// Gives the panel itself a listener, so taps on its background reach onClick; they match
		// neither button id and only log.
		linearLayout.setOnClickListener(this);
		TextView zt_pay_wxzf = (TextView) findViewById(getResources().getIdentifier("zt_pay_wxzf", "id", context.getPackageName()));
		TextView zt_pay_zfbzf = (TextView) findViewById(getResources().getIdentifier("zt_pay_zfbzf", "id", context.getPackageName()));
		ImageView tz_paylayout_close = (ImageView) findViewById(getResources().getIdentifier("tz_paylayout_close", "id", context.getPackageName()));
		tz_paylayout_close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				closeLayout();
			}
			
		});
		zt_pay_wxzf.setOnClickListener(this);
		zt_pay_zfbzf.setOnClickListener(this);
		// The button labels show the ZHEKOU value only when it is below 10.0, which is the same
		// condition that changes the charged amount in onClick.
		if (Constants.ZHEKOU < 10.0){
			zt_pay_wxzf.setText("微信支付\n（" + Constants.ZHEKOU + "折）");
			zt_pay_zfbzf.setText("支付宝支付\n（" + Constants.ZHEKOU + "折）");
		}
	}

	@Override
	public void onClick(View v) {
		Log.e("belnemex","PayLayout initView:"+this.params);
		if (v.getId() == getResources().getIdentifier("zt_pay_wxzf", "id", context.getPackageName())) {
			Log.i("belnemex", "wxpay");
			// Checks for the com.tencent.mm package first. If it is missing, a dialog is shown and
			// the method returns before any progress dialog exists. The cast requires an Activity
			// context.
			if (!CommonFunctionUtils.isAppInstalled(context, "com.tencent.mm")) {
				Activity activity = (Activity) context;
				dialog(activity, "您未安装微信，请安装后重试！");
				return;
			}
			// The dialog is stored in the field so that closeLayout can cancel it on every path.
			mProgressdialog = new CustProgressDialog(context, BelnemexR.style.zt_LoginDialog, "加载中...");
			mProgressdialog.show();
			String userName = ZTSDK.getInstance().getUToken().getUsername();
			String serverId = this.params.getServerId();
			String des = this.params.getOrderID();
			String agentId = CommonFunctionUtils.getAgentId(context);

			double wechatPayCount = this.params.getPrice();
			// When ZHEKOU is below 10, a non-zero YSDKPRICE replaces the price outright. Otherwise
			// the price is scaled by ZHEKOU/10: a price of 100 with ZHEKOU 8.0 gives 100 × 0.8 =
			// 80.0, which is sent as "80.0".
			if (Constants.ZHEKOU < 10.0) {
				if (Constants.YSDKPRICE != 0) {
					wechatPayCount = Constants.YSDKPRICE;
				} else {
					wechatPayCount = new BigDecimal(wechatPayCount).multiply(
							new BigDecimal(Constants.ZHEKOU).movePointLeft(1)).doubleValue();
				}
			}
			// Index order matters: GetPrepayIdTask passes indexes 0–4 positionally to
			// PayService.wechatUpload.
			mWxResultParams = new String[]{serverId, String.valueOf(wechatPayCount), userName, agentId, des};
			new GetPrepayIdTask(mWxResultParams).execute();
		}
		if (v.getId() == getResources().getIdentifier("zt_pay_zfbzf", "id", context.getPackageName())) {
			Log.i("belnemex", "zfbpay");
			mProgressdialog = new CustProgressDialog(context, BelnemexR.style.zt_LoginDialog, "加载中...");
			mProgressdialog.show();
			mAsyncTask = new AsyncTask<String, Integer, RechargeWebJavaBean>() {

				@Override
				protected RechargeWebJavaBean doInBackground(String... arg0) {
					// Uses indexes 0, 1, 2 and 4 (server id, amount, user name, order id); the
					// agent id at index 3 is not passed.
					RechargeWebJavaBean result = mPayControl.getAlipayId(arg0[0], arg0[1], arg0[2],
							arg0[4]);
					return result;
				}

				@Override
				protected void onPostExecute(RechargeWebJavaBean result) {
					// Treated as failure if the result is null, if msg or orderid is null, if
					// pay_url is an empty string, or if ret is 0. Each of these shows a toast and
					// closes the panel.
					if (result == null || result.getMsg() == null || result.getOrderid() == null || "".equals(result.getPay_url())
							|| result.getRet() == 0) {
						Toast.makeText(context, "提交数据失败，请重新下单", Toast.LENGTH_SHORT).show();
						closeLayout();
						com.belnemex.mobile.log.Log.i("belnemex", "wx params null , return");
						return;
					} else {
						// ZtWebReActivity receives the returned pay_url and the tag "alipay" in
						// the "bg" extra, and the panel closes right after.
						Intent i = new Intent(context, ZtWebReActivity.class);
						i.putExtra("bg", "alipay");
						i.putExtra("pay_url", result.getPay_url());
						context.startActivity(i);
						closeLayout();
					}

				}
			};
			String userName = ZTSDK.getInstance().getUToken().getUsername();
			String serverId = this.params.getServerId();
			String des = this.params.getOrderID();
			String agentId = CommonFunctionUtils.getAgentId(context);

			double wechatPayCount = this.params.getPrice();
			if (Constants.ZHEKOU < 10.0) {
				if (Constants.YSDKPRICE != 0) {
					wechatPayCount = Constants.YSDKPRICE;
				} else {
					wechatPayCount = new BigDecimal(wechatPayCount).multiply(
							new BigDecimal(Constants.ZHEKOU).movePointLeft(1)).doubleValue();
				}
			}
			// This local array shadows the params field and has the same five-field layout as the
			// array at the other button.
			String[] params = new String[]{serverId, String.valueOf(wechatPayCount), userName, agentId, des};
			mAsyncTask.execute(params);
		}

	}

	private void dialog(Activity ctx, String msg) {
		Ztdialogfragment grdialogfragment = new Ztdialogfragment(msg);
		grdialogfragment.show(ctx.getFragmentManager(), "");
	}

	// js通信接口
	public class JavascriptInterfaces {
		private Context context;

		public JavascriptInterfaces(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void openImage(String img) {
		}

	}

	/**
	 * 
	 * @Description : 大图展示
	 */
	private void openImage() {
		// Attaches an onclick to the first anchor on the page that calls openImage on the object
		// registered as "imagelistner", passing the element's src.
		mWeb_Recharge.loadUrl("javascript:(function(){" +
				"var objs = document.getElementsByTagName(\"a\");" +
				"objs[0].onclick=function(){" +
				"window.imagelistner.openImage(this.src);  }" +
				"})()");
	}

	/**
	 * 
	 * @Description : Web相应关键字
	 */
	private class SampleWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// 判断微信关键字
			if (url.startsWith("weixin:")) {
				// 关闭WEBview
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				isOpenWX = true;
				closeLayout();
			} else {
				Log.i("belnemex", "wx times :" + mCnt);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.i("belnemex", "url : " + url);
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("belnemex", "url : " + url);
			// Returns true for weixin: URLs so the WebView does not try to load a scheme it cannot
			// handle; other URLs get the default behaviour.
			boolean value = true;
			// 判断微信关键字
			if (url.startsWith("weixin:")) {
				// 关闭WEBview
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				isOpenWX = true;
				closeLayout();
			} else {
				Log.i("belnemex", "wx times :" + mCnt);
				value = super.shouldOverrideUrlLoading(view, url);
			}
			return value;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so the page does not continue.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Re-enables JavaScript before openImage injects its script; without JavaScript the
			// injection would have no effect.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			openImage();
		}
	}

	/**
	 * Destroys any recharge WebView, detaches this view from the Activity's content frame, and
	 * cancels the progress dialog. It then sets IS_BACKGROUND_PAYING to 1 and stores the order id
	 * in ZtAPI.
	 */
	public void closeLayout() {
		if (mWeb_Recharge != null) {
			mWeb_Recharge.removeAllViews();
			mWeb_Recharge.destroy();
			mWeb_Recharge = null;
		}

		// Requires the context to be an Activity whose android.R.id.content frame holds this
		// panel.
		FrameLayout contentLayout = (FrameLayout) ((Activity) context).findViewById(android.R.id.content);
		contentLayout.removeView(PayLayout.this);
		CommonFunctionUtils.cancelDialog(mProgressdialog);
		ZtAPI.IS_BACKGROUND_PAYING = 1;
		ZtAPI.orderId = params.getOrderID();
	}

	private class GetPrepayIdTask extends AsyncTask<Void, Void, RechargeWebJavaBean> {

		private String[] strParmas;

		public GetPrepayIdTask(String[] strParmas) {
			super();
			this.strParmas = strParmas;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(RechargeWebJavaBean result) {

			Log.i("belnemex", "result : " + result);
			// These are the same failure criteria as the other payment path. A null result also
			// covers an exception thrown in doInBackground.
			if (result == null || result.getMsg() == null || result.getOrderid() == null || "".equals(result.getPay_url())
					|| result.getRet() == 0) {
				Toast.makeText(context, "提交数据失败，请重新下单", Toast.LENGTH_SHORT).show();
				closeLayout();
				Log.i("belnemex", "wx params null , return");
				return;
			} else {
				// A non-empty deep_pay_url is opened directly through ACTION_VIEW. Only when it is
				// empty is pay_url loaded in a WebView, whose client watches for weixin:
				// redirects.
				if (!TextUtils.isEmpty(result.getDeep_pay_url())) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getDeep_pay_url())));
					isOpenWX = true;
					closeLayout();
				} else {
					mWeb_Recharge = new WebView(context);
					mWeb_Recharge.getSettings().setJavaScriptEnabled(true);
					mWeb_Recharge.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					mWeb_Recharge.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
					mWeb_Recharge.getSettings().setDomStorageEnabled(true);
					mWeb_Recharge.loadUrl(result.getPay_url());
					// Registers the bridge object under "imagelistner", the name the script in
					// openImage calls into.
					mWeb_Recharge.addJavascriptInterface(new JavascriptInterfaces(context), "imagelistner");
					mWeb_Recharge.setWebViewClient(new SampleWebViewClient());
					super.onPostExecute(result);
				}

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected RechargeWebJavaBean doInBackground(Void... params) {
			String appId = ZtBaseInfo.gAppId;
			String appKey = ZtBaseInfo.gAppKey;
			RechargeWebJavaBean order = null;
			PayService mPayService = new PayService();
			try {
				// Any exception is logged and swallowed, so order stays null and onPostExecute
				// takes its failure branch.
				order = mPayService.wechatUpload(appId, appKey, strParmas[0], strParmas[1], strParmas[2], strParmas[3], strParmas[4],CommonFunctionUtils.getSiteId(context));
			} catch (Exception e) {
				Log.e("belnemex", "getAlipayId exc:" + e.toString());
				e.printStackTrace();
			}
			return order;
		}

	}
}
