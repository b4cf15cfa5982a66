/*
 * Exchanges the caller's login extension for a user token through one signed HTTP GET to the
 * getToken endpoint. auth adds the device OAID to the extension JSON and signs appID, channelID
 * and extension with the app key using MD5. It sends every parameter as a URL query and passes the
 * response to parseAuthResult. parseAuthResult builds a filled ZTToken when ret is 1, may show a
 * server-supplied HTML message on the UI thread, and returns a ZTToken built with the no-argument
 * constructor on every other path.
 */
package com.belnemex.game.sdk.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.belnemex.game.sdk.ZTSDK;
import com.belnemex.game.sdk.utils.ZTEncryptUtils;
import com.belnemex.game.sdk.utils.ZTHttpUtils;
import com.belnemex.mobile.log.Log;
import com.belnemex.mobile.utils.ImageUtils;
import com.belnemex.sdk.net.ZTHttpUtil;
import com.belnemex.statistics.entity.Constants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录验证
 */
public class ZTVerify {

    private static final String URL_GETTOKEN = "https://" + Constants.BASE_WWW_HOST + "/user/getToken/";

    /*
    * @param extension 用户登录扩展信息, json格式
    *                    参数值供参考 :      extension : {"forcelogin_params" : 'xxxx','extend':'xxxxxxxxxxx'} 
    * */
    public static ZTToken auth(Activity activity,String extension) {
        try {
            // If extension cannot be parsed as JSON, the exception is only printed and the
            // original string is sent and signed unchanged, without the oaid field.
            JSONObject jsonObject = new JSONObject(extension);
            // String concatenation turns a null OAID into the text "null" rather than leaving the
            // field out.
            jsonObject.put("oaid",ZTSDK.getInstance().getOAID() + "" );
            extension = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ZTToken token;
        try {
            Map<String,String> params = new HashMap<>();
            // appID and channelID are read as ints and turned into decimal strings. The same
            // lookups are repeated for the signature, so both reads must give the same value or
            // the sign will not match.
            params.put("appID", ZTHttpUtils.getIntFromMateData(activity, "BELNEMEX_GAME_ID") + "");
            params.put("channelID", ImageUtils.getIntKeyForValue(activity,"belnemex_login_platformType") + "");
            params.put("extension", extension);
            params.put("sdkVersionCode", ZTSDK.getInstance().getSDKVersionCode());
            
            // The sign input joins name=value pairs with no separator, in the fixed order appID,
            // channelID, extension, then the app key. sdkVersionCode is not part of it. Example:
            // appID 1001, channelID 5, extension {"a":1} and key K give
            // appID=1001channelID=5extension={"a":1}K. The extension is signed before URL
            // encoding.
            StringBuilder sb = new StringBuilder()
                    .append("appID=").append(ZTHttpUtils.getIntFromMateData(activity, "BELNEMEX_GAME_ID") + "")
                    .append("channelID=").append(ImageUtils.getIntKeyForValue(activity,"belnemex_login_platformType") + "")
                    .append("extension=").append(extension) 
                    .append(ZTHttpUtils.getStringFromMateData(activity, "BELNEMEX_APP_KEY"));

            // Lower-casing makes the hex digest lower case whatever case md5 returns.
            String sign = ZTEncryptUtils.md5(sb.toString()).toLowerCase();
            params.put("sign", sign);

            StringBuffer url = new StringBuffer(URL_GETTOKEN);
            url.append("?");
            // HashMap iteration order is unspecified, so the order of query parameters can vary.
            // Every value is UTF-8 URL-encoded and followed by '&', so the URL ends with '&'. A
            // null value makes encode throw, which lands in the catch below.
            Set keys = params.keySet();
            for (Object key : keys) {
                url.append(key);
                url.append("=");
                url.append(URLEncoder.encode(params.get(key), "UTF-8")+"&");
            }

            Log.i("belnemex","url"+url.toString());

            // auth returns only after this response is read and parsed.
            String authResult = ZTHttpUtil.sendGetRequestSync(url.toString());

            Log.i("belnemex","params"+params);

            Log.i("belnemex", "The sign is " + sign + ", The auth result is " + authResult);
            token = parseAuthResult(authResult);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building, sending or parsing yields an empty ZTToken instead of
            // propagating to the caller.
            token = new ZTToken();
        }
        return token;
    }

    private static ZTToken parseAuthResult(String authResult) {
        ZTToken token;
        // A null or empty response also yields an empty ZTToken.
        if (authResult != null && !TextUtils.isEmpty(authResult)) {
            try {
                JSONObject jsonObj = new JSONObject(authResult);
                // A missing ret key throws JSONException, which gives an empty token. Any ret
                // other than 1 is treated as failure.
                final int state = jsonObj.getInt("ret");
                if (state != 1) {
                    Log.d("belnemex", "auth failed. the state is " + state);
                    token = new ZTToken();
                } else {
                    final JSONObject jsonData = jsonObj.getJSONObject("data");
                    try{
                        // str_mess is optional. The dialog is posted to the UI thread of the
                        // activity held by ZTSDK, and the token is built without waiting for it.
                        if (jsonData.has("str_mess") && jsonData.getString("str_mess") != null ) {
                            Log.e("belnemex","str_mess");
                            ZTSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder customizeDialog =  new AlertDialog.Builder(ZTSDK.getInstance().getContext(), android.R.style.Theme_Material_Dialog);
                                    TextView textView = new TextView(ZTSDK.getInstance().getContext());
                                    textView.setPadding(20,20,20,20);
                                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                                    try {
                                        // Html.fromHtml renders the message markup, and
                                        // LinkMovementMethod set above makes its links clickable.
                                        // If reading the message fails, the dialog still shows
                                        // with empty text.
                                        textView.setText(Html.fromHtml( jsonData.getString("str_mess")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    customizeDialog.setTitle("提示");
                                    customizeDialog.setView(textView);
                                    customizeDialog.setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    customizeDialog.show();
                                }
                            });
                        }
                    }catch (Exception e){
                        // A failure while setting up the message does not stop the token from
                        // being built.
                        e.printStackTrace();
                    }

                    // All six data fields are required. If any is missing, JSONException makes the
                    // result an empty token, even when a message dialog has already been posted.
                    Log.d("belnemex", "userID:"+jsonData.getInt("userID")+ ", sdkUserID:"+jsonData.getString("sdkUserID")+ ", username:"+jsonData.getString("username")+
                            ", sdkUserName:"+jsonData.getString("sdkUserName")+ ", token:"+jsonData.getString("token")+ ", extension"+jsonData.getString("extension"));
                    token = new ZTToken( jsonData.getInt("userID"),jsonData.getString("sdkUserID"),
                            jsonData.getString("username"),jsonData.getString("sdkUserName"),jsonData.getString("token"),jsonData.getString("extension"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                token = new ZTToken();
            }
        } else {
            token = new ZTToken();
        }
        return token;
    }

}
