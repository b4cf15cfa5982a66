package com.belnemex.mobile.floatView.onlistener;

/**
 * Touch handling of the float view. Nothing in the SDK shows a float view, so there is no hint
 * to show or hide.
 */
public class ZtFloatViewOntouch {
    private static ZtFloatViewOntouch mInstance;

    public static synchronized ZtFloatViewOntouch getInstance() {
        if (mInstance == null) {
            mInstance = new ZtFloatViewOntouch();
        }
        return mInstance;
    }

    /** Shows or hides the float view's hint; there is no float view. */
    public void isFloatHint(boolean show, int code) {
    }
}
