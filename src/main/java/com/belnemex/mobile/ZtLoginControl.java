package com.belnemex.mobile;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.base.CommonFunctionUtils;
import com.belnemex.mobile.dialog.ZtForgetPasswordDialog;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.status.ZtBaseInfo;
import com.belnemex.mobile.utils.Constants;
import com.belnemex.sdk.net.model.BBSUrl;
import com.belnemex.sdk.net.model.EncryptType;
import com.belnemex.sdk.net.model.LoginReturn;
import com.belnemex.sdk.net.model.RegisterModel;
import com.belnemex.sdk.net.service.LoginService;
import com.belnemex.sdk.net.service.SystemService;

import java.util.HashMap;

/**
 * The own-platform login and register dialogs. A login (or a register, which then logs in) runs
 * off the UI thread; with ret 1 the answer becomes the session (ZtBaseInfo.gSessionObj), the
 * dialogs close and BelneMexCallBackListener.mOnLoginProcessListener gets finishLoginProcess(0).
 */
public class ZtLoginControl {
    private static final String TAG = "ZtLoginControl";
    private static ZtLoginControl mInstance;
    private static Dialog mLoginDialog;
    private static Context mLoginContext;
    private BelneMexCallBackListener.OnCallbackListener mRegisterListener;

    public static synchronized ZtLoginControl getInstance() {
        if (mInstance == null) {
            mInstance = new ZtLoginControl();
        }
        return mInstance;
    }

    /** The login dialog for this context (made once per context); register shows only when allowed. */
    public static Dialog getmLoginDialog(final Context context) {
        // Rebuilt when the caller passes another context; the old dialog is cancelled first so two
        // never stay open.
        if (mLoginDialog == null || mLoginContext != context) {
            CommonFunctionUtils.cancelDialog(mLoginDialog);
            final Dialog dialog = new Dialog(context, BelnemexR.style.zt_LoginDialog);
            View view = LayoutInflater.from(context).inflate(BelnemexR.layout.zt_login_dialog, null);
            dialog.setContentView(view);
            // Not cancelable, so the back key cannot dismiss it without a login.
            dialog.setCancelable(false);
            final EditText account = (EditText) view.findViewById(BelnemexR.id.zt_login_account);
            final EditText password = (EditText) view.findViewById(BelnemexR.id.zt_login_password);
            view.findViewById(BelnemexR.id.zt_login_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account is trimmed but the password is not, so spaces in a password are
                    // kept.
                    getInstance().submit(context, null, account.getText().toString().trim(), password.getText().toString());
                }
            });
            view.findViewById(BelnemexR.id.zt_login_register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInstance().showRegisterDialog(context);
                }
            });
            view.findViewById(BelnemexR.id.zt_login_forget).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the forgot-password dialog opens, so only one of them
                    // shows.
                    dialog.dismiss();
                    new ZtForgetPasswordDialog(context).show();
                }
            });
            mLoginDialog = dialog;
            mLoginContext = context;
        }
        // Applied on each call, not only when built, so a cached dialog follows the current flag.
        mLoginDialog.findViewById(BelnemexR.id.zt_login_register)
                .setVisibility(Constants.CAN_REGISGER ? View.VISIBLE : View.GONE);
        return mLoginDialog;
    }

    /** Shows the register dialog: account, password and a register button. */
    public void showRegisterDialog(final Context context) {
        // A new dialog each time; it stays open until a register and the login after it both
        // succeed.
        final Dialog dialog = new Dialog(context, BelnemexR.style.zt_LoginDialog);
        View view = LayoutInflater.from(context).inflate(BelnemexR.layout.zt_register_dialog, null);
        dialog.setContentView(view);
        final EditText account = (EditText) view.findViewById(BelnemexR.id.zt_reg_account);
        final EditText password = (EditText) view.findViewById(BelnemexR.id.zt_reg_password);
        view.findViewById(BelnemexR.id.zt_reg_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the dialog makes submit register first.
                submit(context, dialog, account.getText().toString().trim(), password.getText().toString());
            }
        });
        dialog.show();
    }

    public void setRegisterListener(BelneMexCallBackListener.OnCallbackListener listener) {
        mRegisterListener = listener;
    }

    /**
     * Logs in, or registers and then logs in when registerDialog is given. Empty fields are
     * refused without a request.
     */
    private void submit(final Context context, final Dialog registerDialog, final String account, final String password) {
        // Checked on the UI thread, so nothing is sent for blank fields.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(context, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                LoginService service = new LoginService();
                try {
                    if (registerDialog != null) {
                        RegisterModel reg = service.register(account, password, getRegisterParams(context));
                        // ret 1 means registered; otherwise the server message is shown and no
                        // login is tried.
                        if (reg.getRet() != 1) {
                            return "注册失败：" + reg.getMsg();
                        }
                    }
                    // After a successful register this logs in straight away with the same account
                    // and password.
                    return service.login(account, password, EncryptType.NONE, ZtBaseInfo.gAppId);
                } catch (Exception e) {
                    Log.e(TAG, "login failed: " + e);
                    // A String result always means failure; onPostExecute tells it apart from a
                    // LoginReturn.
                    return context.getString(BelnemexR.string.zt_network_error);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // Both failure messages arrive here as strings and are toasted.
                if (!(result instanceof LoginReturn)) {
                    Toast.makeText(context, (String) result, Toast.LENGTH_SHORT).show();
                    return;
                }
                LoginReturn login = (LoginReturn) result;
                // A login answer other than ret 1 keeps the dialogs open and the session
                // unchanged.
                if (login.getRet() != 1) {
                    Toast.makeText(context, "登录失败，错误码：" + login.getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i(TAG, "login success: " + login.getUname());
                // Set before the listeners run, so they can already read the session through
                // ZtControlCenter.
                ZtBaseInfo.gSessionObj = login;
                CommonFunctionUtils.cancelDialog(registerDialog);
                // The login dialog closes even when the login came from the register dialog.
                CommonFunctionUtils.cancelDialog(mLoginDialog);
                // The register listener hears only of logins that followed a register.
                if (registerDialog != null && mRegisterListener != null) {
                    mRegisterListener.callback(0);
                }
                if (BelneMexCallBackListener.mOnLoginProcessListener != null) {
                    BelneMexCallBackListener.mOnLoginProcessListener.finishLoginProcess(0);
                }
            }
        }.execute();
    }

    private static HashMap<String, String> getRegisterParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", ZtBaseInfo.gAppId);
        params.put("agent_id", CommonFunctionUtils.getAgentId(context));
        params.put("placeid", CommonFunctionUtils.getSiteId(context));
        // Sent as empty values, but still sent.
        params.put("cplaceid", "");
        params.put("adid", "");
        params.put("server_id", "");
        return params;
    }

    /** The forum addresses of the game; null when the server gives none. */
    public BBSUrl getBBSAdress(String appId) {
        try {
            BBSUrl url = SystemService.getInstance().getBBSUrl(appId);
            // All three addresses must be non-empty; if any is missing the result is null.
            if (url == null || TextUtils.isEmpty(url.getNotice_url()) || TextUtils.isEmpty(url.getExchange_url())
                    || TextUtils.isEmpty(url.getFeedback_url())) {
                return null;
            }
            return url;
        } catch (Exception e) {
            Log.e(TAG, "getBBSUrl failed: " + e);
            return null;
        }
    }
}
