/*
 * Hosts the game page in an H5Webview and runs the login flow through ZtAPI. onCreate builds the
 * web view, lays a splash image over the content and settles runtime permissions, which decides
 * when initSDK registers its callbacks. After a successful init, login starts one second later,
 * the splash is removed and a tappable background that retries login appears. A successful login
 * loads the login_skip page once per session, as guarded by isLogout, and logout code -82 resets
 * that state and asks for login again. Each lifecycle callback is forwarded to the matching ZtAPI
 * method, and the back key goes to ztExit.
 */
package com.belnemex.h5game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.x5.x5webview.H5Webview;
import com.x5.x5webview.WebViewLoadProcess;
import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.game.sdk.utils.ZTHttpUtils;
import com.belnemex.game.sdk.verify.ZTToken;
import com.belnemex.mobile.ZtAPI;
import com.belnemex.statistics.entity.Constants;
import com.belnemex.statistics.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * 当前帐号是否在游戏中注销账号，重新登录
     */
    private boolean isLogout = true;

    /**
     * 是否暂停
     */
    private boolean isStop = false;


    /**
     * Created only when the activity is the task root. It is made visible when a page finishes
     * loading and hidden on logout.
     */
    private H5Webview webView;
    private FrameLayout rootView;

    /**
     * The layout view shown after init and after logout and hidden on a successful login. Tapping
     * it calls login again.
     */
    private View background;
    /**
     * Laid over android.R.id.content in onCreate and removed one second after a successful SDK
     * init.
     */
    private ImageView splashIv;

    /**
     * All login, logout and exit results arrive through this callback object, so the session state
     * of the activity changes only here and in onClick.
     */
    private void initSDK() {
        ZtAPI.getInstance().ztInitSDK(MainActivity.this, new ZtConnectSDK.ZtSDKCallBack() {
            @Override
            public void onInitResult(int i) {
                // Only code 0 counts as success. On any other code the failure is only logged, the
                // splash stays and no login is started.
                if (i == 0) {

                    // 初始化 SDK
                    Log.i("belnemex", "init success");
                    // The one-second delay keeps the splash visible before the first login. This
                    // listener replaces any earlier click listener on background and calls ztLogin
                    // without the isLogout and double-click checks in onClick.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ZtAPI.getInstance().ztLogin(MainActivity.this);
                            ((FrameLayout) findViewById(android.R.id.content)).removeView(splashIv);
                            background.setVisibility(View.VISIBLE);
                            background.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ZtAPI.getInstance().ztLogin(MainActivity.this);
                                }
                            });
                        }
                    }, 1000);

                } else {
                    // 初始化 SDK 失败
                    Log.i("belnemex", "init fail");
                }

            }

            @Override
            public void onLoginResult(ZTToken tokenInfo) {
                // 成功获得用户信息
                Log.i("belnemex", "get token success,  tokenInfo : " + tokenInfo);
                // An unsuccessful token is ignored, so background stays visible and the user can
                // tap to retry.
                if (tokenInfo.isSuc()) {
                    Log.i("belnemex", "Token:" + tokenInfo.getToken());
                    Log.i("belnemex", "userid : " + tokenInfo.getUserID());
                    background.setVisibility(View.GONE);

                    // isLogout makes the game page load only on the first successful login after
                    // start or logout. Later successes only hide background. Example: userID 42,
                    // username abc, app ID 1001 and token t give
                    // /h5/login_skip.php?uid=42&uname=abc&appid=1001&sessionid=t&logotype=1. The
                    // values are not URL-encoded.
                    if (isLogout) {
                        webView.loadUrl("https://" + Constants.BASE_WWW_HOST +
                                "/h5/login_skip.php?uid=" + tokenInfo.getUserID() +
                                "&uname=" + tokenInfo.getUsername() +
                                "&appid=" + ZTHttpUtils.getIntFromMateData(MainActivity.this, "BELNEMEX_GAME_ID") +
                                "&sessionid=" + tokenInfo.getToken() +
                                "&logotype=1");
                        Log.i("url", "https://" + Constants.BASE_WWW_HOST +
                                "/h5/login_skip.php?uid=" + tokenInfo.getUserID() +
                                "&uname=" + tokenInfo.getUsername() +
                                "&appid=" + ZTHttpUtils.getIntFromMateData(MainActivity.this, "BELNEMEX_GAME_ID") +
                                "&sessionid=" + tokenInfo.getToken() +
                                "&logotype=1");
                        isLogout = false;

                    }
                }
            }

            @Override
            public void onLogoutResult(int i) {
                Log.i("belnemex", "logout success");
                // Only -82 is handled as a completed logout, and other codes are only logged. The
                // page is blanked and hidden, isLogout is reset so the next login loads the page
                // again, and login is requested after 100 ms.
                if (i == -82) {
                    //退出游戏成功
                    isLogout = true;
                    background.setVisibility(View.VISIBLE);
                    webView.loadBlank();
                    webView.setVisibility(View.GONE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ZtAPI.getInstance().ztLogin(MainActivity.this);
                        }
                    }, 100);
                }
            }

            @Override
            public void onExit() {


                // Uses the activity stored in ZTSDK during onCreate. The positive button finishes
                // the activity and ends the process with System.exit(0), while the negative button
                // only closes the dialog.
                AlertDialog.Builder customizeDialog = new AlertDialog.Builder(ZTSDK.getInstance().getContext(), android.R.style.Theme_Material_Light_Dialog);
                TextView view = new TextView(ZTSDK.getInstance().getContext());
                view.setPadding(30, 20, 30, 20);
                view.setTextColor(Color.BLACK);
                view.setText(
                        "主人，现在还早，要不要再玩一会？？"
                );
                customizeDialog.setTitle("退出确认");
                customizeDialog.setView(view);
                customizeDialog.setPositiveButton("一会再玩", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                });
                customizeDialog.setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                customizeDialog.show();

            }

        }, false);
    }

    /**
     * Only starts the SDK, because the web view itself is already built in onCreate.
     */
    private void initWebView() {
        // 初始化 SDK
        initSDK();
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. A null context, manager or
     * network array gives false.
     */
    private boolean isNetworkAvailable(Context activity) {
        if (activity != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }


    /**
     * Requests only the permissions not yet granted, under request code 1. If none are missing,
     * nothing is requested and onRequestPermissionsResult is never called.
     */
    private void requestRunTimePermission(String[] permissions) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }

    //***********************SDK 整合需要调用的生命周期函数*************************//
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * SDK 整合需要调用的函数： onActivityResult
         */
        ZtAPI.getInstance().ztOnActivityResult(requestCode, resultCode, data);

    }

    /**
     * onKeyDown also sends the back key to ztExit.
     */
    @Override
    public void onBackPressed() {
        // 不调用 super：退出确认框的"一会再玩"才结束游戏

        /**
         * SDK 整合需要调用的函数： onBackPressed
         */
        ZtAPI.getInstance().ztExit(MainActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /**
         * SDK 整合需要调用的函数： onConfigurationChanged
         */
        ZtAPI.getInstance().ztOnConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_zt_home);
        // A second instance that is not the task root finishes here and skips all setup, so
        // webView, background and splashIv stay null in it.
        if (!isTaskRoot()) {
            // 不是任务栈根活动时直接结束
            finish();
        } else {
            ZtAPI.getInstance().ztSetScreenOrientation(ZtAPI.SCREEN_ORIENTATION_LANDSCAPE);
            // Must come before any dialog here, in onExit or in ZTVerify, because they get their
            // context from ZTSDK.
            ZTSDK.getInstance().setContext(MainActivity.this);
            rootView = (FrameLayout) findViewById(R.id.rootView);
            webView = new H5Webview(this);
            // The web view becomes visible only once a page has finished loading.
            webView.setCallback(new WebViewLoadProcess() {
                @Override
                public void onLoadFinish() {
                    Log.i("wanzi", "onLoadFinish");
                    webView.setVisibility(View.VISIBLE);
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            webView.setLayoutParams(lp);
            rootView.addView(webView);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // setBackgroundResource replaces the transparent color set just above, so the drawable
            // is the background that shows.
            webView.setBackgroundResource(R.drawable.zt_demo_u16_original);


            background = findViewById(R.id.background);

            // Added to android.R.id.content, so it covers the layout's rootView until initSDK's
            // delayed task removes it.
            splashIv = new ImageView(this);
            splashIv.setImageResource(R.drawable.demo_splash);
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            splashIv.setLayoutParams(lp1);
            splashIv.setScaleType(ImageView.ScaleType.FIT_XY);
            ((FrameLayout) findViewById(android.R.id.content)).addView(splashIv);

            /**
             * SDK 整合需要调用的函数： printVersion
             */
            ZtAPI.getInstance().ztPrintVersion();

            // The SDK starts at once before Android M, when READ_PHONE_STATE is already granted,
            // or on Android Q and later. On M through P without it, three permissions are
            // requested and init waits for onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        initWebView();
                    } else {
                        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            requestRunTimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});
                        }
                    }
                } else {
                    initWebView();
                }
            } else {
                initWebView();
            }

            ZtAPI.getInstance().ztOnCreate(savedInstanceState);

            // The Wi-Fi prompt is only an offer. SDK init has already started or is waiting on
            // permissions, whatever the user answers.
            if (!isNetworkAvailable(MainActivity.this)) {
                AlertDialog.Builder customizeDialog = new AlertDialog.Builder(ZTSDK.getInstance().getContext(), android.R.style.Theme_Material_Light_Dialog);
                TextView view = new TextView(ZTSDK.getInstance().getContext());
                view.setPadding(30, 20, 30, 20);
                view.setTextColor(Color.BLACK);
                view.setText(
                        "检测到手机无网络，是否需要打开WIFI设置页面？"
                );
                customizeDialog.setTitle("网络异常");
                customizeDialog.setView(view);
                customizeDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();

                        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");

                        MainActivity.this.startActivity(intent);

                    }
                });
                customizeDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                customizeDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        Log.e("belnemex", "onDestroy");

        /**
         * SDK 整合需要调用的函数： onDestroy
         */
        ZtAPI.getInstance().ztOnDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ZtAPI.getInstance().ztExit(MainActivity.this);
        }
        // Returns false for every key without calling super, so no key is reported as handled. The
        // back key also calls ztExit first.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /**
         * SDK 整合需要调用的函数： onNewIntent
         */
        ZtAPI.getInstance().ztOnNewIntent(intent);
        // Set when a new intent arrives and cleared in the next onResume.
        isStop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();


        /**
         * SDK 整合需要调用的函数： onPause
         */
        ZtAPI.getInstance().ztOnPause();
        Log.e("h5_app", "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    List<String> grantedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            String permission = permissions[i];
                            deniedPermissions.add(permission);

                        } else {
                            String permission = permissions[i];
                            grantedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                    }
                }
                // Starts the SDK whether the permissions were granted or denied, and also when
                // grantResults is empty because the request was cancelled.
                initWebView();
                break;
            default:
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();


        /**
         * SDK 整合需要调用的函数： onRestart
         */
        ZtAPI.getInstance().ztOnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * SDK 整合需要调用的函数： onResume
         */
        ZtAPI.getInstance().ztOnResume();
        // webView is null only in an instance that finished early in onCreate.
        if (webView != null) {
            webView.onResume();
        }

        // 从新 Intent 返回后重置暂停标记
        if (background.getVisibility() == View.VISIBLE && isLogout && isStop) {
            isStop = false;
        } else if (isStop) {
            isStop = false;
        }

        Log.e("h5_app", "onResume");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /**
         * SDK 整合需要调用的函数： onSaveInstanceState
         */
        ZtAPI.getInstance().ztOnSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        /**
         * SDK 整合需要调用的函数： onStart
         */
        ZtAPI.getInstance().ztOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        /**
         * SDK 整合需要调用的函数： onStop
         */
        Log.e("belnemex", "onStop");
        ZtAPI.getInstance().ztOnStop();
        // The web view is paused on stop, not on pause, and is resumed in every onResume.
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.background:
                // When Util.isdoubleclick(1) returns true the tap is ignored. Otherwise login is
                // requested only while isLogout is true.
                if (Util.isdoubleclick(1)) {
                    //规定的点击时间间隔
                } else {
                    if (isLogout) {
                        ZtAPI.getInstance().ztLogin(MainActivity.this);
                    }
                }
                break;
            default:
                break;
        }
    }
}
