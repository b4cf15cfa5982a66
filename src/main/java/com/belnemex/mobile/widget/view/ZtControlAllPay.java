package com.belnemex.mobile.widget.view;

import android.content.Context;

import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.sdk.net.model.RechargeWebJavaBean;
import com.belnemex.sdk.net.service.PayService;

/**
 * 支付宝下单：向服务器提交订单，取回支付网页地址。须在后台线程调用。
 */
public class ZtControlAllPay {

	private Context mContext;

	public ZtControlAllPay(Context context) {
		mContext = context;
	}

	/**
	 * @return 服务器返回的下单结果，失败时为 null
	 */
	public RechargeWebJavaBean getAlipayId(String serverId, String amount, String userName, String orderId) {
		try {
			return PayService.getInstance().alipayUpload(ZtBaseInfo.gAppId, ZtBaseInfo.gAppKey, serverId, amount,
					userName, CommonFunctionUtils.getAgentId(mContext), CommonFunctionUtils.getSiteId(mContext), orderId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
