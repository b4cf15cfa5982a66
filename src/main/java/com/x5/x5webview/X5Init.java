package com.x5.x5webview;

import android.app.Activity;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

/**
 * X5内核初始化时显示load动画，并用20秒超时计时器兜底：超时仍未初始化完成则回调失败并取消dialog，
 * 反之由初始化回调通知成功或失败后取消dialog。
 */

public class X5Init {

    private Activity mActivity;
    private boolean isInited;
    private String dialogMsg;
    private boolean isShowDialog;

    public X5Init(X5InitBuilder builder){
        this.mActivity = builder.mActivity;
    }
    /**
     * hasCallbacked makes onX5CoreInstalled fire at most once. It fires only if onDownloadFinish
     * came before onInstallFinish. If the install finishes first, the flag is still set, so no
     * later call can report.
     */
    private void setX5coreDownloadlistener(final X5InitListener callback){
        TbsListener tbsListener = new TbsListener() {
            private boolean isInstallFinish = false;
            private int downLoadProgress = 0;
            boolean hasCallbacked = false;
            public void onDownloadFinish(int i) {
                Log.i("wanzi","X5 core download onDownloadFinish i = " + i);
                downLoadProgress = 100;
            }
            public void onInstallFinish(int i) {
                Log.i("wanzi","X5 core download onInstallFinish");
                isInstallFinish = true;
                if(!hasCallbacked){
                    hasCallbacked = true;
                    if(isInstallFinish && downLoadProgress == 100){
                        callback.onX5CoreInstalled();
                    }
                }

            }
            // Progress is only logged here; it never triggers the install callback.
            public void onDownloadProgress(int i) {
                Log.i("wanzi","X5 core download onDownloadProgress is " + i);
                if(!hasCallbacked){
                    if(isInstallFinish && downLoadProgress == 100){
                    }
                }

            }
        };
        QbSdk.setTbsListener(tbsListener);
    }


    /**
     * Shows the loading dialog, starts a 20-second timeout, registers the download listener and
     * then starts X5 initialisation. Whichever of the timeout or onViewInitFinished runs first
     * sets isInited and reports; the later one does nothing. mActivity must not be null, because
     * it is dereferenced when initialisation starts. callback may be null.
     */
    public void init(final X5InitListener callback){
        if(mActivity != null){
            LoadingDialog.showDialogForLoading(mActivity,"正在初始化X5...",false);
        }
        TimerUtil timerUtil = new TimerUtil();
        timerUtil.startTimer(new Runnable() {
            @Override
            public void run() {
                // The timeout counts as failure only if the init callback has not already
                // reported.
                if(!isInited){
                    isInited = true;
                    //初始化超时
                    if(callback != null){
                        Log.i("belnemex","X5初始化失败,调用原生webview");
                        callback.onInitFail();

                    }
                    LoadingDialog.cancelDialogForLoading();
                }
            }
        },20000);

        // Lets the core download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        setX5coreDownloadlistener(callback);
        Log.i("belnemex", "isInited is " + isInited);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean isX5) {
                    Log.i("belnemex", " onViewInitFinished is " + isX5 + "  x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核");
                    // A late result after the 20-second timeout is dropped, so the listener gets
                    // exactly one success or failure.
                    if(!isInited){
                        isInited = true;
                        if(isX5){
                            if(callback != null){
                                Log.i("belnemex","x5內核初始化成功");
                                callback.onInitSuccess();
                            }
                        }else{
                            if(callback != null){
                                Log.i("wanzi","x5內核初始化不成功, x5内部自动切换到原生webview");
                                callback.onInitFail();
                            }
                        }

                        // The dialog is closed on both outcomes, but only by whichever path
                        // reports first.
                        LoadingDialog.cancelDialogForLoading();
                    }
                }
                public void onCoreInitFinished() {
                    Log.i("wanzi", "X5 QbSdk onCoreInitFinished");
                }
            };
            //x5內核初始化接口
        QbSdk.initX5Environment(mActivity.getApplicationContext(), cb);
    }














}
