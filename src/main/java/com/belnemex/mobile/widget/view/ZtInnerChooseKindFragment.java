package com.belnemex.mobile.widget.view;

import android.app.Fragment;
import android.icu.text.DecimalFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.mobile.ZtListeners;
import com.belnemex.mobile.alipay.ZtPayType;
import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.utils.Constants;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.sdk.net.model.CoinInfo;

public class ZtInnerChooseKindFragment extends Fragment implements
		View.OnClickListener {

	private final String TAG = "ZtInnerChooseKindFragment";

	/** 支付方式选择(支付宝/微信/网银) */
	private TextView mAlipayButton, mWeChatButton, mUpmpButton, zt_weChat_zhekou_Button,zt_alipayzhekou_Button;
	/**
	 * Inflated once and reused on later onCreateView calls.
	 */
	private View mConvertView = null;

	/**
	 * Static, so the listener set through setOnClickKindChooseListener is shared by all
	 * instances. It must be set before any payment button is clicked.
	 */
	private static ZtListeners.OnClickKindChooseListener mListener; // 监听器

	private ZtPayType mPayType = ZtPayType.upmp;


	private ZtInnerChooseMoneyFragment moneyFragment;
	private final int mMaxPrice = 3000;
	/** CoinInfo 信息 **/
	public static CoinInfo mCoinInfo = null;

	/**
	 * The money fragment is told the pay type on every view build and on every click.
	 */
	public ZtInnerChooseKindFragment(ZtInnerChooseMoneyFragment fragment) {
		moneyFragment = fragment;
	}

	/**
	 * For the system, which re-creates fragments after a configuration change or a process
	 * restore; such a fragment's pay layout went with the old activity, so it shows nothing.
	 */
	public ZtInnerChooseKindFragment() {
	}

	/**
	 * 设置支付方式选择监听器
	 */
	public static void setOnClickKindChooseListener(ZtListeners.OnClickKindChooseListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		if (moneyFragment == null) {
			return null;
		}
		// The cached view is detached from its previous parent first, because a view that still
		// has a parent cannot be added to a new container.
		if (mConvertView == null) {
			mConvertView = inflater.inflate(
					BelnemexR.layout.zt_pay_fragement_kinds, null);
		}
		ViewGroup parent = (ViewGroup) mConvertView.getParent();
		if (parent != null) {
			parent.removeView(mConvertView);
		}
		initView();
		return mConvertView;
	}

	private void initView() {
		// Static and loaded from shared preferences only while still null, so later builds keep
		// the first loaded value.
		if (mCoinInfo == null) {
			mCoinInfo = ImageUtils.getCoinInfoFromSharePreferences(getActivity());
		}

		mAlipayButton = (TextView) mConvertView
				.findViewById(BelnemexR.id.zt_alipayButton);
		mWeChatButton = (TextView) mConvertView
				.findViewById(BelnemexR.id.zt_weChatButton);
		// These two ids are resolved by name at runtime from the host package rather than through
		// BelnemexR.
		zt_weChat_zhekou_Button = (TextView) mConvertView
				.findViewById(this.getResources().getIdentifier("zt_weChat_zhekou_Button", "id", this.getActivity().getPackageName()));
		zt_alipayzhekou_Button = (TextView) mConvertView
				.findViewById(this.getResources().getIdentifier("zt_alipayzhekou_Button", "id", this.getActivity().getPackageName()));

		mUpmpButton = (TextView) mConvertView
				.findViewById(BelnemexR.id.zt_upmpButton);
		mUpmpButton.setVisibility(View.GONE);

		mAlipayButton.setOnClickListener(this);
		mWeChatButton.setOnClickListener(this);
		mUpmpButton.setOnClickListener(this);

		// 判断是否显示网银
		int mPrice = ImageUtils.getIntKeyForValue(getActivity(),
				"belnemex_pay_price");

		// Above 3000 only the bank (upmp) button shows and the type is upmp. Otherwise WeChat is
		// preselected and the bank button stays hidden.
		if (mPrice > mMaxPrice) { // 价格超过 3000
			mUpmpButton.setSelected(true);
			mUpmpButton.setVisibility(View.VISIBLE);
			mAlipayButton.setVisibility(View.GONE);
			mWeChatButton.setVisibility(View.GONE);
			mPayType = ZtPayType.upmp;
		} else {
			mWeChatButton.setSelected(true);
			mAlipayButton.setVisibility(View.VISIBLE);
			mWeChatButton.setVisibility(View.VISIBLE);
			mPayType = ZtPayType.wechat;
		}
		moneyFragment.setPageType(mPayType);

		// A ZHEKOU value below 10 shows a discount label with one decimal. For example, 8.5 shows
		// "8.5折" and 8 shows "8.0折".
		if(Constants.ZHEKOU < 10){
			zt_weChat_zhekou_Button.setVisibility(View.VISIBLE);
			zt_alipayzhekou_Button.setVisibility(View.VISIBLE);
			DecimalFormat df = new DecimalFormat("#0.0");
			String result = df.format(Constants.ZHEKOU);
			zt_weChat_zhekou_Button.setText(result+"折");
			zt_alipayzhekou_Button.setText(result+"折");
		}
	}

	@Override
	public void onClick(View v) {
		// Without a coin info that has an exchange rate, a click changes neither the selection nor
		// the pay type, and the listener is not called.
		if (!checkRateInfo(mCoinInfo)) {// 检测rate
			Toast.makeText(getActivity(), "获取支付信息失败，请检查网络.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		setSelect(v);
		mListener.onClickKindChooseListener();
		if (v == mAlipayButton) { // 支付宝
			mPayType = ZtPayType.zhifubao;
		} else if (v == mWeChatButton) { // 微信
			mPayType = ZtPayType.wechat;
		} else if (v == mUpmpButton) { // 网银支付
			mPayType = ZtPayType.upmp;
		}
		moneyFragment.setPageType(mPayType);
	}

	/**
	 * Keeps exactly one payment button selected.
	 */
	private void setSelect(View v) {
		mAlipayButton.setSelected(false);
		mWeChatButton.setSelected(false);
		mUpmpButton.setSelected(false);
		v.setSelected(true);
	}

	/**
	 * 描述：检测mCoinInfo.不为空，并且ExchangeRate 不为空
	 * 
	 * @param mCoinInfo
	 *            网络获取的CoinInfo对象
	 */
	public boolean checkRateInfo(CoinInfo mCoinInfo) {
		if (mCoinInfo != null
				&& !TextUtils.isEmpty(mCoinInfo.getExchange_rate())) {
			return true;
		}
		return false;
	}

}
