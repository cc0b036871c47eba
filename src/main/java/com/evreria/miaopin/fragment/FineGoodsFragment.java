/*
 * Shows a paged list of goods items in a pull-to-refresh list, with a banner header that either
 * holds one image or an endlessly rolling pager. onViewCreated wires the list and error view to
 * this fragment, shows a spinner and requests page 1 through HttpManager; the reply returns to
 * onSuccess or onFailure tagged GET_FINEGOODS_LIST. onRefresh and onLoadMore set mPageNo and
 * isLoadMore before each request, and setFineGoodsList reads isLoadMore to either append a page or
 * replace the adapter and build the header. With more than one banner, a Handler posts ROLL_PAGE
 * every 2000 ms to advance the pager; touch, onPause and stopRoll cancel it, while touch release,
 * later resumes and startRoll schedule it again.
 */
package com.evreria.miaopin.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.GetFinegoodsListRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.FineGoods;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.shakeactivity.MainActivity;
import com.evreria.miaopin.shakeactivity.ProbationReportsActivity;
import com.evreria.miaopin.shakeactivity.WebViewActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSListView;
import com.evreria.miaopin.view.LoadingInfoView;
import com.evreria.miaopin.view.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class FineGoodsFragment extends BaseFragment implements View.OnClickListener, IRequestResultListener, IOSListView.IOSListViewListener,
        LoadingInfoView.RefreshListener {

    private static final IJYBLog logger = JYBLogFactory.getLogger("FineGoodsFragment");

    /**
     * Request tag passed with each list request and echoed back as msg in onSuccess and onFailure.
     */
    private static final int GET_FINEGOODS_LIST = 1;
    private IOSListView fineGoodsListView;

    /**
     * One-based page number: reset to 1 on refresh, raised before each load-more and lowered again
     * when that load-more fails.
     */
    private int mPageNo = 1;

    /**
     * A load-more reply with fewer items than this is treated as the last page.
     */
    private int mPageSize = 5;

    /**
     * Set before every request and read when its reply arrives: true appends to the adapter, false
     * rebuilds it and decides that a failure shows the full error view.
     */
    private boolean isLoadMore = false;

    /**
     * Used for cover pictures and the banner images; a placeholder appears for an empty URL or a
     * failed load, and results are cached in memory and on disc.
     */
    protected DisplayImageOptions options_big = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.miaopin_img_tip).showImageOnFail(R.drawable.miaopin_img_tip)
            .cacheInMemory().cacheOnDisc().build();
    /**
     * Avatar options: the same placeholder shows while loading, for an empty URL and on failure.
     */
    protected DisplayImageOptions options_userHead = new DisplayImageOptions.Builder().showStubImage(R.drawable.miaomiaojun)
            .showImageForEmptyUri(R.drawable.miaomiaojun).showImageOnFail(R.drawable.miaomiaojun).cacheInMemory().cacheOnDisc().build();

    private ListAdapter mAdapter;
    private BannerAdapter mBannerAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finegoods_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list calls back onRefresh and onLoadMore; the error view calls back onRefresh as its
        // retry.
        fineGoodsListView = (IOSListView) view.findViewById(R.id.home_finegoods_list);
        mLoadingInfoView = (LoadingInfoView) view.findViewById(R.id.fail_show_tab1);
        fineGoodsListView.setIOSListViewListener(this);
        fineGoodsListView.setPullLoadEnable(true);
        fineGoodsListView.setPullRefreshEnable(true);
        mLoadingInfoView.setRefreshListener(this);
        showProgressBar();
        loadFineGoodsList();
    }

    /**
     * Page number and size go as strings; passing this as listener routes the reply to onSuccess
     * or onFailure with GET_FINEGOODS_LIST.
     */
    private void loadFineGoodsList() {
        RequestParams params = new RequestParams();
        params.put("pageNo", "" + mPageNo);
        params.put("pageSize", "" + mPageSize);
        GetFinegoodsListRequest request = new GetFinegoodsListRequest(getActivity(), params, this, GET_FINEGOODS_LIST);
        HttpManager.getInstance().post(request);
    }

    private FineGoods fineGoods;
    private LoadingInfoView mLoadingInfoView;

    @Override
    public void onSuccess(int msg, Object result) {
        switch (msg) {
        case GET_FINEGOODS_LIST:
            // Hides the error view left by an earlier failed load once any load succeeds.
            if (mLoadingInfoView.getVisibility() == View.VISIBLE) {
                mLoadingInfoView.setVisibility(View.GONE);
            }
            hideProgressBar();
            // Kept in a field because setHeadView and initPoint read its banners.
            fineGoods = (FineGoods) result;
            setFineGoodsList(fineGoods);
            break;

        default:
            break;
        }
    }

    /**
     * Applies one page reply; the list may be null, which the load-more path treats like an empty
     * page.
     */
    private void setFineGoodsList(FineGoods fineGoods) {
        ArrayList<FineGoods.FineGoodsItem> fineGoodsList = fineGoods.betterProducts;
        // Both indicators are stopped whichever gesture started the request.
        fineGoodsListView.stopRefresh();
        fineGoodsListView.stopLoadMore();
        if (isLoadMore) {
            if (fineGoodsList != null && fineGoodsList.size() > 0) {
                mAdapter.addList(fineGoodsList);
                mAdapter.notifyDataSetChanged();
                // With pageSize 5, a page of 3 disables pulling for more, while a full page of 5
                // keeps it enabled because another page may exist.
                if (fineGoodsList.size() < mPageSize) {
                    fineGoodsListView.setPullLoadEnable(false);
                } else {
                    fineGoodsListView.setPullLoadEnable(true);
                }
            } else {
                // An empty or null load-more page shows a "no more data" toast and stops further
                // load-more pulls.
                Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                fineGoodsListView.setPullLoadEnable(false);
                fineGoodsListView.stopLoadMore();
            }
        } else {
            // Refresh path: the header is built only once, because setHeadView does nothing once
            // view is set.
            setHeadView();
            if (fineGoodsList != null) {
                fineGoodsListView.setPullLoadEnable(true);
                // A fresh adapter replaces the old list contents; it also serves as the item click
                // listener.
                mAdapter = new ListAdapter(fineGoodsList, mFragmentContext);
                fineGoodsListView.setAdapter(mAdapter);
                fineGoodsListView.setOnItemClickListener(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                // Only a null list disables load-more here; an empty, non-null list still enables
                // it.
                fineGoodsListView.setPullLoadEnable(false);
            }
        }
    }

    /**
     * Banner header view; once non-null, later refreshes never rebuild the header.
     */
    private View view;
    /**
     * Query suffix rebuilt on each banner click.
     */
    private StringBuilder sb;
    /**
     * Runs only while no header exists and the reply has at least one banner; banners are copied
     * into the fragment's own list, which the pager adapter, the dots and the roll guards all
     * read.
     */
    private void setHeadView() {
       if(view == null && fineGoods.banners != null && fineGoods.banners.size() != 0){
           logger.v("banners:" + fineGoods.banners.size());
           banners.clear();
           banners.addAll(fineGoods.banners);
           // A single banner becomes a plain image header with no pager, and the roll guards
           // elsewhere skip it because they require more than one banner.
           if(banners.size() == 1){//只有一张图片
               view = View.inflate(mFragmentContext, R.layout.banner_image, null);
               ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner);
               fineGoodsListView.addHeaderView(view);
               imageLoader.displayImage(banners.get(0).bannerPicture, imageView, options_big);
               imageView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // The suffix carries userid only when it is non-empty, and username only
                       // when userid is also present; userid "42" with no username gives
                       // "&userid=42". The suffix is appended to bannerLink as-is, with its
                       // leading "&".
                       String userid = FileUtils.getString("userid", "");
                       String username = FileUtils.getString("username_for_h5", "");
                       sb = new StringBuilder();
                       if(!TextUtils.isEmpty(userid)){
                           sb.append("&userid="+userid);
                           if(!TextUtils.isEmpty(username)){
                               sb.append("&username="+username);
                           }
                       }
                       Intent intent = new Intent(mFragmentContext, WebViewActivity.class);
                       intent.putExtra("url", banners.get(0).bannerLink+sb.toString());
                       startActivity(intent);
                       mFragmentContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                   }
               });
           }else{
               // Largest multiple of the banner count not above 1073741823, so page index 0 maps
               // to the first banner with room to swipe both ways; with 4 banners, 1073741823 % 4
               // is 3, giving 1073741820.
               position = 1073741823 - (1073741823%banners.size());//从中间位置开始，以便可以向两侧无限轮播
               view = View.inflate(mFragmentContext, R.layout.banner, null);
               viewPager = (ViewPager) view.findViewById(R.id.vp);
               ll = (LinearLayout) view.findViewById(R.id.ll);
               // Dots are added to ll, so ll must be found first.
               initPoint();
               if(mBannerAdapter ==null){
                   mBannerAdapter = new BannerAdapter(mFragmentContext,banners);
                   viewPager.setAdapter(mBannerAdapter);
                   // Same start page as position, so the first page shown and the handler's next
                   // step agree.
                   viewPager.setCurrentItem(1073741823 - (1073741823%banners.size()));//定住图片顺序，使第一次轮播可以从第一张图片开始
               }else{
                   mBannerAdapter.notifyDataSetChanged();
               }
               // First roll tick; later ticks come from the handler rescheduling itself.
               handler.sendEmptyMessageDelayed(ROLL_PAGE, 2000);
               // The pager header and its page listener are added only while the list reports
               // fewer than two header views.
               if(fineGoodsListView.getHeaderViewsCount()<2){
                   fineGoodsListView.addHeaderView(view);
                   viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                       
                       @Override
                       public void onPageSelected(int pageIndex) {
                           // Keeps position in step with manual swipes, so the next roll tick
                           // moves on from the page the user left.
                           position = pageIndex;
                           // Maps the virtual page to a banner; with 4 banners, page 1073741821
                           // gives index 1, so only the second dot is highlighted.
                           int index = pageIndex % banners.size();
                           if(ll != null){
                               for (int i = 0; i < ll.getChildCount(); i++) {
                                   ImageView iv = (ImageView) ll.getChildAt(i);
                                   if(index == i){
                                       iv.setImageResource(R.drawable.point1);
                                   }else{
                                       iv.setImageResource(R.drawable.point2);
                                   }
                               }
                           }
                       }
                       
                       @Override
                       public void onPageScrolled(int arg0, float arg1, int arg2) {
                       }

                       @Override
                    public void onPageScrollStateChanged(int state) {
                        
                    }
                   });
               }
               
           }
           
       }
    }

    /**
     * Adds one dot per banner to ll, with the first highlighted; margins are in raw pixels: 10 on
     * each side and 5 below.
     */
    private void initPoint(){

        if( fineGoods.banners != null && banners.size() > 0){
            for (int i = 0; i < banners.size(); i++) {
                ImageView imageView = new ImageView(mFragmentContext);
                LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 0, 10, 5);
                imageView.setLayoutParams(params);
                if(i==0){
                    imageView.setImageResource(R.drawable.point1);
                }else{
                    imageView.setImageResource(R.drawable.dian2);
                }
                ll.addView(imageView);
            }
        }
    }

    @Override
    public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
        // The spinner is hidden on every failure, and a server message is toasted when present.
        hideProgressBar();
        if (error != null && !TextUtils.isEmpty(error.msg)) {
            Toast.makeText(mFragmentContext, error.msg, Toast.LENGTH_LONG).show();
        }
        // A failed first page or refresh shows the error view, whose retry comes back through
        // onRefresh.
        if (!isLoadMore) {
            mLoadingInfoView.showError(true);
            mLoadingInfoView.setVisibility(View.VISIBLE);
            fineGoodsListView.stopRefresh();
        } else {
            // the failed page is asked for again by the next load-more
            mPageNo--;
            fineGoodsListView.stopLoadMore();
        }
    }

    /**
     * Keeps the spinner off while another tab of MainActivity is current; otherwise the base rule
     * decides.
     */
    @Override
    protected boolean needShowProgressBar() {
        if (MainActivity.mCurrentTab != MainActivity.TAB_FINEGOODS) {
            return false;
        }
        return super.needShowProgressBar();
    }

    /**
     * Row adapter for the goods list; w and h are the cover image size in pixels, computed once
     * per adapter.
     */
    public class ListAdapter extends BaseListAdapter<FineGoods.FineGoodsItem> {

        int w;
        int h;

        public ListAdapter(List<FineGoods.FineGoodsItem> list, Context c) {
            super(list, c);
            // Screen width less 12 dp, with height at a 600:472 ratio; for w 708, h is 708 * 472 /
            // 600, which is 556 after integer division.
            w = AppUtil.getScreenWidth() - AppUtil.DensityUtil.dip2px(c, 12);
            h = w * 472 / 600;
        }

        @Override
        public List<FineGoods.FineGoodsItem> getAllList() {
            return super.getAllList();
        }

        /**
         * pos counts header rows, so the header count is subtracted to reach the data item; with
         * two headers, pos 3 opens item 1. pos 0 is ignored.
         */
        @Override
        public void onListItemClick(AdapterView<?> parent, View view, int pos, long id) {
            logger.v("click position:" + pos);
            int count = fineGoodsListView.getHeaderViewsCount();
            if(pos != 0){
                Intent intent = new Intent(getActivity(), ProbationReportsActivity.class);
                // The selected item's probationId is the only extra passed to the report screen.
                intent.putExtra("probationId", ((FineGoods.FineGoodsItem) getItem(pos-count)).probationId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
           
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FineGoods.FineGoodsItem fg = (FineGoods.FineGoodsItem) getItem(position);
            Holder holder = null;
            // Row views are reused: the holder is built and the image sized only when a new row
            // view is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_finegoods_list_item, null);
                holder = new Holder();
                RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.home_finegoods_item_ll);
                holder.name = (TextView) convertView.findViewById(R.id.home_finegoods_name_tv);
                holder.productImg = (ImageView) convertView.findViewById(R.id.home_findgoods_pic_iv);
                holder.userHeadLayout = (LinearLayout) convertView.findViewById(R.id.home_finegoods_userhead_layout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.productImg.getLayoutParams();
                params.width = w;
                params.height = h;
                holder.productImg.setLayoutParams(params);

                // The tag records the cover URL of the item the row view was created for.
                holder.productImg.setTag(fg.coverPicture);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String tagUrl = (String) holder.productImg.getTag();
            logger.v("tag:" + tagUrl);
            // When the row now shows a different URL than its tag, the old bitmap is cleared so it
            // is not shown while the new one loads.
            if (!fg.coverPicture.equals(tagUrl)) {
                holder.productImg.setImageBitmap(null);
            }
            imageLoader.displayImage(fg.coverPicture, holder.productImg, options_big);
            holder.name.setText(fg.probationTitle);
            // A reused row still holds the previous item's avatars, so they are removed before new
            // ones are added.
            holder.userHeadLayout.removeAllViews();
            if (fg.headImgUrls == null || fg.headImgUrls.size() <= 0) {
                return convertView;
            }
            // At most 8 avatars are shown, plus a "more" icon when there are over 8: 12 heads give
            // 9 views, exactly 8 give 8 avatars and no icon.
            if (fg.headImgUrls.size() > 8) {
                for (int i = 0; i < 8; i++) {
                    RoundImageView rImageView = setImageView();
                    FineGoods.HeadImg headImg = fg.headImgUrls.get(i);
                    imageLoader.displayImage(headImg.headImage, rImageView, options_userHead);
                    holder.userHeadLayout.addView(rImageView);
                }
                RoundImageView moreIV = setImageView();
                Bitmap moreBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.finegoods_userhead_more_icon);
                moreIV.setImageBitmap(moreBitmap);
                holder.userHeadLayout.addView(moreIV);
            } else {
                for (int i = 0; i < fg.headImgUrls.size(); i++) {
                    RoundImageView rImageView = setImageView();
                    FineGoods.HeadImg headImg = fg.headImgUrls.get(i);
                    imageLoader.displayImage(headImg.headImage, rImageView, options_userHead);
                    holder.userHeadLayout.addView(rImageView);
                }
            }

            return convertView;
        }

    }

    /**
     * Builds one 30 dp square avatar view; the 8 dp right margin is set on the same params object
     * the view already holds.
     */
    private RoundImageView setImageView() {
        RoundImageView roundImageView = new RoundImageView(getActivity());
        int width = AppUtil.DensityUtil.dip2px(getActivity(), 30);
        int margin = AppUtil.DensityUtil.dip2px(getActivity(), 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        roundImageView.setLayoutParams(params);
        params.rightMargin = margin;
        return roundImageView;
    }

    /**
     * Caches a row's child views on its tag so reused rows skip findViewById.
     */
    public static class Holder {
        public LinearLayout userHeadLayout;
        public ImageView productImg;
        public TextView name;
    }

    @Override
    public void onResume() {
        logger.v("fineFragment:-----onResume");
        super.onResume();
        // ShareSDK is initialised on every resume.
        ShareSDK.initSDK(mFragmentContext);
        // Skipped on the first resume, when the banner list is still empty; after that, rolling
        // resumes with a 2000 ms delay.
        if(!isFirst && banners.size() > 1){
            handler.sendEmptyMessageDelayed(ROLL_PAGE, 2000);
        }
        isFirst = false;
    }

    @Override
    public void onPause() {
        logger.v("fineFragment:-----onPause");
        super.onPause();
        // The handler carries only roll messages here, so clearing all its messages stops rolling
        // while the fragment is paused.
        if(banners.size() > 1){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 in replace mode; this is also the retry path from the error view.
        mPageNo = 1;
        isLoadMore = false;
        loadFineGoodsList();
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // Raised before the request; onFailure lowers it again if this page fails.
        mPageNo++;
        loadFineGoodsList();
    }
    
    /**
     * True until the first onResume has run.
     */
    private boolean isFirst = true;
    private List<FineGoods.Banner> banners = new ArrayList<FineGoods.Banner>();
    /**
     * Message code for one auto-roll step.
     */
    private static final int ROLL_PAGE = 9;
    private ViewPager viewPager;
    private LinearLayout ll;
    /**
     * Current virtual pager page, advanced by the handler and overwritten by manual swipes.
     */
    private int position;
    
    
/**
 * Each ROLL_PAGE moves the pager one page and posts the next step after 2000 ms, so one message
 * keeps the cycle going until removeCallbacksAndMessages(null) clears it; while viewPager is null
 * the cycle ends.
 */
private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
        if(msg.what == ROLL_PAGE){
            if(viewPager != null){
                viewPager.setCurrentItem(position+1);
                sendEmptyMessageDelayed(ROLL_PAGE, 2000);
            }
        }
    };
};

/**
 * Pager over a virtually endless page range; each page position maps to a banner by modulo.
 */
private class BannerAdapter extends PagerAdapter{
    
    private List<FineGoods.Banner> list;
    public BannerAdapter(Context context,List<FineGoods.Banner> list) {
        this.list = list;
    }
    @Override
    public int getCount() {
        // A count this large keeps the user far from either end when starting near the middle.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container,  int position) {
        // list is the fragment's banners list passed in by setHeadView, so its size and
        // banners.size() are the same number.
        final int index = position % banners.size();
        View view = View.inflate(mFragmentContext, R.layout.image_banner, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner);
        container.addView(view);
        // Pressing a banner stops rolling, and lifting or cancelling the touch restarts it after
        // 2000 ms; returning false lets the click listener still fire.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    logger.v("ACTION_DOWN");
                    handler.removeCallbacksAndMessages(null);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    logger.v("ACTION_CANCEL");
                    handler.sendEmptyMessageDelayed(ROLL_PAGE, 2000);
                    break;
                case MotionEvent.ACTION_UP:
                    logger.v("ACTION_UP");
                    handler.sendEmptyMessageDelayed(ROLL_PAGE, 2000);
                    break;
                default:
                    break;
                } 
                return false;
            }
        });
        imageLoader.displayImage(list.get(index).bannerPicture, imageView, options);
        imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                logger.v("index:" + index);
                String userid = FileUtils.getString("userid", "");
                String username = FileUtils.getString("username_for_h5", "");
                logger.v("username:" + username);
                sb = new StringBuilder();
                if(!TextUtils.isEmpty(userid)){
                    sb.append("&userid="+userid);
                    if(!TextUtils.isEmpty(username)){
                        sb.append("&username="+username);
                    }
                }
                Intent intent = new Intent(mFragmentContext, WebViewActivity.class);
                // Same link building as the single-banner header: the user suffix is appended to
                // this banner's link.
                intent.putExtra("url", list.get(index).bannerLink+sb.toString());
                startActivity(intent);
                mFragmentContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                
            }
        });
        return view;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {//View对象移除
        // The object returned from instantiateItem is the page view itself, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    
}

    /**
     * Lets the host start rolling; a 0- or 1-banner header never rolls.
     */
    public void startRoll() {
        logger.v("startRoll");
        if(banners.size() > 1){
            handler.sendEmptyMessageDelayed(ROLL_PAGE, 2000);
        }
    }

    /**
     * Lets the host stop rolling by clearing every pending handler message.
     */
    public void stopRoll(){
        logger.v("stopRoll");
        if(banners.size() > 1){
            handler.removeCallbacksAndMessages(null);
        }
    }

}
