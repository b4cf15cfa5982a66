/*
 * Base class for dialog fragments whose subclasses supply a layout id and bind their own views.
 * onAttach keeps the host activity in mContext for subclasses, for example for toasts and starting
 * activities. onCreateView inflates the layout, passes it to initView, and gives the window a
 * transparent, centered, title-less frame. onStart runs after that and resizes the window to a
 * fraction of the screen, which replaces the match-parent/wrap-content layout set earlier.
 */
package com.belnemex.mobile.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialogFragment extends DialogFragment {
	public Context mContext;
	protected static final float ALPHA = 1.0f;
	
	 @Override
	    public void onAttach(Activity context) {
	        super.onAttach(context);
	        mContext = context;
	    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	
    	Window window=getDialog().getWindow();
    	
    	  // initView runs before any window styling, so subclasses can bind views and read
    	  // arguments before the dialog is sized.
    	  View view = inflater.inflate(getLayoutId(),container);
        initView(view);
    	
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//初始化dialog的位置和大小
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		return view;
    }
    
    /**
     * 设置弹窗大小
     * */
    @Override
    public void onStart() {
    	super.onStart();
    	DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
    	// Landscape 1920x1080 gives a 768x540 window (0.4 width, 0.5 height). Portrait 1080x1920
    	// gives 864x576 (0.8 width, 0.3 height). The int casts truncate any fraction.
    	if(dmDisplayMetrics.widthPixels>dmDisplayMetrics.heightPixels) {
    		getDialog().getWindow().setLayout((int)(dmDisplayMetrics.widthPixels*0.4), (int)(dmDisplayMetrics.heightPixels*0.5));
    	}else {
    		getDialog().getWindow().setLayout((int)(dmDisplayMetrics.widthPixels*0.8), (int)(dmDisplayMetrics.heightPixels*0.3));
    	}
    }

    /**
     * 一个布局文件的id
     */
    public abstract int getLayoutId();

    /**
     * 在这里给出的view对象
     */
    public abstract void initView(View view);


}
