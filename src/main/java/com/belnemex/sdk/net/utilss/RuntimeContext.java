package com.belnemex.sdk.net.utilss;

import android.util.Log;

public class RuntimeContext {
    public static void writeDebugMsg(String tag, String msg) {
        // The message goes to logcat at debug level under the given tag.
        Log.d(tag, msg);
    }
}
