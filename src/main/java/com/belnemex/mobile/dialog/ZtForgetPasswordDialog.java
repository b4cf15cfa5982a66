/*
 * Password-recovery dialog that shows two ways to recover an account as tappable links. The first
 * opens the dialer and the second opens a web page. Its confirm button dismisses this dialog and
 * shows the login dialog held by ZtLoginControl for the same context, so the user returns to
 * login. The view is inflated in onCreate using mLayoutParams, so any size passed to setViewSize
 * has to be set before the dialog is first shown.
 */
package com.belnemex.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.mobile.ZtLoginControl;
import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.log.Log;

public class ZtForgetPasswordDialog extends Dialog {

    private Context mContext;
    private static final String TAG="ZtForgetPasswordDialog";
    /**
     * Keeps a reference to the dialog so the anonymous click listener can dismiss it, because
     * inside the listener "this" is the listener.
     */
    private ZtForgetPasswordDialog instance;
    /**
     * Defaults to full width and content height. It is read only once, in onCreate, when the
     * content view is set.
     */
    private ViewGroup.LayoutParams mLayoutParams;
    private Button mIknowBtn;
    private TextView mTextView1,mTextView2;

    public ZtForgetPasswordDialog(Context context) {
        super(context,BelnemexR.style.zt_LoginDialog);
        mContext = context;
        mLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout1 = (LinearLayout) inflater.inflate(BelnemexR.layout.zt_forget_password, null);
        setContentView(layout1, mLayoutParams);
        mTextView1 = (TextView)layout1.findViewById(BelnemexR.id.zt_password_method_one);
        mTextView2 = (TextView)layout1.findViewById(BelnemexR.id.zt_password_method_two);
        mIknowBtn = (Button)layout1.findViewById(BelnemexR.id.zt_password_i_know);
        mIknowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before showing the login dialog so only one of the two dialogs is on
                // screen.
                instance.dismiss();
                if(ZtLoginControl.getmLoginDialog(mContext)==null){
                    Log.i(TAG,"WdLoginControl.getmLoginDialog is null");
                }
                ZtLoginControl.getmLoginDialog(mContext).show();
            }
        });
        initWidget();
        setCanceledOnTouchOutside(false);//不可触摸外部关闭
    }

    public void initWidget(){
        String telphoneText = "方式一: 点击5550100拨打客服热线";
        String webText = "方式二: 你也可以登录www.game-help.example找回密码";
        SpannableString sp1 = new SpannableString(telphoneText);
        SpannableString sp2 = new SpannableString(webText);
        String tel="5550100";
        String url = "www.game-help.example";
        // The span covers exactly the phone digits in the sentence. Here indexOf returns 7 and the
        // number is 7 characters long, so the span runs from 7 to 14.
        int index = telphoneText.indexOf(tel);
        // A "tel:" URLSpan opens the dialer only because LinkMovementMethod is set on the TextView
        // below. Without it, taps on the span do nothing.
        sp1.setSpan(new URLSpan("tel:5550100"),index,index+tel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//这个完成拨打
        sp1.setSpan(new ForegroundColorSpan(Color.rgb(246, 168, 136)),index,index+tel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView1.setText(sp1);
        // The web address starts at offset 11 and is 21 characters long, so the span runs from 11
        // to 32. The link target adds the https scheme that the visible text lacks.
        index = webText.indexOf(url);
        sp2.setSpan(new URLSpan("https://www.game-help.example"),index,index+url.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new ForegroundColorSpan(Color.rgb(246, 168, 136)),index,index+url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView2.setText(sp2);
        mTextView1.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /***
     * 设置ViewWidth,ViewHeight
     * */
    public void setViewSize(ViewGroup.LayoutParams params){
        // Only stores the params. If the dialog has already been created, the content on screen
        // keeps its old size.
        mLayoutParams = params;
        Log.i("WdForgetPasswordDialog","setViewSize");
    }


}
