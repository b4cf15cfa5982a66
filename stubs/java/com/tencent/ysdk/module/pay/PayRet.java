// Stand-in for Tencent YSDK's billing result: ret 0 = the call completed and payState says how
// (0 paid, 1 cancelled, 2 failed); otherwise flag says why it did not complete.
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int payState;
    public int realSaveNum;

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", payState=" + payState
                + ", realSaveNum=" + realSaveNum + "}";
    }
}
