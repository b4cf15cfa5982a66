package com.belnemex.game.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.utils.CrashHandler;
import com.belnemex.sdk.HostLookup;
import com.belnemex.statistics.entity.Constants;

public class ZTApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK hook runs before the crash handler is installed, so a crash inside it is not
        // captured by CrashHandler.
        ZTSDK.getInstance().onAppCreate(this);
        CrashHandler.getInstance().init(this);
        // This may be null when no running process matches. packageName.equals(null) is false, so
        // OAID setup is then skipped.
        String processName = getProcessName(this);
        String packageName = this.getPackageName();
        //可以判断当前进程是不是自己定义的进程
        if (packageName.equals(processName)) {
            //初始化sdk
            JLibrary.InitEntry(this);
            // The OAID is stored only when the device reports support; otherwise it is left unset.
            MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    if(isSupport){
                        ZTSDK.getInstance().setOAID(idSupplier.getOAID());
                    }
                }
            });
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ZTSDK.getInstance().onAppAttachBaseContext(this,base);
        // MultiDex is installed after super.attachBaseContext, so the base context is attached
        // before secondary dex files load.
        MultiDex.install(this);

        // The fallback runs on a background thread. Code that reads Constants.BASE_HOST before the
        // thread finishes sees the original values. It tries the first backup, then the second
        // only if the first also returns "UNKONW".
        new Thread(new Runnable() {
            @Override
            public void run() {
                //检测失败时依次切换到备用域名
                if(HostLookup.of("www.primary-host.example").address().equals("UNKONW")){
                    Constants.BASE_HOST = "backup-one.example";
                    Constants.BASE_WWW_HOST = "game.backup-one.example";
                    if(HostLookup.of(Constants.BASE_WWW_HOST).address().equals("UNKONW")){
                        Constants.BASE_HOST = "backup-two.example";
                        Constants.BASE_WWW_HOST = "api.backup-two.example";
                    }

                }
            }
        }).start();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("belnemex","application onConfigurationChanged");
        ZTSDK.getInstance().onAppConfigurationChanged(this,newConfig);
    }


    // 根据Pid得到进程名
    public static String getProcessName(Context cxt) {
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            // The last matching entry wins. The result is null when nothing matches or an
            // exception is thrown.
            for (ActivityManager.RunningAppProcessInfo procInfo : am.getRunningAppProcesses()) {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return processName;
    }




}
