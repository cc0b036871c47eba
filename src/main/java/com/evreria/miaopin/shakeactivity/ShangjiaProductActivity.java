/*
 * Lists one shop's warehouse products page by page and lets the user send each product for review.
 * The shop and company ids come from the intent; a list request loads page 1, and onLoadMore asks
 * for later pages that get appended to the shared list behind the adapter. Each row shows a review
 * state with a submit button; a successful submit marks that product as waiting in place instead
 * of reloading. Tapping a product's image or name opens its details, with an encrypted login URL
 * added when a user id is stored.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.GetUserProductsListRequest;
import com.evreria.miaopin.buisnessrequest.SubmitProductExamineRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ShangjiaProduct;
import com.evreria.miaopin.model.ShangjiaProduct.ShangjiaProductItem;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.DESHelper;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShangjiaProductActivity extends TranslateAnimationActivity implements IRequestResultListener,View.OnClickListener,IOSListView.IOSListViewListener{
	protected static final IJYBLog logger = JYBLogFactory.getLogger("ShangjiaProductActivity");
	private View mHeadView;
	private ProductAdapter mAdapter;
	/**
	 * Request codes let onSuccess and onFailure tell list replies from submit replies.
	 */
	private final static int USER_ALL_PRODUCT_LSIT = 1;
	private final static int SUBMIT_EXAMINE_REQ = 2;//提交审核
	/**
	 * Starts at 1, goes up on each load-more and back down if that load fails, so the same page is
	 * asked for again.
	 */
	private int mPageNo = 1;
	private int mPageSize = 10;
	private String mUserShopwebID = "";
	private String mUserCompanyID = "";
	/**
	 * Set true by onLoadMore; onSuccess then appends the page instead of clearing the list first.
	 */
	private boolean isLoadmore = false;
	/**
	 * The same list instance is given to ProductAdapter, so adding here and then calling
	 * notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<ShangjiaProductItem> list = new ArrayList<ShangjiaProductItem>();
	/**
	 * Last product sent for review, read in onSuccess to mark it; if two submits overlap, only the
	 * later id is marked.
	 */
	private int mProductId ;
	private IOSListView mListView;
	
	  /**
	   * A missing or failing image URL shows the placeholder, and images are cached in memory and
	   * on disk.
	   */
	  protected DisplayImageOptions options_miaopin = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.miaopin_img_tip)
		        .showImageOnFail(R.drawable.miaopin_img_tip).cacheInMemory()
		        .cacheOnDisc().build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangjia_product);
		mUserShopwebID = getIntent().getStringExtra("shopwebid");
		mUserCompanyID = getIntent().getStringExtra("companyid");
		findViewById(R.id.back).setOnClickListener(mPushRightBackListener);
		 mListView = (IOSListView)findViewById(R.id.user_all_product_list);
		 mListView.setIOSListViewListener(this);
		 // Pull-to-refresh is off, so only the load-more footer triggers further requests.
		 mListView.setPullRefreshEnable(false);
		 mListView.setPullLoadEnable(true);
		 mHeadView = mInflater.inflate(R.layout.user_allproduct_list_headview, null);
		 showProgressBar();
		 loadUserProductsReq();
	}
	
	/**
	 * Appends any returned products, and on the first call creates the adapter and adds the header
	 * before setAdapter; later calls only notify the adapter.
	 */
	private void setUserAllProducts(ShangjiaProduct products){
		if(products != null && products.warehouseProducts != null){
			list.addAll(products.warehouseProducts);
		}
		// A null or empty first response still creates the adapter, so the header shows over an
		// empty list.
		if(mAdapter == null){
			mAdapter = new ProductAdapter(list,this);
			mListView.addHeaderView(mHeadView);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onClick(View arg0) {
		
	}
	
	/**
	 * Caches row subviews in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder{
        public ImageView productImg ;
        public TextView productName;
        private TextView addExamineBtn,failureReason;
        private View failureView;
       
    }

	
	public class ProductAdapter extends BaseListAdapter<ShangjiaProductItem>{

		public ProductAdapter(List<ShangjiaProductItem> list, Context context) {
			super(list, context);
		}
		
		@Override
		public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}

		/**
		 * Rows are recycled, so each handled status resets text, enabled state, colors and
		 * failure-line visibility. Status 1 gives an enabled green button, 2 a disabled gray one,
		 * and 4 an enabled green button plus the rejection line.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ShangjiaProductItem prodcutItem= (ShangjiaProductItem) getItem(position);
			ViewHolder viewHolder;
			if(convertView ==null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_all_product_list, null);
				viewHolder.productImg = (ImageView)convertView.findViewById(R.id.shjia_product_img);
				viewHolder.productName = (TextView) convertView.findViewById(R.id.shjia_product_name);
				viewHolder.addExamineBtn =  (TextView) convertView.findViewById(R.id.shjia_product_examine_btn);
				viewHolder.failureReason = (TextView) convertView.findViewById(R.id.shjia_examine_failure_reason_tv);
				viewHolder.failureView = convertView.findViewById(R.id.shjia_examine_failure_rl);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.productName.setText(prodcutItem.productName);
			
			if(prodcutItem.reviewStatus == 1){//点击加入审核
				viewHolder.addExamineBtn.setText("加入审核");
				viewHolder.addExamineBtn.setEnabled(true);
				viewHolder.addExamineBtn.setTextColor(getResources().getColor(R.color.green_text_color));
				viewHolder.addExamineBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_frame_bg_small));
				viewHolder.failureView.setVisibility(View.GONE);
			}else if(prodcutItem.reviewStatus == 2){//等待批准
				viewHolder.addExamineBtn.setText("等待审核");
				viewHolder.addExamineBtn.setEnabled(false);
				viewHolder.addExamineBtn.setTextColor(getResources().getColor(R.color.gray1));
				viewHolder.addExamineBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_frame_bg));
				viewHolder.failureView.setVisibility(View.GONE);
			}else if(prodcutItem.reviewStatus == 4){//审核未通过
				viewHolder.addExamineBtn.setText("再次审核");
				viewHolder.addExamineBtn.setEnabled(true);
				viewHolder.addExamineBtn.setTextColor(getResources().getColor(R.color.green_text_color));
				viewHolder.addExamineBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_frame_bg_small));
				viewHolder.failureView.setVisibility(View.VISIBLE);
				logger.v("======"+prodcutItem.losePassReason);
				// Builds a red label and a gray reason line; losePassReason is placed into the
				// HTML unchanged.
				Spanned text = Html.fromHtml("<font color=#c81010>审核未通过&nbsp;&nbsp;&nbsp;&nbsp;</font><font color=#999999>    原因:&nbsp;"+prodcutItem.losePassReason+"</font>");
				viewHolder.failureReason.setText(text);
			}
			// The listener is rebuilt on every bind so it captures this row's item; it records
			// mProductId before sending the request.
			viewHolder.addExamineBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {//提交到审核
					showProgressBar();
					mProductId = prodcutItem.productId;
					addExamineReq(prodcutItem.productId);
				}
			});
			
			imageLoader.displayImage(prodcutItem.productPicture, viewHolder.productImg,options_miaopin);
			viewHolder.productImg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					enterProductDetails(prodcutItem);
				}
			});
			viewHolder.productName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterProductDetails(prodcutItem);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Page number and size go as strings; mPageNo picks which page is fetched.
	 */
	private void loadUserProductsReq() {
		RequestParams params = new RequestParams();
		params.put("shopwebId", mUserShopwebID);
		params.put("pageNo", "" + mPageNo);
		params.put("pageSize", "" + mPageSize);
		GetUserProductsListRequest request = new GetUserProductsListRequest(this, params, this, USER_ALL_PRODUCT_LSIT);
		HttpManager.getInstance().post(request);
	}
	private void addExamineReq(int productId) {
		RequestParams params = new RequestParams();
		params.put("productId", ""+productId);
		params.put("companyId", ""+mUserCompanyID);
		params.put("shopwebId", ""+mUserShopwebID);
		SubmitProductExamineRequest request = new SubmitProductExamineRequest(this, params, this, SUBMIT_EXAMINE_REQ);
		HttpManager.getInstance().post(request);
	}

	/**
	 * List replies hide the progress bar and either append (load-more) or clear and refill. If
	 * page 2 comes back with no products, load-more is turned off and a toast is shown. Submit
	 * replies show the server message or a default one, then set every item with the submitted id
	 * to status 2 so its button turns gray.
	 */
	@Override
	public void onSuccess(int msg, Object result) {
		switch (msg) {
		case USER_ALL_PRODUCT_LSIT:
			hideProgressBar();
			ShangjiaProduct products = (ShangjiaProduct) result;
			if(isLoadmore){
				mListView.stopLoadMore();
				if(products == null || products.warehouseProducts == null || products.warehouseProducts.size() == 0){
					mListView.setPullLoadEnable(false);
					Toast.makeText(this, "没有数据了", Toast.LENGTH_LONG).show();
				}
			}else{
				mListView.stopRefresh();
				list.clear();
			}
			setUserAllProducts(products);
			break;
		case SUBMIT_EXAMINE_REQ:
			hideProgressBar();
			String resultMsg = (String) result;
			if(TextUtils.isEmpty(resultMsg)){
				resultMsg = "提交成功,等待审核";
			}
			Toast.makeText(this, resultMsg, Toast.LENGTH_LONG).show();
			List<ShangjiaProductItem> allList = mAdapter.getAllList();
			for (int i = 0; i < allList.size(); i++) {
				ShangjiaProductItem p = allList.get(i);
				if(p.productId == mProductId){
					p.reviewStatus = 2;
				}
			}
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Left empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {
		
	}

	/**
	 * Moves to the next page, for example from 1 to 2, and requests it.
	 */
	@Override
	public void onLoadMore() {
		isLoadmore = true;
		mPageNo++;
		mPageSize = 10;
		loadUserProductsReq();
	}
	
	/**
	 * Rolls back the page number only for a failed load-more of the list, then shows the server
	 * message or a generic busy message.
	 */
	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		if(msg == USER_ALL_PRODUCT_LSIT && isLoadmore){
			mListView.stopLoadMore();
			mPageNo--;
		}
		if (error != null && !TextUtils.isEmpty(error.msg)) {
			Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "服务器或网络有点忙，请稍候再试", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * With a stored user id, puts userid, type 3, gid and shopweb_id in a JSON object, encrypts it
	 * with DESHelper and appends the result to the login URL passed as "url". Without a user id,
	 * only the product link, id and shop id are passed. Any JSON or encryption exception is
	 * printed, and the screen does not open.
	 */
	public void enterProductDetails(ShangjiaProductItem productItem) {
		try {
			Intent intent = new Intent(this, ProductDetailsActivity.class);
			String userid = FileUtils.getString("userid", "");
			if(!TextUtils.isEmpty(userid)){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", userid);
				jsonObject.put("type", 3);
				jsonObject.put("gid", productItem.productId);
				jsonObject.put("shopweb_id", productItem.shopwebId);
				String edata = DESHelper.encrypt(jsonObject.toString(), "DES_KEY_PLACEHOLDER");
				intent.putExtra("url", "http://www.shop.example/index.php/Account/Miaopin/loginToHTML/edata/"+ edata);
			}
			intent.putExtra("productUrl", productItem.productLink);
			intent.putExtra("productId", productItem.productId);
			intent.putExtra("shopwebId", productItem.shopwebId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
