package com.belnemex.sdk.net.model;

/**
 * 网页支付下单的返回
 */
public class RechargeWebJavaBean {
    /**
     * ret stays 0 when the key is absent, and the payment callers treat ret 0 as failure.
     */
    private int ret;
    private String msg;
    private String orderid;
    private String pay_url;
    private String deep_pay_url;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPay_url() {
        return pay_url;
    }

    public String getDeep_pay_url() {
        return deep_pay_url;
    }
}
