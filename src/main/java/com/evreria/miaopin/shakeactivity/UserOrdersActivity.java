/*
 * Shows the orders screen without a title bar, and its only wired control is the back arrow, which
 * closes the screen.
 */
package com.evreria.miaopin.shakeactivity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evreria.miaopin.R;

/**
 * 我的订单
 */
public class UserOrdersActivity extends TranslateAnimationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orders);
		initView();
	}

	private void initView() {
		// 返回
		findViewById(R.id.iv_back_order).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						// The right-sliding pair runs right after finish so the exit mirrors the
						// push_left pair used when these screens open others.
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
	}

}
