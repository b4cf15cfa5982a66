package com.belnemex.mobile.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.mobile.activity.YSDKPayLayout;
import com.belnemex.mobile.activity.ZtWebReActivity;
import com.belnemex.mobile.alipay.ZtPayType;
import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.custom.CustProgressDialog;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.mobile.utils.Constants;
import com.belnemex.mobile.widget.ZtTransferInfo;
import com.belnemex.sdk.net.model.RechargeWebJavaBean;
import com.belnemex.sdk.net.service.PayService;

import java.math.BigDecimal;

/**
 * 支付金额页：显示订单金额，按选中的支付方式（微信/支付宝/网银）下单并打开支付页面
 */
public class ZtInnerChooseMoneyFragment extends Fragment implements View.OnClickListener {

	private YSDKPayLayout mPayLayout;
	/** productCount(价格x100)、payDescription(订单号)、payServerId、KEY_PRICE_NUM */
	private ZtTransferInfo mInfo;
	private ZtPayType mPayType = ZtPayType.wechat;
	private TextView mKindText;
	private Dialog mProgressdialog = null;

	/**
	 * When the system recreates the fragment it uses the no-arg constructor, so these two stay
	 * null then. onCreateView checks mInfo for that case.
	 */
	public ZtInnerChooseMoneyFragment(YSDKPayLayout layout, ZtTransferInfo info) {
		mPayLayout = layout;
		mInfo = info;
	}

	/**
	 * 系统重建 fragment 时用（配置变化、进程恢复）；原支付页面已随旧 activity 关闭，不显示内容
	 */
	public ZtInnerChooseMoneyFragment() {
	}

	/**
	 * 设置支付方式，可在页面生成之前调用
	 */
	public void setPageType(ZtPayType type) {
		// The type is stored even before the view exists, and onCreateView applies it to
		// mKindText. Any type other than zhifubao or wechat is shown as bank payment.
		mPayType = type;
		if (mKindText != null) {
			mKindText.setText("支付方式：" + (type == ZtPayType.zhifubao ? "支付宝支付"
					: type == ZtPayType.wechat ? "微信支付" : "网银支付"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning null shows no view for a recreated fragment.
		if (mInfo == null) {
			return null;
		}
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 20, 30, 20);
		TextView money = new TextView(getActivity());
		money.setText("支付金额：" + getPayMoney() + "元");
		layout.addView(money);
		TextView coin = new TextView(getActivity());
		coin.setText("获得游戏币：" + mInfo.getElement("KEY_PRICE_NUM"));
		layout.addView(coin);
		mKindText = new TextView(getActivity());
		layout.addView(mKindText);
		setPageType(mPayType);
		Button pay = new Button(getActivity());
		pay.setText("立即支付");
		pay.setOnClickListener(this);
		layout.addView(pay);
		return layout;
	}

	/**
	 * 实际支付金额（元）：有折扣(ZHEKOU < 10)时为 YSDKPRICE，YSDKPRICE 为 0 时为 价格 x 折扣 / 10
	 */
	private String getPayMoney() {
		// productCount is in cents: 1000 gives 10.0. With ZHEKOU 8.0 and YSDKPRICE 0, the price is
		// 10.0 x 8.0 / 10 = 8.0. ZHEKOU of 10 or more means full price. The divide by 10 never
		// throws, because the exact decimal of a double always terminates. The result is the
		// double's string form, e.g. "8.0", and this same string is the amount sent to the server.
		double price = (Integer) mInfo.getElement("productCount") / 100.0;
		if (Constants.ZHEKOU < 10.0) {
			if (Constants.YSDKPRICE != 0) {
				price = Constants.YSDKPRICE;
			} else {
				price = new BigDecimal(price).multiply(
						new BigDecimal(Constants.ZHEKOU).divide(new BigDecimal(10))).doubleValue();
			}
		}
		return String.valueOf(price);
	}

	@Override
	public void onClick(View v) {
		final Activity activity = getActivity();
		// The type is copied before the task starts, so a later setPageType cannot change the
		// method of an order already in flight.
		final ZtPayType type = mPayType;
		// serverId, amount, userName, agentId, orderId, siteId
		final String[] params = new String[]{(String) mInfo.getElement("payServerId"), getPayMoney(),
				ZTSDK.getInstance().getUToken().getUsername(), CommonFunctionUtils.getAgentId(activity),
				(String) mInfo.getElement("payDescription"), CommonFunctionUtils.getSiteId(activity)};
		mProgressdialog = new CustProgressDialog(activity, BelnemexR.style.zt_LoginDialog, "加载中...");
		mProgressdialog.show();
		new AsyncTask<Void, Integer, RechargeWebJavaBean>() {

			@Override
			protected RechargeWebJavaBean doInBackground(Void... arg0) {
				if (type == ZtPayType.zhifubao) {
					// The zhifubao call passes no agentId or siteId; ZtControlAllPay reads them
					// from the context itself.
					return new ZtControlAllPay(activity).getAlipayId(params[0], params[1], params[2], params[4]);
				}
				try {
					if (type == ZtPayType.wechat) {
						return PayService.getInstance().wechatUpload(ZtBaseInfo.gAppId, ZtBaseInfo.gAppKey,
								params[0], params[1], params[2], params[3], params[4], params[5]);
					}
					return PayService.getInstance().UpmpUpload(ZtBaseInfo.gAppId, ZtBaseInfo.gAppKey,
							params[0], params[1], params[2], params[3], params[4], params[5]);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(RechargeWebJavaBean result) {
				// This runs on the main thread, and the progress dialog closes on every outcome.
				CommonFunctionUtils.cancelDialog(mProgressdialog);
				// 与 PayLayout 相同：任一字段缺失、pay_url 为空或 ret 为 0 都算失败，关闭支付页面
				if (result == null || result.getMsg() == null || result.getOrderid() == null
						|| "".equals(result.getPay_url()) || result.getRet() == 0) {
					Toast.makeText(activity, "提交数据失败，请重新下单", Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(result.getDeep_pay_url())) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getDeep_pay_url())));
				} else {
					Intent i = new Intent(activity, ZtWebReActivity.class);
					// bg is "alipay" for zhifubao, otherwise the enum name, e.g. "wechat".
					i.putExtra("bg", type == ZtPayType.zhifubao ? "alipay" : type.name());
					i.putExtra("pay_url", result.getPay_url());
					activity.startActivity(i);
				}
				// The pay layout closes on success and on failure alike.
				mPayLayout.closeLayout();
			}
		}.execute();
	}
}
