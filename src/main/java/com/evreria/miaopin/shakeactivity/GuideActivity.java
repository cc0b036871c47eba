/*
 * Shows a full-screen, swipeable guide of three pages: two picture pages and a final page with an
 * enter button and a share checkbox. Tapping enter saves that the guide was shown, along with the
 * current version code. It then shares if the box is checked, opens MainActivity and finishes this
 * screen. Pressing back twice within two seconds exits the app.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.BaseActivity;
import com.evreria.miaopin.application.BoxApplication;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private final static IJYBLog logger = JYBLogFactory.getLogger("NewGuidActivity");
    private ViewPager mViewPager;
    /**
     * Created when the activity is built, so it is bound to the UI thread's looper.
     */
    private Handler mhandler = new Handler();
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;
    /**
     * Image resources for the first two pages. The third page uses its own layout instead.
     */
    private int[] images = {R.drawable.page1, R.drawable.page2};
    private ArrayList<GuideImg> aimages;
    private ColumPagerAdapter mColumPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window must be made full-screen and title-less before initView calls setContentView,
        // or the no-title request fails.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    private void initView() {
        setContentView(R.layout.newguid_activity);
        mViewPager = (ViewPager) findViewById(R.id.colum_contains);
        initData();
        // The adapter gets the aimages list built just before, so the pages follow initData's
        // order.
        if (mColumPagerAdapter == null) {
            mColumPagerAdapter = new ColumPagerAdapter(this, aimages);
        }
        mViewPager.setAdapter(mColumPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    private void enterMainActivity(CheckBox sharebox) {
        // The share runs only when the checkbox on the last page is ticked, and it happens before
        // this activity finishes.
        if (sharebox.isChecked()) {
            logger.v(" share to wechatmoments");
            String shareImgUrl = "http://img.sample-host.example/app/app_logo.png";
            ShareUtil.shareWechatMoments(this, "妙品", "http://mp.sample-host.example/h5/", "妙品是一个免费试用的APP，这里有丰富的美食珍馐。妙品，亲手分享美好。>>", shareImgUrl);
        }
        Intent i = new Intent(AppUtil.getAppContext(), MainActivity.class);
        startActivity(i);
        // Finishing removes the guide from the back stack, so back from MainActivity does not
        // return here.
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void initData() {
        aimages = new ArrayList<GuideImg>();
        GuideImg img1 = new GuideImg();
        img1.imgid = images[0];
        GuideImg img2 = new GuideImg();
        img2.imgid = images[1];
        // The third entry gets no image id. Its page is built from the enter layout instead, and
        // isshow marks it.
        GuideImg img3 = new GuideImg();
        img3.isshow = true;
        aimages.add(img1);
        aimages.add(img2);
        aimages.add(img3);

    }

    /**
     * 连续按下两次返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeats from a held key. Example: a press at t=0 shows
        // the hint, and a second press at t=1500 is within 2000 ms, so the app exits.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                BoxApplication.exitApp();
                finish();
            }
            return true;
        }
        // Keys other than back are left unhandled by returning false.
        return false;
    }

    /**
     * 滑动时的监听
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * 滑动时的监听
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * 滑动选中时候的监听
     */
    @Override
    public void onPageSelected(int pos) {

    }

    public static class GuideImg {
        public int imgid;
        public boolean isshow = false;
    }

    /**
     * Pages are plain views. Each page view also serves as the key object the pager tracks.
     */
    public class ColumPagerAdapter extends PagerAdapter {
        private ArrayList<GuideImg> mData;

        public ColumPagerAdapter(Context context, ArrayList<GuideImg> data) {
            // Keeps the caller's list itself, so cleanData also empties the activity's aimages.
            mData = data;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        public List<GuideImg> getData() {
            return mData;
        }

        public Object getItem(int pos) {
            return mData == null ? null : mData.get(pos);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Matches because instantiateItem returns the page view as its key.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final GuideImg splahImage = mData.get(position);
            View contentView = mInflater.inflate(R.layout.splash_item, null);
            // the last page holds the enter button and the share option
            if (position == 2) {
                contentView = mInflater.inflate(R.layout.splash_item2, null);
                ImageView enter = (ImageView) contentView.findViewById(R.id.iv_enter);
                final CheckBox shareBox = (CheckBox) contentView.findViewById(R.id.share_friend);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guide flag and version code are saved before leaving, so the next
                        // launch can tell the guide was seen for this version.
                        FileUtils.saveBoolean("show_new_guid", true);
                        int currentVersion = AppUtil.getAppVersionCode(GuideActivity.this);
                        FileUtils.saveInt("last_version", currentVersion);
                        enterMainActivity(shareBox);
                    }
                });
            } else {
                ImageView img = (ImageView) contentView.findViewById(R.id.splash_img);
                // Picture pages display the resource id set in initData.
                img.setImageResource(splahImage.imgid);
            }
            // The page must be added to the container here. destroyItem removes the same view when
            // the pager drops it.
            container.addView(contentView);

            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        public void cleanData() {
            if (mData != null) {
                mData.clear();
                // Tells the pager the count is now 0 so its pages are rebuilt.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
