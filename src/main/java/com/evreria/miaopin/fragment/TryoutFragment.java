/*
 * Shows a paged list of trial products in an IOSListView, fetched by posting
 * ProbationProductsRequest through HttpManager and answered in onSuccess or onFailure with the
 * code GET_TRIALPRODUCTS. Refresh and load-more share the same pageNo, isLoading and isLoadMore
 * rules: refresh resets to page 1 and replaces mProbationProductInfos, load-more raises the page
 * and appends. The adapter is built inside onSuccess on the first data and only notified
 * afterwards. Each row shows a sized cover image, an end time, points and an expert-only label,
 * and tapping it opens ApplyTryingActivity. ShareSDK is set up when the view is created and again
 * on every resume.
 */
package com.evreria.miaopin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.ProbationProductsRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ProbationProductsList;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.shakeactivity.ApplyTryingActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.view.IOSListView;
import com.evreria.miaopin.view.LoadingInfoView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 试用页面
 * 
 */
public class TryoutFragment extends BaseFragment implements
        IRequestResultListener, LoadingInfoView.RefreshListener,
        IOSListView.IOSListViewListener {

    private IOSListView mProductsListView;
    private LoadingInfoView mLoadingInfoView;
    private ProbationProductAdapter mAdapter;
    /**
     * Backs the adapter; cleared on a refresh success and appended to on every success with a
     * non-null list.
     */
    private List<ProbationProductsList.ProbationProductInfo> mProbationProductInfos = new ArrayList<ProbationProductsList.ProbationProductInfo>();
    private static final IJYBLog logger = JYBLogFactory
            .getLogger("TryoutFragment");
    private int pageNo = 1;
    /**
     * Five items are asked for per page.
     */
    private int pageSize = 5;

    /**
     * Cleared by both callbacks; while true, refresh and load-more gestures are ignored.
     */
    private boolean isLoading = false;
    private boolean isLoadMore;
    /**
     * Passed into each request and echoed back as msg to the callbacks.
     */
    private static final int GET_TRIALPRODUCTS = 0;

    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.miaopin_img_tip).showImageOnFail(R.drawable.miaopin_img_tip)
            .cacheInMemory().cacheOnDisc().build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tryout_layout,
                container, false);

        return view;
    }
 
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	
    	// Runs before the super call and the view setup, with the application context.
    	ShareSDK.initSDK(AppUtil.getAppContext());
    	
        super.onViewCreated(view, savedInstanceState);

        mProductsListView = (IOSListView) view
                .findViewById(R.id.home_tryoutgoods_list);
        mLoadingInfoView = (LoadingInfoView) view.findViewById(R.id.loadingInfo_tryout);

        mProductsListView.setIOSListViewListener(this);
        mProductsListView.setPullLoadEnable(true);
        mProductsListView.setPullRefreshEnable(true);
        mLoadingInfoView.setRefreshListener(this);
        
        // The first page loads at once and, with isLoadMore false, is treated as a replace.
        loadProbationProducts(pageNo);
    }

    /**
     * The page argument is not read; every caller passes the field itself, and the field pageNo is
     * what gets sent.
     */
    private void loadProbationProducts(final int page) {
    	
        RequestParams params = new RequestParams();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
    	
    	ProbationProductsRequest request = new ProbationProductsRequest(mFragmentContext, params, this, GET_TRIALPRODUCTS);
    	HttpManager.getInstance().post(request);
        
    }

    @Override
    public void onRefresh() {

    	if(!isLoading){
    		isLoading = true;
    		pageNo = 1;
    		isLoadMore = false;
    		// Turns load-more back on after an earlier empty page switched it off.
    		mProductsListView.setPullLoadEnable(true);

    		loadProbationProducts(pageNo);
    	}
    	
    }

    @Override
    public void onLoadMore() {
    	
    	if(!isLoading){
    		isLoading = true;
    		// Raised before the request so a failed load-more can step it back.
    		pageNo ++;
    		isLoadMore = true;
    		loadProbationProducts(pageNo);
    	}
    	
    }

    public class ProbationProductAdapter extends BaseListAdapter<ProbationProductsList.ProbationProductInfo> {
    	 
    	  /**
    	   * Overwritten on every bind, so they hold the ids of the row bound most recently.
    	   */
    	  private String probationId;
    	  private String productId;
    	  int w ;
    	  int h ;

    	public ProbationProductAdapter(List<ProbationProductsList.ProbationProductInfo> list, Context context) {
			super(list, context);
			
			// The image width is the screen width less 12dp in pixels, and the height keeps a
			// 600:472 ratio; e.g. on a 1080px screen where 12dp is 36px, w is 1044 and h is
			// 1044*472/600 = 821 after integer division.
			w= AppUtil.getScreenWidth()-(AppUtil.DensityUtil.dip2px(context,4+8));
			h = w*472/600;
			
		}

		@Override
		public void onListItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Position 0 is skipped; other positions have the header count subtracted before
			// indexing mList, e.g. with one header, position 2 is item 1.
			if(pos!=0){
				   logger.v("click products item :" + (pos-1));
				  pos =pos-mProductsListView.getHeaderViewsCount();
				  ProbationProductsList.ProbationProductInfo p = mList.get(pos);
		           Intent intent = new Intent(getActivity(), ApplyTryingActivity.class);
		           intent.putExtra("probationId", p.probationId);
		           intent.putExtra("productId", p.productId);
		           startActivity(intent);
		           getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			   final ProbationProductsList.ProbationProductInfo probationProductInfo = (ProbationProductsList.ProbationProductInfo) getItem(position);
			   ViewHolder viewHolder = null;

		        if (convertView == null) {
		            viewHolder = new ViewHolder();
		            convertView = View.inflate(AppUtil.getAppContext(),
		                    R.layout.item_tryout, null);
		            viewHolder.productImg = (ImageView) convertView
		                    .findViewById(R.id.iv_product_tryout);
		            viewHolder.countDown = (TextView) convertView
		                    .findViewById(R.id.tv_count_down_tryout);
		            viewHolder.productDes = (TextView) convertView
		                    .findViewById(R.id.tv_product_des_tryout);
		            viewHolder.applyIntegral = (TextView) convertView
		                    .findViewById(R.id.tv_integral_tryout);
		            viewHolder.applyCondition = (TextView) convertView
		                    .findViewById(R.id.tv_apply_condition_tryout);
		         
		            viewHolder.tryLayout =  (RelativeLayout) convertView.findViewById(R.id.trylayout);
		            
		           // The image size is applied only at inflation; recycled rows keep it since w
		           // and h never change.
		           RelativeLayout.LayoutParams r=(RelativeLayout.LayoutParams) viewHolder.productImg.getLayoutParams();
		           r.width =w;
		           r.height= h;
		           viewHolder.productImg.setLayoutParams(r);
		           
		           // Set only when the row is first inflated, so it keeps the cover URL of that
		           // first item.
		           viewHolder.productImg.setTag(probationProductInfo.coverPicture);
		           convertView.setTag(viewHolder);
		            
		        } else {
		            viewHolder = (ViewHolder) convertView.getTag();
		        }

			    String tagUrl =(String) viewHolder.productImg.getTag();
				logger.v("tag:"+tagUrl);
				// When the cover URL differs from the tag, the old bitmap is cleared so a recycled
				// row does not briefly show another product's picture.
				if(!(probationProductInfo.coverPicture).equals(tagUrl)){
					viewHolder.productImg.setImageBitmap(null);
				}
				
	            imageLoader.displayImage(probationProductInfo.coverPicture,
	                    viewHolder.productImg, options);

	            String endTime = AppUtil.convertTime(probationProductInfo.endTime);
	            
	            probationId = probationProductInfo.probationId;
	            productId = probationProductInfo.productId;
	            
	            viewHolder.countDown.setText(endTime);
	            viewHolder.productDes.setText(probationProductInfo.probationName);
	            String applyQualificationType;
	            ArrayList<ProbationProductsList.ProbationProductInfo.ProbationCondition> conditions = probationProductInfo.probationCondition;
	            // a recycled row may still show the previous trial's "达人可申请"
	            viewHolder.applyCondition.setText("");
	            // The first condition whose qualificationType is "1" shows the expert label with
	            // its points and returns; other conditions each overwrite the points, so the last
	            // one wins. E.g. types "0" (10), "1" (50), "0" (5) show 50 and the label; "0"
	            // (10), "0" (20) show 20 and no label.
	            if (conditions != null && conditions.size() > 0) {
	                for (int i = 0; i < conditions.size(); i++) {
	                    ProbationProductsList.ProbationProductInfo.ProbationCondition condition = conditions.get(i);
	                    applyQualificationType = condition.qualificationType;
	                    if ("1".equals(applyQualificationType)) {
	                        viewHolder.applyCondition.setText("达人可申请");
	                        viewHolder.applyIntegral.setText("申请妙豆：" + condition.point);
	                        return convertView;
	                    } else {
	                        viewHolder.applyIntegral.setText("申请妙豆：" + condition.point);
	                    }
	                }

	            } else {

	                // With no conditions the points line gets placeholder text.
	                viewHolder.applyIntegral.setText("申请妙豆：谁知道！");

	            }
			return convertView;
		}
    	
    }
    
    /**
     * Holds one row's child views, stored in the row's tag for reuse.
     */
    public static class ViewHolder{
        ImageView productImg;
        TextView countDown;
        TextView productDes;
        TextView applyIntegral;
        TextView applyCondition;
        
        RelativeLayout tryLayout;
    }

    @Override
    public void onSuccess(int msg, Object result) {

        switch (msg) {
            case GET_TRIALPRODUCTS:
            	// Cleared only for this request code, since other codes fall through the switch.
            	isLoading = false;
            	
                // Hides the error view a failed first load may have left visible.
                if (mLoadingInfoView.getVisibility() == View.VISIBLE) {
                	mLoadingInfoView.setVisibility(View.GONE);
                }
                
                mProductsListView.stopRefresh();
                mProductsListView.stopLoadMore();
                
                ProbationProductsList probationProductsList = (ProbationProductsList) result;
                // A null result is treated as an empty page.
                List<ProbationProductsList.ProbationProductInfo> list = probationProductsList == null ? null : probationProductsList.probaitonList;
                if(isLoadMore){
                	// An empty load-more page turns off further loading and tells the user.
                	if(list == null || list.size()==0){
        				mProductsListView.setPullLoadEnable(false);
						// 没有更多数据了
						Toast.makeText(mFragmentContext, "没有更多数据了", Toast.LENGTH_LONG).show();
        			}
             	}else {
					//非加载更多，清空数据源
					mProbationProductInfos.clear();
				}
                
                // The adapter is created with the application context on the first non-null page
                // and made the item click handler; later pages only notify it.
                if (list != null ) {
                	
     				mProbationProductInfos.addAll(list);
     				
     				if (mAdapter == null) {
                        mAdapter = new ProbationProductAdapter(mProbationProductInfos,AppUtil.getAppContext());
                        mProductsListView.setAdapter(mAdapter);
                        mProductsListView.setOnItemClickListener(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                
                break;

        }

    }

    @Override
    public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
    	
    	// Cleared before the switch, so every failure allows a new gesture.
    	isLoading = false;
    	
        switch (msg) {
            case GET_TRIALPRODUCTS:
            	
            	// A failed first load or refresh shows the error view, whose retry listener calls
            	// onRefresh.
            	if(!isLoadMore){
            		//首次加载数据
            		mLoadingInfoView.showError(true);
            		// 首次加载失败，显示失败提示view
                    mLoadingInfoView.setVisibility(View.VISIBLE);
                    mProductsListView.stopRefresh();
            	} else {
                    // the failed page is asked for again by the next load-more
                    pageNo--;
                    mProductsListView.stopLoadMore();
                }
                // The server's message is preferred; otherwise a generic busy message is shown for
                // longer.
                if (error != null && !TextUtils.isEmpty(error.msg)) {
                    Toast.makeText(mFragmentContext, error.msg, Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(mFragmentContext, "服务器或网络有点忙，请稍候再试", Toast.LENGTH_LONG).show();
                }
            	
                break;
        }

    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs again on each resume, this time with the fragment's host context.
    	ShareSDK.initSDK(mFragmentContext);
    }
}
