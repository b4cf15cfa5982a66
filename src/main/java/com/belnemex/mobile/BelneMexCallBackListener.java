package com.belnemex.mobile;

/**
 * Listener types of the own-platform SDK, and the login-process listener that the login dialog
 * tells when a player has logged in.
 */
public class BelneMexCallBackListener {

    /** Told by the login dialog (ZtLoginControl) with code 0 once a player has logged in. */
    public static OnLoginProcessListener mOnLoginProcessListener;

    public interface OnCallbackListener {
        void callback(int value);
    }

    public interface OnExitPlatformListener {
    }

    public interface OnLoginProcessListener {
        /**
         * The login dialog calls finishLoginProcess(0) only after ret 1; assigning the static
         * field again replaces the listener.
         */
        void finishLoginProcess(int code);

        void finishLogoutProcess(int code);
    }
}
