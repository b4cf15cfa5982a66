package com.x5.x5webview;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时任务：在主线程上延时执行，与X5初始化回调在同一线程，二者谁先到谁生效
 */
public class TimerUtil {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs task on the main thread after delayMillis. Nothing here cancels it.
     */
    public void startTimer(Runnable task, long delayMillis) {
        mHandler.postDelayed(task, delayMillis);
    }
}
