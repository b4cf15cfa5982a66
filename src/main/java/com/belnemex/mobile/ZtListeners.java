package com.belnemex.mobile;

/**
 * Listener types of the SDK's pay and personal-center screens.
 */
public class ZtListeners {

    public interface OnClickKindChooseListener {
        void onClickKindChooseListener();
    }

    public interface OnLogoutFinishListener {
    }
}
