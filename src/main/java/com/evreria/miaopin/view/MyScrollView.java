/*
 * Adds no behaviour to ScrollView; its three constructors only pass through, so it can be inflated
 * from layout XML with or without a style.
 */
package com.evreria.miaopin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the trial page (ApplyTryingActivity). The caller uses only ScrollView's own
 * members (fullScroll, postDelayed).
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
