/*
 * Shows a full-screen game notice image inside a box whose size and image address come from the
 * starting Intent. Tapping the image opens the Intent's "url" extra in a browser. Every exit path
 * (the image, the back icon, the back key) goes through loginAfterFinish, which calls
 * doLoginAfterShowNotice before finishing.
 */
package com.belnemex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnemex.mobile.base.BelnemexR;
import com.belnemex.mobile.gamenotice.ZtShowGameNotice;
import com.belnemex.mobile.widget.view.UrlImageView;
import com.belnemex.statistics.util.Util;

public class ZtGameNotifyActivity extends Activity {

	//用于控制窗体大小
	private int mWidth;
	private int mHeight;
	
	private RelativeLayout mLayout;
	private String mPath;
	private String mFileName;
	private Bitmap mBitmap;
	private  UrlImageView mImgShow ;
	private  ImageView   mImgBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(BelnemexR.layout.zt_gamenotice);
		//接受参数
		Intent intent = getIntent();
		//参数的相关设定
		mWidth = intent.getIntExtra("width", ViewGroup.LayoutParams.WRAP_CONTENT);
		mHeight = intent.getIntExtra("height", ViewGroup.LayoutParams.WRAP_CONTENT);
		mPath = intent.getStringExtra("address");
		
		// The cached file name is the game id read from metadata, taken from the BelnemexDownload
		// folder on external storage.
		mFileName = ""+Util.getIntFromMateData(this, "BELNEMEX_GAME_ID");
		
		// decodeFile returns null when the file is missing or cannot be decoded, so mBitmap may be
		// null.
		mBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+ "/BelnemexDownload/"+mFileName);
		
		mLayout = (RelativeLayout) findViewById(BelnemexR.id.layout_img_gamenotife);
		//添加显示控件
		addView();
	}
	/**
	 * 
	 * @Description : 添加现实控件
	 */
	private void addView(){
		// The box is centred in the activity's layout. The image fills it, and the back icon is
		// placed at its right edge.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
	    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
	    //中间显示图片的容器
	    RelativeLayout reLayout = new RelativeLayout(this);
	    reLayout.setLayoutParams(relativeParams);
	    mLayout.addView(reLayout);
	    
	    //添加图片控件
	    relativeParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    mImgShow = new UrlImageView(this);
	    reLayout.addView(mImgShow, relativeParams);
        
        //添加返回按钮
        relativeParams = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
    			);
        mImgBack = new ImageView(this);
        mImgBack.setImageResource(BelnemexR.drawable.zt_pop_back);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        reLayout.addView(mImgBack, relativeParams);
        //添加点击事件
        mImgShow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish only schedules the close, so getIntent still returns this activity's
				// Intent afterwards. An empty or missing url just closes the notice.
				loginAfterFinish();
				String url =getIntent().getStringExtra("url");
		    	if(!TextUtils.isEmpty(url)){
		    		Uri uri = Uri.parse(url);
		    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    		startActivity(intent);
		    	}
			}
		});
        
        mImgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginAfterFinish();
			}

			
		});
        
	    // The image is loaded only when an "address" extra was given; otherwise the box stays
	    // empty.
	    if (!TextUtils.isEmpty(mPath)) {
	    	mImgShow.setImageURL(mPath);
	    }
	}
	
	/**
	 * 
	 * @Description : 统一处理Finish，用于做相应控制
	 */
	private void loginAfterFinish() {
		// Ensures the post-notice login step runs before the activity closes, whichever control
		// was used to leave.
		ZtShowGameNotice.getInstance().doLoginAfterShowNotice();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		loginAfterFinish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is consumed here and the method returns false. Other keys fall through to
	    // the default handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	loginAfterFinish();
	    } else {
	    	return super.onKeyDown(keyCode, event);
	    }
	    return false;
	}
	/**
	 * Any message shows the cached mBitmap in the image view, stretched to fill it with FIT_XY.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mImgShow.setScaleType(ImageView.ScaleType.FIT_XY);
			mImgShow.setImageBitmap(mBitmap);
			
		}

	};
}
