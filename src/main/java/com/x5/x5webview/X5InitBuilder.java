package com.x5.x5webview;

import android.app.Activity;

/**
 * X5Init 的参数：显示初始化loading的Activity
 */
public class X5InitBuilder {

    /**
     * Package-private, with no getter. Null until setActivity is called.
     */
    Activity mActivity;

    public X5InitBuilder setActivity(Activity activity) {
        mActivity = activity;
        return this;
    }
}
