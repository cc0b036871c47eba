/*
 * Fills a screen with a single centred message and switches between a loading state and a tappable
 * error state. Callers show or hide the view themselves, because neither state method changes its
 * visibility. A tap in the error state puts the view back into loading and then calls onRefresh,
 * so a second tap during that reload does nothing.
 */
package com.evreria.miaopin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evreria.miaopin.util.FileUtil;

/**
 * Covers a screen while its data loads (showLoading) or after the load failed (showError); a tap
 * on the error calls the RefreshListener.
 */
public class LoadingInfoView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    private TextView mInfoText;
    private RefreshListener mRefreshListener;
    /**
     * Taps act only while this flag is true.
     */
    private boolean mError;

    public LoadingInfoView(Context context) {
        super(context);
        init(context);
    }

    public LoadingInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xfff5f5f5);
        mInfoText = new TextView(context);
        mInfoText.setTextColor(0xff666666);
        mInfoText.setGravity(Gravity.CENTER);
        addView(mInfoText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The whole view is the tap target, not just the text.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mError && mRefreshListener != null) {
                    // The view switches to loading before the callback, so the callback can call
                    // showError again if the reload fails.
                    showLoading(FileUtil.getTip(getContext()));
                    mRefreshListener.onRefresh();
                }
            }
        });
    }

    public void setRefreshListener(RefreshListener l) {
        mRefreshListener = l;
    }

    /**
     * Leaves the error state, so taps stop triggering a retry.
     */
    public void showLoading(String text) {
        mError = false;
        mInfoText.setText(text);
    }

    /**
     * showError(false) empties the text and leaves taps inert.
     */
    public void showError(boolean show) {
        mError = show;
        mInfoText.setText(show ? "加载失败，点击重试" : "");
    }
}
