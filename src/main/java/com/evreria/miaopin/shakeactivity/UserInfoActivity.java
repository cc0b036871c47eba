/*
 * Shows another user's profile: header details, up to three trial reports, tags, and a paged list
 * of their products that can be liked or unliked. onCreate binds the views, registers a local
 * broadcast receiver and sends two requests. Their results return through onSuccess or onFailure,
 * told apart by the request-code constants, and the progress bar is hidden on success only once
 * both have arrived. Product pages accumulate in the shared list that ProductAdapter renders,
 * while the field index remembers which item a like request or detail screen refers to, so the
 * reply or a later broadcast updates that entry. Two tabs toggle between the profile section and
 * the product list.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.CancelLikeRequest;
import com.evreria.miaopin.buisnessrequest.GetHisProductsRequest;
import com.evreria.miaopin.buisnessrequest.OtherUserInfoRequest;
import com.evreria.miaopin.buisnessrequest.UserAddLikeRequest;
import com.evreria.miaopin.model.HisProductsInfo;
import com.evreria.miaopin.model.OtherUserInfo;
import com.evreria.miaopin.model.ProbationReport;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.DESHelper;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.ContainerWrapView;
import com.evreria.miaopin.view.IOSListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class UserInfoActivity extends TranslateAnimationActivity implements View.OnClickListener,IRequestResultListener,IOSListView.IOSListViewListener{

	/**
	 * Head images fall back to the default drawable when the URL is empty or loading fails, and
	 * are cached both in memory and on disc.
	 */
	protected DisplayImageOptions options_headImg = new DisplayImageOptions.Builder()//
		.showImageForEmptyUri(R.drawable.miaomiaojun)//
		.showImageOnFail(R.drawable.miaomiaojun)//
		.cacheInMemory()//
		.cacheOnDisc()//
		.build();
	private ProductAdapter mProductAdapter;

	private TextView mProbationCounts;
	private LinearLayout mTabLL;

	private TextView mShiYongNum;
	private LinearLayout mContainer;
	private int screenWidth;
	private OtherUserInfo mUserInfo;

	private ImageView mBG;
	private TextView mUserAuth;
	private TextView mUserDaren;

	private int userId;
	private TextView mLikeNum;

	private ProbationsAdapter mAdapter;

	private ImageView mHeadImageView;
	private TextView mNickTextView;
	private TextView mAuTextView;
	private TextView mJiFenTextView;

	/**
	 * Every loaded page is appended here; ProductAdapter wraps this same list object, so adding
	 * items and calling notifyDataSetChanged is enough to show them.
	 */
	private ArrayList<HisProductsInfo.HisProductsItem> list = new ArrayList<HisProductsInfo.HisProductsItem>();

	private IOSListView mListView;

	private static final int GET_PROBATION_USERINFO = 0x01;
	private static final int GET_HIS_PRODUCTS = 0x02; 
	private static final int REQUEST_ADD_ZAN = 0x03;
	private static final int REQUEST_CANCEL_ZAN = 0x04;
	
	private TextView mHome;
	private TextView mFoods;
	private View mHomeLayout;
	private View mHomeLine;
	private View mFoodsLine;
	
	/**
	 * Both flags must be true before a successful load hides the progress bar, because the two
	 * initial requests can finish in either order.
	 */
	private boolean userInfoLoaded;
	private boolean productsLoaded;
	private String[] tags;
	private ContainerWrapView mTagView;
	private List<ProbationReport> reports;
	private RefreshListReceiver mReceiver;
	/**
	 * Position in list of the item last tapped or liked; onSuccess and RefreshListReceiver read it
	 * to know which entry to update.
	 */
	private int index;
	
	/**
	 * Starts at 1 to match the first request in onCreate; onLoadMore increments it and a failed
	 * load-more decrements it again.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Set by onLoadMore and cleared by every onSuccess or onFailure, so scrolling cannot start a
	 * second page request while one is pending.
	 */
	private boolean isLoading;
	private boolean isLoadMore;
	private LinearLayout mTagLL;
	private LinearLayout mNoTagLL;
	private HisProductsInfo hisProductsInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_userinfo);
        // If the extra is missing, -1 is used and sent as hisUserId.
        userId = getIntent().getIntExtra("userId", -1);

        screenWidth = AppUtil.getScreenWidth();
        mHeadImageView = (ImageView)findViewById(R.id.userinfo_user_head_iv);
        mNickTextView = (TextView)findViewById(R.id.tv_user_nick);
        mAuTextView = (TextView)findViewById(R.id.userinfo_auth_text);
        mLikeNum = (TextView)findViewById(R.id.userinfo_like_num);
        mJiFenTextView = (TextView)findViewById(R.id.userinfo_edit_tv);
        mContainer = (LinearLayout)findViewById(R.id.fl_container);
        mShiYongNum = (TextView)findViewById(R.id.tv_his_trials_count);
        mBG = (ImageView)findViewById(R.id.userinfo_top_big_userimg);
        mUserAuth = (TextView)findViewById(R.id.userinfo_realname_auth_icon);
        mUserDaren = (TextView)findViewById(R.id.userinfo_daren_auth_icon);
        
        mTagLL = (LinearLayout)findViewById(R.id.ll_tag);
        mNoTagLL = (LinearLayout)findViewById(R.id.no_tag);//有试用无标签
        
        mListView = (IOSListView)findViewById(R.id.his_foods_list);
        mListView.setIOSListViewListener(this);
		// Only load-more paging is used, which is why onRefresh is empty.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
        
        mHome = (TextView)findViewById(R.id.home);
        mFoods = (TextView)findViewById(R.id.foods);
        mHome.setOnClickListener(this);
        mFoods.setOnClickListener(this);
        
        mHomeLine = findViewById(R.id.homeline);
        mFoodsLine = findViewById(R.id.foodsline);
        
        mHomeLayout = findViewById(R.id.his_home_ll);

        mTabLL = (LinearLayout)findViewById(R.id.his_tab);
        initView();
        
        // Shown before the requests start; a success hides it only when both initial loads have
        // finished, while any failure hides it at once.
        showProgressBar();
        
        mReceiver = new RefreshListReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_his_product");
		// Registered before any item can be opened so like changes made on the detail screen reach
		// this list; onDestroy unregisters it.
		AppUtil.getLocalBroadcastManager().registerReceiver(mReceiver, intentFilter);
        loadProbationUserInfo();
        // Passes 1 explicitly, matching the initial value of the pageNo field.
        loadProductData(1);
        
	}

	/**
	 * The parameter shadows the pageNo field; onLoadMore passes the already-incremented field
	 * value.
	 */
	private void loadProductData(int pageNo) {
		RequestParams params = new RequestParams();
		params.put("hisUserId", ""+userId);
		params.put("pageNo", ""+pageNo);
		params.put("pageSize", ""+pageSize);
		GetHisProductsRequest request = new GetHisProductsRequest(this, params, this, GET_HIS_PRODUCTS);
		HttpManager.getInstance().post(request);
		
	}

	private void loadProbationUserInfo() {
		RequestParams params = new RequestParams();
		params.put("hisUserId", ""+userId);
		OtherUserInfoRequest request = new OtherUserInfoRequest(this, params, this, GET_PROBATION_USERINFO);
		HttpManager.getInstance().post(request);
	}

	/**
	 * Requires mUserInfo to be set, so it is only called from onSuccess after the user-info result
	 * is stored.
	 */
	private void setUserInfo() {
		imageLoader.displayImage(mUserInfo.headImgUrl, mHeadImageView, options_headImg);
		imageLoader.displayImage(mUserInfo.headImgUrl, mBG, options_headImg);
		mNickTextView.setText(mUserInfo.nickName);
		if(TextUtils.isEmpty(mUserInfo.authenticateName)){
			mAuTextView.setVisibility(View.GONE);
		}else{
			mAuTextView.setText(mUserInfo.authenticateName);
		}
		// Only identityStatus 2 gets the highlighted verified badge; every other value shows the
		// grey unverified style, and userType 1 is handled the same way below.
		if(mUserInfo.identityStatus == 2){
			mUserAuth.setText("实名认证");
			mUserAuth.setBackgroundResource(R.drawable.userinfo_auth_background_on);
			mUserAuth.setTextColor(Color.WHITE);
		}else{
			mUserAuth.setText("未实名认证");
			mUserAuth.setBackgroundResource(R.drawable.userinfo_auth_background_off);
			mUserAuth.setTextColor(0xFFA8A8A8);
		}
		if(mUserInfo.userType == 1){
			mUserDaren.setText("试用达人");
			mUserDaren.setBackgroundResource(R.drawable.userinfo_auth_background_on);
			mUserDaren.setTextColor(Color.WHITE);
		}else{
			mUserDaren.setText("非试用达人");
			mUserDaren.setBackgroundResource(R.drawable.userinfo_auth_background_off);
			mUserDaren.setTextColor(0xFFA8A8A8);
		}
		mLikeNum.setText("被赞 "+mUserInfo.likedNum);
		mJiFenTextView.setText("妙豆 "+mUserInfo.integral);
		mShiYongNum.setText(mUserInfo.probationNum+"");
		reports = mUserInfo.hisProbations;
		logger.v("reports.size:"+(reports == null ? 0 : reports.size()));
		// With no reports the whole three-slot container is hidden rather than left with empty
		// slots.
		if(reports!=null && reports.size()!=0){
			setHisProbationData();
		} else{
			mContainer.setVisibility(View.GONE);
		}
		
		// Each label inflates its own tag view into mTagView; with none, the tag row is hidden and
		// the no-tag placeholder is shown instead.
		if(mUserInfo.labels!=null && mUserInfo.labels.size()!=0){
			for(int i = 0;i<mUserInfo.labels.size();i++){
				View v = View.inflate(this, R.layout.tag_user, null);
				TextView textView = (TextView)v.findViewById(R.id.tv);
				textView.setText(mUserInfo.labels.get(i));
				mTagView.addView(v);
			}
		}else{
			mTagLL.setVisibility(View.GONE);
			mNoTagLL.setVisibility(View.VISIBLE);
		}
		// Keeps the product list hidden because the profile section is the visible tab until the
		// foods tab is tapped.
		mListView.setVisibility(View.GONE);
	}

	/** 
	 * 显示最多三条试用报告，不足三条的位置隐藏
	 */
	private void setHisProbationData() {
		// Four 12dp gaps are removed from the screen width and the rest is split into three square
		// cells, e.g. 1080 px with 12dp = 36 px gives (1080 - 144) / 3 = 312 px.
		int image_width = (this.screenWidth - AppUtil.DensityUtil.dip2px(this, 12)*4)/3;
		// Clears earlier slots so a repeated call does not stack more than three.
		mContainer.removeAllViews();
		for (int i = 0; i < 3; i++) {
			
			View view = View.inflate(getApplicationContext(),
					R.layout.item_other_trial, null);
			final ImageView imageView = (ImageView) view.findViewById(R.id.iv_report_list);
			TextView textView = (TextView) view.findViewById(R.id.tv_report_des_list);
			
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			lp1.width = image_width;
			lp1.height = image_width;
			imageView.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) textView
					.getLayoutParams();
			lp2.width = image_width;
			textView.setLayoutParams(lp2);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(this, 12);
			view.setLayoutParams(layoutParams);
			mContainer.addView(view);
			logger.v("size:"+mUserInfo.hisProbations.size());
			 // Three slots are always added; slot i is filled only if report i exists, otherwise
			 // it is made INVISIBLE so it still takes space, e.g. with two reports the third slot
			 // stays blank and the others keep their positions.
			 if((i+1)>mUserInfo.hisProbations.size()){
					view.setVisibility(View.INVISIBLE);
				}else{
					final ProbationReport report = mUserInfo.hisProbations.get(i);
					imageLoader.displayImage(report.coverPicture, imageView, options);
					textView.setText(report.probationName);
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),ProbationReportDetailActivity.class);
							intent.putExtra("reportId",String.valueOf(report.reportId));
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
			
		}
	}
	
	private void setFoodsListData() {
		logger.v("setFoodsListData:"+mProductAdapter);
		// An empty page stops further load-more; if it is the first page, the user has no products
		// and the tab bar is hidden entirely.
		if(hisProductsInfo.hisProducts == null || hisProductsInfo.hisProducts.size() == 0){//没有商品
			mListView.setPullLoadEnable(false);
			if(!isLoadMore){
				mTabLL.setVisibility(View.GONE);
			logger.v("------not food");
		}
			
		}else{//有商品
			// A short page means it was the last, e.g. 7 items with pageSize 10 disables
			// load-more.
			if(hisProductsInfo.hisProducts.size()<pageSize){
				mListView.setPullLoadEnable(false);
			}
			list.addAll(hisProductsInfo.hisProducts);
			// The adapter is created once on the first non-empty page and reused afterwards, since
			// it already wraps list.
			if(mProductAdapter==null){
				mProductAdapter = new ProductAdapter(list, this);
				mListView.setAdapter(mProductAdapter);
				mListView.setOnItemClickListener(mProductAdapter);
			}else{
				mProductAdapter.notifyDataSetChanged();
			}
			// Called after every page so the list is sized to all its rows.
			setListViewHeightBasedOnChildren(mListView);
		}
		
	}

	public static class Holder{
		public TextView productName;
		public TextView productPrice;
		public TextView productDelivery;
		public ImageView productImg;
		private TextView likeCount;
		private ImageView ZanIV;
	}
	public class ProductAdapter extends BaseListAdapter<HisProductsInfo.HisProductsItem> {

		public ProductAdapter(List<HisProductsInfo.HisProductsItem> list, Context c) {
			super(list, c);
		}
		
		@Override
		public void onListItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// Header rows count toward pos but not toward adapter positions, so they are
			// subtracted before indexing.
			int count = mListView.getHeaderViewsCount();
			logger.v("count:"+count+"   click:"+pos);
			// Position 0 is the list header and opens nothing.
			if(pos==0){//列表头  屏蔽点击事件
				return;
			}
			try {
				// Remembered so a like change made on the detail screen, reported later by
				// broadcast, updates this item.
				index = pos-count;
				HisProductsInfo.HisProductsItem productInfo = (HisProductsInfo.HisProductsItem) getItem(pos-count);
				Intent intent = new Intent(UserInfoActivity.this,ProductDetailsActivity.class);
				// The stored user id is preferred and the id saved from the web page is the
				// fallback; with either one present, the detail URL carries a DESHelper-encrypted
				// JSON payload with the user, product and shop ids, otherwise the plain product
				// link is opened.
				String userid = FileUtils.getString("userid", "");
				String userid_h5 = FileUtils.getString("userid_form_h5", null);
				userid = TextUtils.isEmpty(userid) ? userid_h5 : userid;
				if (!TextUtils.isEmpty(userid)) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userid", userid);
					jsonObject.put("type", 3);
					jsonObject.put("gid", productInfo.productId);
					jsonObject.put("shopweb_id", productInfo.shopwebId);

					String edata = DESHelper.encrypt(jsonObject.toString(),"PLACEHLD");
					intent.putExtra("url","http://www.shop-portal.example/index.php/Account/Miaopin/loginToHTML/edata/"+ edata);
				}else{
					intent.putExtra("url",productInfo.productLink);
				}
				intent.putExtra("productUrl", productInfo.productLink);
				intent.putExtra("productId", productInfo.productId);
				intent.putExtra("shopwebId", productInfo.shopwebId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HisProductsInfo.HisProductsItem item = (HisProductsInfo.HisProductsItem) getItem(position);
			Holder holder;
			// Row views are reused: a new row inflates its views once and keeps them in a Holder
			// tag, and a recycled row takes its Holder from the tag.
			if(convertView == null){
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.his_products_item, null);
				holder.productName = (TextView) convertView.findViewById(R.id.his_food_name);
				holder.productPrice = (TextView) convertView.findViewById(R.id.his_food_price);
				holder.productDelivery = (TextView) convertView.findViewById(R.id.his_food_delivery);
				holder.productImg = (ImageView) convertView.findViewById(R.id.his_food_img);
				
				holder.likeCount = (TextView)convertView.findViewById(R.id.his_food_likenum_tv);
				holder.ZanIV = (ImageView)convertView.findViewById(R.id.iv_his_food);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			holder.productName.setText(item.productName);
			holder.productPrice.setText(item.productPrice);
			holder.productDelivery.setText(item.distributionMode);
			imageLoader.displayImage(item.productPicture, holder.productImg, options);
			
			// A zero count is hidden but its text is still set, so a recycled row never shows a
			// stale number.
			if(item.likeNumber==0){
				holder.likeCount.setText(""+item.likeNumber);
				holder.likeCount.setVisibility(View.INVISIBLE);
			}else{
				holder.likeCount.setVisibility(View.VISIBLE);
				holder.likeCount.setText(""+item.likeNumber);
			}
			if(item.likeStatus==0){
				holder.ZanIV.setImageResource(R.drawable.report_zan_1);
			}else{
				holder.ZanIV.setImageResource(R.drawable.report_zan_2);
			}
			holder.ZanIV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Does nothing when needLogin returns true; otherwise the progress bar shows
					// until the like reply hides it.
					if(AppUtil.needLogin(UserInfoActivity.this)){
						return;
					}else{
						showProgressBar();
						// Stores the adapter position so onSuccess changes this item's count and
						// status.
						index = position;
						// likeStatus 1 means already liked, so the tap cancels; any other value
						// adds a like.
						if(1==item.likeStatus){
						cancelZan(item.productId,"10");
					}else{// 0-没赞过
						zan(item.productId,"7");
					}
					}
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Renders one trial report per row with cover image and name, reusing views through
	 * ViewHolder; a click opens the report detail with reportId passed as a string.
	 */
	private class ProbationsAdapter extends BaseListAdapter<ProbationReport> {
		
		public ProbationsAdapter(List<ProbationReport> list, Context c) {
			super(list, c);
		}

		@Override
		public void onListItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			logger.v("click position:"+pos);
			final ProbationReport report = (ProbationReport) getItem(pos);
			Intent intent = new Intent(getApplicationContext(),ProbationReportDetailActivity.class);
			intent.putExtra("reportId",String.valueOf(report.reportId));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProbationReport report = (ProbationReport) getItem(position);
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_other_trial, null);
				holder.reportIV = (ImageView) convertView.findViewById(R.id.iv_report_list);
				holder.reportDes = (TextView) convertView.findViewById(R.id.tv_report_des_list);
				
				convertView.setTag(holder); 
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.reportDes.setText(report.probationName);
			imageLoader.displayImage(report.coverPicture, holder.reportIV, options);
			return convertView;
		}
	}
	
	
	
	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_his_trials).setOnClickListener(this);
		mProbationCounts = ((TextView) findViewById(R.id.tv_his_trials_count));
		mTagView = (ContainerWrapView) findViewById(R.id.wrapview_tag_tryout);

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.home:
			// The selected tab text turns green and the other grey, its underline is shown, and
			// the matching section is swapped into view.
			mHome.setTextColor(0xFF00B160);
			mFoods.setTextColor(0xFFA4ADA9);
			
			mListView.setVisibility(View.GONE);
			mHomeLayout.setVisibility(View.VISIBLE);
			
			mFoodsLine.setVisibility(View.GONE);
			mHomeLine.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return;
		case R.id.foods:
			mHome.setTextColor(0xFFA4ADA9);
			mFoods.setTextColor(0xFF00B160);
			
			mListView.setVisibility(View.VISIBLE);
			mHomeLayout.setVisibility(View.GONE);
			
			mFoodsLine.setVisibility(View.VISIBLE);
			mHomeLine.setVisibility(View.GONE);
			break;
		case R.id.rl_his_trials:
			Intent intent1 = new Intent(this, HisProbationsActivity.class);//去试用记录
			// userId is boxed to Long so the extra is stored as a long value.
			intent1.putExtra("hisUserId", Long.valueOf(userId));
			startActivity(intent1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
		
	}

	private class RefreshListReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			  // Reads the like count and status sent with the broadcast, both defaulting to 0, and
			  // copies them onto the item at index.
			  if("refresh_his_product".equals(intent.getAction())){
				 int likeNumber = intent.getIntExtra("likeNumber", 0);
				 int likeStatus = intent.getIntExtra("likeStatus", 0);
				 logger.v("index:"+index+"---onReceive  refresh"+likeNumber+"----"+likeStatus);
				// index comes from the last click or like and may point past the current list, so
				// out-of-range values are ignored.
				if(index < list.size()){//index 可能超出列表范围
					HisProductsInfo.HisProductsItem hisProductsItem  = list.get(index);
					hisProductsItem.likeStatus = likeStatus;
					hisProductsItem.likeNumber = likeNumber;
					mProductAdapter.notifyDataSetChanged();
				}

			}
		}
	}
	
	@Override
	public void onSuccess(int msg, Object result) {
		// Cleared for every reply so the next load-more is allowed.
		isLoading = false;
		switch (msg) {
		case GET_PROBATION_USERINFO:
			userInfoLoaded = true;
			if(userInfoLoaded&&productsLoaded){
				hideProgressBar();
			}
			mUserInfo = (OtherUserInfo) result;
			setUserInfo();
			break;
		case GET_HIS_PRODUCTS:
			productsLoaded = true;
			if(userInfoLoaded&&productsLoaded){
				hideProgressBar();
			}
			hisProductsInfo = (HisProductsInfo) result;
			// Ends the footer loading state before the page is merged.
			mListView.stopLoadMore();
			setFoodsListData();
			// Only the first page hides the list, keeping the profile tab in view; a load-more
			// reply leaves visibility as it is.
			if(!isLoadMore){
				mListView.setVisibility(View.GONE);
			}
			// Reset after setFoodsListData, which reads the flag to tell a first page from a later
			// one.
			isLoadMore = false;
			break;
			
		case REQUEST_ADD_ZAN:
			hideProgressBar();
			logger.v("点赞成功index:"+index);
			// Updates the item locally rather than reloading the page; index was set by the like
			// tap.
			list.get(index).likeNumber++;
			list.get(index).likeStatus = 1;
			mProductAdapter.notifyDataSetChanged();
			break;
		case REQUEST_CANCEL_ZAN:
			hideProgressBar();
			logger.v("取消点赞成功index:"+index);
			// Clamped at zero, e.g. a displayed count of 0 would otherwise become -1.
			list.get(index).likeNumber--;
			if(list.get(index).likeNumber<0){
				list.get(index).likeNumber=0;
			}
			list.get(index).likeStatus = 0;
			mProductAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		isLoading = false;
		switch (msg) {
		case GET_HIS_PRODUCTS:
			// Undoes the increment from onLoadMore so the next scroll asks for the same page
			// again, e.g. page 3 failing sets pageNo back to 2.
			if (isLoadMore) {
				pageNo--; // 失败的一页下次重新加载
			}
			isLoadMore = false;
			mListView.stopLoadMore();
			break;
		default:
			break;
		}
		// Runs for every failure, even when the other initial request is still pending.
		hideProgressBar();
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		logger.v("加载更多");
		// While a page is in flight, further load-more calls are ignored and pageNo is not
		// advanced.
		if(!isLoading){
			isLoading = true;
			isLoadMore = true;
			pageNo++;
			loadProductData(pageNo);
		}
	}
	
	/** 
	 * 点赞
	 */ 
	public void zan(int productId,String type) {
		// The reply comes back as REQUEST_ADD_ZAN in onSuccess, which increments the like count of
		// the item at index and marks it liked.
		RequestParams params = new RequestParams();
		params.put("likeObjectId", ""+productId);
		params.put("likeObjectType", "10");//试用商品是10
		UserAddLikeRequest request = new UserAddLikeRequest(this, params, this, REQUEST_ADD_ZAN);
		HttpManager.getInstance().post(request);
	}
	
	/** 
	 * 取消点赞
	 */ 
	public void cancelZan(int productId,String type) {
		// The reply comes back as REQUEST_CANCEL_ZAN in onSuccess, which decrements the item at
		// index and marks it not liked.
		RequestParams params = new RequestParams();
		params.put("likeObjectId", ""+productId);
		params.put("likeObjectType", "10");//试用商品就是10
		CancelLikeRequest request = new CancelLikeRequest(this, params, this, REQUEST_CANCEL_ZAN);
		HttpManager.getInstance().post(request);
	}

	
	/**
	 * Gives the list a fixed height covering all its rows, so the whole list shows in full inside
	 * the enclosing layout.
	 */
	public void  setListViewHeightBasedOnChildren(ListView listView) {  
        if (listView== null || mProductAdapter== null)  
            return;  
   
        int totalHeight = 0;  
        // Builds and measures every row unconstrained, adding up their heights.
        for (int i = 0, len = mProductAdapter.getCount(); i< len; i++) {  
            View listItem = mProductAdapter.getView(i, null, listView);  
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();   
        }  
   
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Adds a divider between each pair of rows, e.g. three rows of 200 px and a 2 px divider
        // give 600 + 2 * 2 = 604 px; the only caller runs it after a non-empty page, so the count
        // is at least 1.
        params.height = totalHeight + (listView.getDividerHeight() * (mProductAdapter.getCount() -1));  
        listView.setLayoutParams(params);  
    } 
	class ViewHolder{
		ImageView reportIV;
		TextView reportDes;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from the local broadcast manager and clears the field, so it is
		// not unregistered twice.
		if(mReceiver!=null){
			AppUtil.getLocalBroadcastManager().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
