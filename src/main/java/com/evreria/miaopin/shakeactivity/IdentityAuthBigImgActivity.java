/*
 * Shows the image at the file path passed as the "imgPath" extra, loaded through the inherited
 * imageLoader and options; tapping it closes the screen with a slide-out transition.
 */
package com.evreria.miaopin.shakeactivity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evreria.miaopin.R;

import java.io.File;

/**
 * 
 * <p>
 * Description: 摇一摇身份证大图
 * </p>
 * 
 */
public class IdentityAuthBigImgActivity extends
		TranslateAnimationActivity implements View.OnClickListener {

	private ImageView bigImageView;
	private String bigImgPath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_auth_bigimg);
		bigImgPath = getIntent().getStringExtra("imgPath");
		bigImageView = (ImageView) findViewById(R.id.identity_auth_bigimg);
		bigImageView.setOnClickListener(this);
		// The path extra must be present, since new File throws on a null path.
		imageLoader.displayImage(Uri.fromFile(new File(bigImgPath)).toString(), bigImageView, options);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		    case R.id.identity_auth_bigimg:
		    	finish();
		    	overridePendingTransition(R.anim.push_right_in,
		    			R.anim.push_right_out);
		    	break;
		}
	}
}
