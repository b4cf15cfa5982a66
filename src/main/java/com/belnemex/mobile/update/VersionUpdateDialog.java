/*
 * Update prompt shown as a dialog fragment. Its layout and view ids are looked up by name in the
 * host package at runtime. The arguments bundle supplies the tip text, the download path and a
 * flag that decides whether a close button appears. One button opens the download path in a
 * browser. The other downloads it through DownloadUtil, shows progress in the progress bar, strips
 * '$' from the saved file name and launches the package installer. The close button, when shown,
 * dismisses the dialog and starts SDK login.
 */
package com.belnemex.mobile.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.mobile.dialog.BaseDialogFragment;
import com.belnemex.mobile.log.Log;
import com.belnemex.statistics.util.Util;

import java.io.File;

public class VersionUpdateDialog extends BaseDialogFragment {
    public static String DOWNLOADTYPE = "downloadType";
    public static String CANCLE = "downloadCancle";
    public static final String VERSIONNAME = "versionName";
    public static final String UPDATETYPE = "UpdateType";//更新类型
    private TextView tanwan_tv_version_upgrade;
    private TextView tanwan_tv_confirm;
    private TextView tanwan_tv_cancel;
    public static final String UPDATETIP = "UpdateTip";//更新提示
    public static final String DOWNLOADPATH = "downloadPath";//下载地址
    private ProgressBar progressbar;
    private ImageView belnemex_dialog_canlce;

    @Override
    public int getLayoutId() {
        // getIdentifier returns 0 when no resource of that name and type exists in the host
        // package, so the named layout must be present there.
        return getResources().getIdentifier("zt_view_versionundate", "layout", getActivity().getPackageName());
    }

    @Override
    public void initView(View view) {
        // Back presses and outside taps no longer dismiss the dialog. The only dismiss path in
        // this class is the close button.
        setCancelable(false);
        tanwan_tv_version_upgrade = (TextView) view.findViewById(getResources().getIdentifier("tanwan_tv_version_upgrade", "id", getActivity().getPackageName()));
        progressbar = view.findViewById(getResources().getIdentifier("progressbar", "id", getActivity().getPackageName()));
        // Needs an arguments bundle set before the fragment is shown; every getArguments call here
        // depends on it.
        tanwan_tv_version_upgrade.setText(getArguments().getString(UPDATETIP));
        //tanwan_tv_confirm按钮
        tanwan_tv_confirm = (TextView) view.findViewById(getResources().getIdentifier("tanwan_tv_confirm", "id", getActivity().getPackageName()));
        tanwan_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser();
            }
        });

        //tanwan_tv_cancel按钮
        tanwan_tv_cancel = view.findViewById(getResources().getIdentifier("tanwan_tv_cancel", "id", getActivity().getPackageName()));
        tanwan_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second download while one runs. onDownloadFailed re-enables it, and on
                // success the new click listener makes the view clickable again.
                tanwan_tv_cancel.setClickable(false);
                startDownLoad();
            }
        });

        // Defaults to false when the key is absent, which hides the close button.
        if(getArguments().getBoolean(CANCLE,false)){
            //belnemex_dialog_canlce
            belnemex_dialog_canlce = view.findViewById(getResources().getIdentifier("belnemex_dialog_canlce", "id", getActivity().getPackageName()));
            belnemex_dialog_canlce.setVisibility(View.VISIBLE) ;
            belnemex_dialog_canlce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    // Dismissing the prompt sends the user on to login with the SDK's context.
                    ZtConnectSDK.getInstance().sdkLogin(ZTSDK.getInstance().getContext());
                }
            });
        }else {
            //belnemex_dialog_canlce
            belnemex_dialog_canlce = view.findViewById(getResources().getIdentifier("belnemex_dialog_canlce", "id", getActivity().getPackageName()));
            belnemex_dialog_canlce.setVisibility(View.GONE);
            belnemex_dialog_canlce.setOnClickListener(null);
        }

    }



    /**
     * 打开浏览内下载
     */
    private void openBrowser() {
        try {
            String downloadpath = getArguments().getString(DOWNLOADPATH);
            Log.e("belnemex", downloadpath);
            // A null or empty path does nothing. Any exception, such as no app handling the URI,
            // is only printed.
            if( ! TextUtils.isEmpty(downloadpath)) {
                Uri uri = Uri.parse(downloadpath);
                Log.e("belnemex", uri.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                ZTSDK.getInstance().getContext().startActivity(intent);
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
    }
    /**
     * 开始下载
     */
    private void startDownLoad() {
        // Each callback posts its UI work with runOnUiThread and skips that work when the fragment
        // is detached and getActivity() is null.
        DownloadUtil.get().download(getArguments().getString(DOWNLOADPATH), "download", new DownloadUtil.OnDownloadListener() {

            @Override
            public void onDownloadSuccess(final String filePath ) {
                final File file = new File(filePath);
                // Every '$' is removed from the saved name, so "/dl/game$1.apk" becomes
                // "/dl/game1.apk". The install path is stripped the same way because file still
                // holds the old name.
                file.renameTo(new File(filePath.replace("$","")));
                installApk(file.getAbsolutePath().replace("$",""));
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The button becomes an install button, so the user can relaunch the
                            // installer after leaving it.
                            tanwan_tv_cancel.setText("立即安装");
                            tanwan_tv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    installApk(file.getAbsolutePath().replace("$",""));
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onDownloading(final int progress) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, progress 42 shows "正在下载42%" and fills the bar to 42.
                        tanwan_tv_version_upgrade.setText("正在下载" + progress + "%");
                        progressbar.setVisibility(View.VISIBLE);
                        progressbar.setProgress(progress);


                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        // Lets the user tap download again after a failure.
                        tanwan_tv_cancel.setClickable(true);

                    }
                });
            }
        });

    }

    /**
     * 安装apk
     */
    private void installApk(String path) {
        try {
            //执行动作
            File apkfile = new File(path);
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is Util.getApkPkg's result plus ".belnemex.fileProvider" and must
                // match a provider declared in the host manifest.
                Uri contentUri = FileProvider.getUriForFile(getActivity(), Util.getApkPkg(getActivity())+".belnemex.fileProvider", apkfile);
                intent1.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent1.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                // Below API 24 the raw file URI is passed. setFlags replaces the flags, so only
                // NEW_TASK is set.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // mContext is the activity from onAttach. Any failure, such as a missing provider, is
            // only printed.
            mContext.startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
