/*
 * Shows a paged list of market products in an IOSListView. Each page is fetched by posting a
 * MarketProductRequest through HttpManager, and the result comes back asynchronously to onSuccess
 * or onFailure with the code GET_PRODUCT_DATA. Pull-to-refresh resets pageNo to 1 and replaces the
 * list, while pull-up load-more raises pageNo and appends. isLoading keeps both gestures from
 * overlapping, and isLoadMore tells the callbacks which gesture they are answering. The shared
 * list backs a ProductAdapter that is created on the first data and only notified afterwards; rows
 * open product details or a shop owner's profile.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.MarketProductRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ProductData;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.shakeactivity.ProductDetailsActivity;
import com.evreria.miaopin.shakeactivity.UserCenterActivity;
import com.evreria.miaopin.shakeactivity.UserInfoActivity;
import com.evreria.miaopin.util.DESHelper;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSListView;
import com.evreria.miaopin.view.LoadingInfoView;
import com.evreria.miaopin.view.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 集市
 * 
 */
public class MarketFragment extends BaseFragment implements
		LoadingInfoView.RefreshListener, IOSListView.IOSListViewListener,IRequestResultListener {

	/**
	 * Shared with mAdapter and mutated in place: a refresh clears it and every success with
	 * products appends to it, then setData pushes the change to the list view.
	 */
	private List<ProductData.ProductInfo> list = new ArrayList<ProductData.ProductInfo>();
	private ProductAdapter mAdapter;
	private IOSListView mListView;
	/**
	 * Set by a refresh or load-more gesture and cleared by either callback; gestures arriving
	 * while it is true are ignored.
	 */
	private boolean isLoading;
	/**
	 * Records which gesture started the pending request, so the callbacks pick append or replace
	 * and the matching failure handling.
	 */
	private boolean isLoadMore;
	/**
	 * One-based number of the last page asked for; e.g. after two load-mores it is 3, and a
	 * failure of that page rolls it back to 2.
	 */
	private int pageNo = 1;
	private int pageSize = 6;
	private static final int GET_PRODUCT_DATA = 0;
	private static final IJYBLog logger = JYBLogFactory
			.getLogger("MarketFragment");
	private LoadingInfoView mLoadingInfoView;
	
	/**
	 * Product pictures show the tip drawable when the URL is empty or loading fails, and are
	 * cached in memory and on disk.
	 */
	protected DisplayImageOptions options_bg = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.miaopin_img_tip).showImageOnFail(R.drawable.miaopin_img_tip)
	.cacheInMemory().cacheOnDisc().build();
	
	/**
	 * Shop avatars fall back to their own drawable under the same empty or failed rules.
	 */
	protected DisplayImageOptions options_head = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.miaomiaojun).showImageOnFail(R.drawable.miaomiaojun)
	.cacheInMemory().cacheOnDisc().build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_market, container,
				false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
 
		mListView = (IOSListView) view.findViewById(R.id.lv_market);
		mLoadingInfoView = (LoadingInfoView) view.findViewById(R.id.loadingInfo_market);
		
		mListView.setIOSListViewListener(this);
		// Both gestures start enabled; load-more is switched off later when a page comes back
		// empty or fails.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		
		mLoadingInfoView.setRefreshListener(this);
		// The first page is requested at once; because isLoadMore starts false, its result is
		// handled as a replace.
		loadData(pageNo);

	}

	/**
	 * The parameter shadows the field; page number and size are sent as strings and the reply
	 * arrives through this fragment's listener methods.
	 */
	private void loadData(int pageNo) {
		
		RequestParams params = new RequestParams();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		MarketProductRequest  request = new MarketProductRequest(mFragmentContext,params,this,GET_PRODUCT_DATA);
		HttpManager.getInstance().post(request);
		
	}

	private class ProductAdapter extends BaseListAdapter<ProductData.ProductInfo> {

		public ProductAdapter(List<ProductData.ProductInfo> list, Context context) {
			super(list, context);
		}

		public void onListItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// Row positions include header views, so the header count is subtracted to reach the
			// data index; e.g. with one header, position 3 is item 2.
			int count = mListView.getHeaderViewsCount();
			logger.v("click position:" + pos);
			// Position 0 is skipped.
			if (pos != 0) {
				try {

					ProductData.ProductInfo productInfo = (ProductData.ProductInfo) getItem(pos - count);
					Intent intent = new Intent(mFragmentContext,
							ProductDetailsActivity.class);

					// A stored user id is preferred; when it is empty the id saved under the h5
					// key is used, which may be null.
					String userid = FileUtils.getString("userid", "");
					String userid_h5 = FileUtils.getString("userid_form_h5",
							null);

					if (TextUtils.isEmpty(userid)) {
						userid = userid_h5;
					}

					// With a user id, the user id, a type of 3, the product id and the shop id are
					// packed into JSON, DES-encrypted and appended to the login URL; without one
					// the plain product link is opened.
					if (!TextUtils.isEmpty(userid)) {

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userid", userid);
						jsonObject.put("type", 3);
						jsonObject.put("gid", productInfo.productId);
						jsonObject.put("shopweb_id",
								productInfo.shopwebId);
						String edata = DESHelper.encrypt(
								jsonObject.toString(), "CHANGEME");

						intent.putExtra("url",
								"http://www.shop.example/index.php/Account/Miaopin/loginToHTML/edata/"
										+ edata);
					} else {
						intent.putExtra("url", productInfo.productLink);
					}

					// The raw link and both ids are passed as well, whichever URL was chosen
					// above.
					intent.putExtra("productUrl", productInfo.productLink);
					intent.putExtra("productId", productInfo.productId);
					intent.putExtra("shopwebId", productInfo.shopwebId);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} catch (Exception e1) {
					// Any failure while building or starting the intent is only printed, so the
					// tap does nothing.
					e1.printStackTrace();
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ProductData.ProductInfo productInfo = (ProductData.ProductInfo) getItem(position);
			 
			ViewHolder viewHolder = null;

			if (convertView == null) {
				
				viewHolder = new ViewHolder();
				
				convertView = View.inflate(mFragmentContext,R.layout.item_market_fragment, null);
				viewHolder.productImage = (ImageView) convertView.findViewById(R.id.iv_product_item);
				viewHolder.productPrice = (TextView) convertView.findViewById(R.id.tv_price_item);
				viewHolder.shopHead = (RoundImageView) convertView.findViewById(R.id.iv_head_shopuser);
				viewHolder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
				viewHolder.productAddress = (TextView) convertView.findViewById(R.id.tv_product_address);
				viewHolder.productName = (TextView) convertView.findViewById(R.id.tv_product_title);
				viewHolder.productDes = (TextView) convertView.findViewById(R.id.tv_product_des);
				viewHolder.v = convertView.findViewById(R.id.view);
				viewHolder.productHuoDong = (ImageView) convertView.findViewById(R.id.iv_product_hd);
				
				// The tag is written only when a row is first inflated, so it keeps the picture
				// URL of that first item.
				viewHolder.productImage.setTag(productInfo.productPicture);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String tagUrl =(String) viewHolder.productImage.getTag();
			logger.v("tag:"+tagUrl);
			// When this item's picture differs from the tag, the old bitmap is cleared so a
			// recycled row does not show the previous picture while the new one loads.
			if(!(productInfo.productPicture).equals(tagUrl)){
				viewHolder.productImage.setImageBitmap(null);
			}
			imageLoader.displayImage(productInfo.productPicture, viewHolder.productImage,options_bg);
			imageLoader.displayImage(productInfo.shopkeeperHeadImage, viewHolder.shopHead,options_head);
			
			viewHolder.productPrice.setText(productInfo.productPrice);
			viewHolder.shopName.setText(productInfo.shopName);
			viewHolder.productAddress.setText(productInfo.cityName);
			viewHolder.productName.setText(productInfo.productName);
			viewHolder.productDes.setText(productInfo.productDescription);
			
			// An empty description hides its text and shows the spacer view instead; both branches
			// set both views because rows are recycled.
			if (TextUtils.isEmpty(productInfo.productDescription)) {
				viewHolder.productDes.setVisibility(View.GONE);
				viewHolder.v.setVisibility(View.VISIBLE);
			} else {
				viewHolder.productDes.setVisibility(View.VISIBLE);
				viewHolder.v.setVisibility(View.GONE);
			}
			
			
			// Only activityProduct equal to 1 shows the seal image; any other value hides it.
			if(productInfo.activityProduct == 1){
				viewHolder.productHuoDong.setVisibility(View.VISIBLE);
				imageLoader.displayImage(productInfo.sealPicture, viewHolder.productHuoDong,options);
			}else{
				viewHolder.productHuoDong.setVisibility(View.GONE);
			}
			
			// A new listener is set on every bind so it captures this row's item rather than the
			// row's earlier one.
			viewHolder.shopHead.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					String userId = FileUtils.getString("userid", "");
					Intent intent = null;
					// When the stored id matches the shop owner's id, the user's own center opens
					// with the string id; otherwise the owner's profile opens with the id as an
					// Integer.
					if(!userId.equals(String.valueOf(productInfo.userId))){
						intent = new Intent(mFragmentContext, UserInfoActivity.class);
						intent.putExtra("userId", Integer.valueOf(productInfo.userId));
					}else{
						intent = new Intent(mFragmentContext, UserCenterActivity.class);
						intent.putExtra("userId", userId);
					}
					
					startActivity(intent);
					mFragmentContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder{

		ImageView productImage;
		TextView productPrice;
		
		RoundImageView shopHead;
		TextView shopName;
		TextView productAddress;
		
		TextView productName;
		TextView productDes;
		
		ImageView productHuoDong;
		View v;
	}
	
	/**
	 * The first call builds the adapter over the shared list and makes it the item click handler;
	 * later calls only notify, since the list is changed in place.
	 */
	private void setData(){
		if (mAdapter == null) {
			mAdapter = new ProductAdapter(list, mFragmentContext);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	
	@Override
	public void onRefresh() {
		
		if(!isLoading){
			isLoading = true;
			pageNo = 1;
			isLoadMore = false;
			// Re-enables load-more, which an earlier empty or failed page may have turned off.
			mListView.setPullLoadEnable(true);

			loadData(pageNo);
		}
		
	}

	@Override
	public void onLoadMore() {
		if(!isLoading){
			isLoading = true;
			// The page is raised before the request so a failure can step it back.
			pageNo++;
			isLoadMore = true;
			loadData(pageNo);
		}
		
	}
	
	@Override
	public void onSuccess(int msg, Object result) {
		isLoading =false;
		switch (msg) {
			
			case GET_PRODUCT_DATA:
				 isLoading = false;
		            // Hides the error view a failed first load may have shown, now that data has
		            // arrived.
		            if (mLoadingInfoView.getVisibility() == View.VISIBLE) {
		            	mLoadingInfoView.setVisibility(View.GONE);
		            }
		           mListView.stopLoadMore();
		           mListView.stopRefresh();
				
				ProductData productData = (ProductData) result;
		 		// A null result is treated like a page with no products.
		 		List<ProductData.ProductInfo> productInfos = productData == null ? null : productData.products;
				 
		 		
		 		if(isLoadMore){
		 			// An empty load-more page turns off further loading and tells the user;
		 			// nothing is appended.
		 			if(productInfos == null || productInfos.size()==0){
		 				mListView.setPullLoadEnable(false);
						// 没有更多数据了
						Toast.makeText(mFragmentContext, "没有更多数据了", Toast.LENGTH_LONG).show();
					}
				}else {
					
					// A refresh replaces the contents instead of adding to them.
					list.clear();
				}
				if (productInfos != null) {
					list.addAll(productInfos);
					setData();
				}

				break;
			default:
				break;
				
			}
			
	}

	/**
	 * Both spinners are stopped whatever the request code; then a failed first load or refresh
	 * shows the error view, whose retry calls onRefresh, and a failed load-more rolls back the
	 * page and stops further pulls.
	 */
	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		
		mListView.stopLoadMore();
		mListView.stopRefresh();
		isLoading = false;
		
		switch (msg) {
		
		case GET_PRODUCT_DATA:
			
			if (!isLoadMore) {
				// 首次加载数据
				mLoadingInfoView.showError(true);
				// 首次加载失败，显示失败提示view
				mLoadingInfoView.setVisibility(View.VISIBLE);
				mListView.stopRefresh();
			} else {
				// the failed page is asked for again once loading is enabled again
				pageNo--;
				mListView.stopLoadMore();
				mListView.setPullLoadEnable(false);
			}
			
		// The server's message is shown when there is one; otherwise a generic busy message.
		if (error != null && !TextUtils.isEmpty(error.msg)) {
				Toast.makeText(mFragmentContext, error.msg, Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(mFragmentContext, "服务器或网络有点忙，请稍候再试", Toast.LENGTH_LONG).show();
			}
			
			break;
		default:
			break;
			
			
		}
	}

}
