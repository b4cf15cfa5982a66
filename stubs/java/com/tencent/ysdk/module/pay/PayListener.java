// Stand-in for Tencent YSDK's billing result listener.
package com.tencent.ysdk.module.pay;

public interface PayListener {

    void OnPayNotify(PayRet ret);
}
