/*
 * Lazily created singleton that decides, before login, whether to show a game notice. show stores
 * the activity and an optional login-process listener, then reads the show-window JSON from
 * ZtConnectSDK. If "show" equals "1", it starts ZtGameNotifyActivity with a size derived from the
 * screen plus the image address and link. Otherwise, or when a JSON key is missing, it goes
 * straight to login through ZtControlCenter using the stored activity.
 */
package com.belnemex.mobile.gamenotice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belnemex.game.sdk.connect.ZtConnectSDK;
import com.belnemex.mobile.BelneMexCallBackListener;
import com.belnemex.mobile.ZtControlCenter;
import com.belnemex.mobile.activity.ZtGameNotifyActivity;
import com.belnemex.mobile.utils.ImageUtils;

import org.json.JSONException;

public class ZtShowGameNotice {

    private static ZtShowGameNotice mInstance;
    /**
     * Static screen size shared by every caller and refreshed on each show call.
     */
    private static int mScreenWidth;
    private static int mSreenHeight;
    private Activity mActivity;

    public static ZtShowGameNotice getInstance() {
        if (mInstance == null) {
            // Created on the first call; later calls return the same instance.
            mInstance = new ZtShowGameNotice();
        }
        return mInstance;
    }

    public void show(Activity activity, BelneMexCallBackListener.OnLoginProcessListener onLoginProcessListener) {
        mActivity = activity;
        if (onLoginProcessListener != null) {
            // A null listener leaves the static listener from an earlier call in place.
            BelneMexCallBackListener.mOnLoginProcessListener = onLoginProcessListener;
        }
        getScreenWidthHeight(activity);
        try {
            if (ZtConnectSDK.getInstance().getRe_showWindow().getString("show").equals("1")) {
                getScreenWidthHeight(activity);
                int width;
                // Landscape 1920x1080 gives 1280 (two thirds) by 972 (nine tenths). Portrait
                // 1080x1920 gives 1080 by 960 (half height). Integer division truncates.
                if(mScreenWidth>mSreenHeight){

                    width = mScreenWidth*2/3;
                }else{
                    width = mScreenWidth;
                }
                int height;
				if(mScreenWidth > mSreenHeight){
					height = mSreenHeight *9/10;
				}else{
					height = mSreenHeight /2;
				}
                Intent intent = new Intent(activity, ZtGameNotifyActivity.class);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("address", ZtConnectSDK.getInstance().getRe_showWindow().getString("img"));
                intent.putExtra("url", ZtConnectSDK.getInstance().getRe_showWindow().getString("url"));
                activity.startActivity(intent);
            } else {
                doLoginAfterShowNotice();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or mistyped key still leads to login, so the flow does not stop on bad
            // config.
            doLoginAfterShowNotice();
        }
    }

    private void getScreenWidthHeight(Activity activity) {
        mScreenWidth = (int) ImageUtils.getScreenWidth(activity);
        mSreenHeight = (int) ImageUtils.getScreenHeight(activity);
    }

    private View getView(Activity context) {
        ViewGroup view = (ViewGroup) context.getWindow().getDecorView();
        return view.getChildAt(0);
    }

    public void doLoginAfterShowNotice() {
        // Uses the activity from the last show call, so show must run before this method.
        ZtControlCenter.getInstance().login(mActivity, false, "");
    }

}
