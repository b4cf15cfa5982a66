package com.belnemex.mobile.floatView;

/**
 * The SDK's float view. Nothing in the SDK shows one, so there is nothing to remove.
 */
public class ZtFloatView {
    private static ZtFloatView mInstance;

    public static synchronized ZtFloatView getInstance() {
        if (mInstance == null) {
            mInstance = new ZtFloatView();
        }
        return mInstance;
    }

    /** Removes the float view; none is ever shown. */
    public void onDestroyFloatView() {
    }
}
