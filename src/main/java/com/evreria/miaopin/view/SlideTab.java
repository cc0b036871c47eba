/*
 * Connects a row of equal-width title labels to a ViewPager of fragments and keeps the two in
 * step. A title tap moves the pager; any page change, from a tap, a swipe or setPage, highlights
 * the matching title and reports the index. Call init before setPage, because setPage moves the
 * pager through the adapter that init installs.
 */
package com.evreria.miaopin.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * A strip of tab titles over a ViewPager of fragments, both inside the given root view
 * (slidetab_titles and slidetab_pager). Selecting a page, by tap or swipe, highlights its title
 * and tells the ITabSlidListener.
 */
public class SlideTab implements ViewPager.OnPageChangeListener {

    public interface ITabSlidListener {
        void onTabSelected(int index);
    }

    /**
     * The highlight colour of the selected title; all other titles use the normal colour.
     */
    private static final int COLOR_SELECTED = 0xffe8483b;
    private static final int COLOR_NORMAL = 0xff333333;

    /**
     * The activity must be a FragmentActivity, because init casts it to get the support fragment
     * manager.
     */
    private final Activity mActivity;
    private final LinearLayout mTitleLayout;
    private final ViewPager mViewPager;
    private final ArrayList<TextView> mTitleViews = new ArrayList<TextView>();
    private ITabSlidListener mListener;

    /**
     * Both ids must be present inside root, or the casts and later calls fail.
     */
    public SlideTab(Activity activity, View root) {
        mActivity = activity;
        mTitleLayout = (LinearLayout) root.findViewById(R.id.slidetab_titles);
        mViewPager = (ViewPager) root.findViewById(R.id.slidetab_pager);
    }

    /**
     * Titles and fragments are paired by index: the title at i selects the page at i.
     */
    public void init(ArrayList<String> titles, final ArrayList<BaseFragment> fragments) {
        // Clearing first makes init safe to call again without stacking duplicate titles.
        mTitleLayout.removeAllViews();
        mTitleViews.clear();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tv = new TextView(mActivity);
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Title 0 starts highlighted to match the pager's initial page 0, because no
            // page-selected event fires for it.
            tv.setTextColor(i == 0 ? COLOR_SELECTED : COLOR_NORMAL);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            // A width of 0 with weight 1 makes every title an equal share of the row.
            mTitleLayout.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mTitleViews.add(tv);
        }
        mViewPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) mActivity).getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The listed fragment instances are handed out as they are; the fragment manager
                // then owns them.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // This replaces any page-change listener already on the pager, so outside code should
        // listen through setTabSlidListener.
        mViewPager.setOnPageChangeListener(this);
    }

    public void setTabSlidListener(ITabSlidListener l) {
        mListener = l;
    }

    public void setPage(int index) {
        mViewPager.setCurrentItem(index);
        // Highlights directly as well, because setCurrentItem to the page already shown fires no
        // onPageSelected. The listener hears of the change only when the page actually changes.
        highlight(index);
    }

    private void highlight(int index) {
        for (int i = 0; i < mTitleViews.size(); i++) {
            mTitleViews.get(i).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Runs for taps, swipes and setPage alike, so the highlight always follows the pager.
        highlight(position);
        if (mListener != null) {
            mListener.onTabSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
