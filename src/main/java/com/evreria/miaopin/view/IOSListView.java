/*
 * Adds pull-to-refresh and load-more to a ListView and keeps one flag per operation so that
 * neither starts twice. Touch moves at the top of the list grow a header. Releasing it past the
 * threshold holds the header open and calls onRefresh until the caller calls stopRefresh. A tap on
 * the footer, or a user scroll that stops at the end of the list, calls onLoadMore once until the
 * caller calls stopLoadMore or setPullLoadEnable.
 */
package com.evreria.miaopin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and a "load more" footer. It adds exactly one header of its own
 * (the refresh header) in the constructor, so callers subtract getHeaderViewsCount() from click
 * positions. The footer shows only while load-more is enabled; clicking it, or scrolling to it,
 * calls onLoadMore.
 */
public class IOSListView extends ListView implements AbsListView.OnScrollListener {

    public interface IOSListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header grows by half the finger's travel.
     */
    private static final float PULL_RATIO = 0.5f;
    /**
     * The refresh threshold and the held header height, in dp.
     */
    private static final int REFRESH_HEIGHT_DP = 50;

    private IOSListViewListener mListener;
    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    private LinearLayout mFooterView;
    private TextView mFooterText;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    /**
     * This stays true from the moment onRefresh is called until stopRefresh, and it blocks further
     * pulls while it is true.
     */
    private boolean mRefreshing = false;
    /**
     * This stays true from the moment onLoadMore is called until stopLoadMore or
     * setPullLoadEnable, and it blocks repeated calls while it is true.
     */
    private boolean mLoading = false;
    /**
     * Set when a scroll starts, so that a scroll ending can be told apart from idle callbacks that
     * the user's scrolling didn't cause.
     */
    private boolean mUserScrolling = false;
    /**
     * A value of -1 means no previous touch point is recorded.
     */
    private float mLastY = -1;
    private int mRefreshHeight;

    public IOSListView(Context context) {
        super(context);
        init(context);
    }

    public IOSListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Converts dp to pixels; for example, at density 2.0 the threshold is 100 px.
        mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderText = new TextView(context);
        mHeaderText.setText("下拉刷新");
        mHeaderText.setTextColor(0xff666666);
        mHeaderView.addView(mHeaderText);
        // A height of 0 hides the header until the user pulls it.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so the header gets no clicks or focus.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterView.setGravity(Gravity.CENTER);
        // The footer padding is a quarter of the threshold, which is 25 px at density 2.0.
        int pad = mRefreshHeight / 4;
        mFooterView.setPadding(pad, pad, pad, pad);
        mFooterText = new TextView(context);
        mFooterText.setText("点击加载更多");
        mFooterText.setTextColor(0xff666666);
        mFooterView.addView(mFooterText);
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);

        // ListView holds a single scroll listener, so a caller's setOnScrollListener would replace
        // this one and turn off load-on-scroll.
        super.setOnScrollListener(this);
    }

    public void setIOSListViewListener(IOSListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            // Disabling also collapses a header that is open.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // Clears the loading flag as well, so a load that was cut short can't block the next one.
        mLoading = false;
        mFooterText.setText("点击加载更多");
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderText.setText("下拉刷新");
        // Collapsing the header ends the refresh; pulls are accepted again after this.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterText.setText("点击加载更多");
    }

    private void startLoadMore() {
        // Does nothing while loading is disabled, while a load is already running, or when no
        // listener is set.
        if (!mPullLoadEnable || mLoading || mListener == null) {
            return;
        }
        mLoading = true;
        mFooterText.setText("正在加载…");
        mListener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        // The height is clamped at 0, because pushing up on an open header gives negative heights.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Raw screen Y is used so that the distance stays correct while the list itself scrolls
        // under the finger.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down starts from the current point with a delta of 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderView.getLayoutParams().height;
                // A pull is handled only at the top of the list; height > 0 also lets an upward
                // move shrink a header that is already open.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (deltaY > 0 || height > 0)) {
                    // For example, a 40 px downward move grows the header by 20 px.
                    setHeaderHeight(height + (int) (deltaY * PULL_RATIO));
                    mHeaderText.setText(mHeaderView.getLayoutParams().height >= mRefreshHeight
                            ? "松开刷新" : "下拉刷新");
                    // Keeps the header in view at the top while it grows.
                    setSelection(0);
                }
                break;
            default:
                // Every other action, including up and cancel, ends the pull.
                mLastY = -1;
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0) {
                    // Past the threshold, and only with a listener, the header is held at exactly
                    // the threshold height during the refresh; otherwise it snaps shut.
                    if (mHeaderView.getLayoutParams().height >= mRefreshHeight && mListener != null) {
                        mRefreshing = true;
                        mHeaderText.setText("正在刷新…");
                        setHeaderHeight(mRefreshHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The event still reaches ListView, so ordinary scrolling and item clicks keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle state means the user is scrolling or flinging.
        if (scrollState != SCROLL_STATE_IDLE) {
            mUserScrolling = true;
        } else if (mUserScrolling) {
            mUserScrolling = false;
            // Only a user scroll that ends on the footer loads more; layout passes don't.
            if (getLastVisiblePosition() >= getCount() - 1) {
                // getCount includes the header and footer, so this is true when the footer or the
                // last row is on screen.
                startLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
