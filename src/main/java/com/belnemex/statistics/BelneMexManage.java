package com.belnemex.statistics;

import android.content.Context;

import com.belnemex.statistics.util.Util;

/**
 * 统计入口
 */
public class BelneMexManage {
    private static BelneMexManage mInstance;

    public static synchronized BelneMexManage getInstance() {
        if (mInstance == null) {
            mInstance = new BelneMexManage();
        }
        return mInstance;
    }

    /**
     * 激活上报，在后台线程进行
     */
    public void activateGame(final Context context) {
        // Each call starts a new thread. Nothing here stops repeated calls, and no caller is told
        // the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Util.activate(context);
            }
        }).start();
    }
}
