/*
 * Shows a modal progress dialog with a custom layout: an image running a frame animation and an
 * optional message line. The views are bound in onCreate, which runs on the first show(). That is
 * why showMessage calls show() before touching the text view. The animation is started each time
 * the window gains focus and is stopped in dismiss.
 */
package com.evreria.miaopin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreria.miaopin.R;

public class NewProcessDialog extends ProgressDialog {

	private ImageView mLoadingImg;

	private TextView mMesssageTV;

	private View mProgressBg;

	private int mBgId = -1;
	
	private TextView mTextView;
	
	private String des;
	
	private AnimationDrawable loadingAnimation;

	public NewProcessDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.new_process);
		
		mLoadingImg = (ImageView) findViewById(R.id.loadingimg);
		mTextView = (TextView) findViewById(R.id.tv_des);
		// Message text and description text share this one view.
		mMesssageTV = mTextView;
		
		if (mBgId != -1)
			mProgressBg.setBackgroundResource(mBgId);
		
		setCanceledOnTouchOutside(false);
	}
	
	public TextView getTextView(){
		return mTextView;
	}
	
	public void setDes(String description){
		des = description;
	}

	public void showMessage(String message) {
		show();
		// A null or empty message clears the text and collapses the line with GONE.
		if (!TextUtils.isEmpty(message)) {
			mMesssageTV.setText(message);
		} else {
			mMesssageTV.setText("");
			mMesssageTV.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, replacing the background and restarting the frame animation
		// each time.
		mLoadingImg.setBackgroundResource(R.drawable.frame_anim_loading); 
		
		loadingAnimation = (AnimationDrawable) mLoadingImg.getBackground();
		loadingAnimation.start();

	}

	@Override
	public void show() {
		super.show();
		
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Null when the window never gained focus, so there is no animation to stop.
		if(loadingAnimation != null){
			loadingAnimation.stop();
		}
	}

}
