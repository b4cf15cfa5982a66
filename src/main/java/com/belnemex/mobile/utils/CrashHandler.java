package com.belnemex.mobile.utils;

import android.content.Context;

import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.log.Log;
import com.belnemex.sdk.net.service.SystemService;
import com.belnemex.statistics.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception to the server (SystemService.updateCrash), then hands it on to
 * the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler mInstance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own previous one.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        final String errorInfo = writer.toString();
        final Context context = mContext;
        // The report runs on its own thread (the crash may be on the UI thread, where Android
        // allows no network) and is waited for before the previous handler ends the process.
        Thread reporter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SystemService.getInstance().updateCrash(Util.getIntFromMateData(context, "BELNEMEX_GAME_ID") + "",
                            errorInfo, CommonFunctionUtils.getAgentId(context), CommonFunctionUtils.getSiteId(context));
                } catch (Exception e) {
                    Log.e("belnemex", "updateCrash failed: " + e);
                }
            }
        });
        reporter.start();
        try {
            reporter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
