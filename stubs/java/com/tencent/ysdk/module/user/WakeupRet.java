// Stand-in for Tencent YSDK's wake-up (launched by the QQ/WeChat app) result.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
}
