package com.x5.x5webview;

import android.app.Activity;
import android.app.Dialog;

import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.custom.CustProgressDialog;

/**
 * 全局唯一的loading对话框
 */
public class LoadingDialog {

    private static Dialog mLoadingDialog;

    public static Dialog showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        // Any earlier dialog is dismissed first, so this class holds and shows at most one at a
        // time.
        cancelDialogForLoading();
        mLoadingDialog = new CustProgressDialog(activity, BelnemexR.style.zt_LoginDialog, msg);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
        return mLoadingDialog;
    }

    public static void cancelDialogForLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            // Cleared so that a second cancel does nothing.
            mLoadingDialog = null;
        }
    }
}
