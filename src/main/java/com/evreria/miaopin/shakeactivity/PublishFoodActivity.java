/*
 * Lets a user link a shop account, then lists that shop's on-sale products page by page, and lets
 * them unlink the account or withdraw single products. The intent's bindstatus picks the starting
 * layout. Every network call goes through HttpManager with this activity as the
 * IRequestResultListener, and the integer request code passed in comes back to onSuccess or
 * onFailure to pick the handler. Paging state lives in mPageNo and isLoadMore, and loaded rows
 * pile up in sellingList behind ProductAdapter. The first page also fills the header with the
 * shop's account, name and image, plus the ids later sent to ShangjiaProductActivity and the
 * product detail screen.
 */
package com.evreria.miaopin.shakeactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.BindJYBAccountRequest;
import com.evreria.miaopin.buisnessrequest.GetUserShopInfoRequest;
import com.evreria.miaopin.buisnessrequest.RelieveBindJYBAccountRequest;
import com.evreria.miaopin.buisnessrequest.XiajiaProductRequest;
import com.evreria.miaopin.model.UserShopInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AnimationUtils;
import com.evreria.miaopin.util.AppUpdateUtil;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.DESHelper;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSBottomPopDialog;
import com.evreria.miaopin.view.IOSListView;
import com.evreria.miaopin.view.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublishFoodActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener, IOSListView.IOSListViewListener {
	
	/**
	 * Request codes handed to each business request and returned with its callback; they must stay
	 * distinct because onSuccess and onFailure switch on them alone.
	 */
	private static final int REQUEST_BIND_ACCOUNT = 0; 
	private static final int LOAD_USER_PUBLISH_FOOD = 1; 
	private static final int REQUEST_RELEASE_BIND_ACCOUNT = 2; 
	private static final int REQUEST_PRODUCT_XIAJIA = 3; 
	
	private Dialog mPopDialog = null;
	/**
	 * Replaced in onCreate by the intent extra, so this initial value is never tested.
	 */
	private String bindAccountStatus  = "isbind";
	private View mNoBindJYBView, mBindJYBView ,mHeadView;
	private Button mBindJYBAccountBtn,mDownloadJYBBtn;
	private IOSListView mListView;
	private ProductAdapter mAdapter;
	/**
	 * mPageNo is the 1-based page asked for next; onLoadMore raises it before sending, and a
	 * failed load-more lowers it again.
	 */
	private int mPageNo = 1, mPageSize = 10;
	private EditText mBindAccountET, mBindPasswordET;
	private Button mRelieveBindBtn, bindBtn;
	private TextView mUserShopAccount,mUserShopName;
	private RoundImageView mUserShopImg;
	/**
	 * These stay empty until the first page of shop info arrives; unlinking and the navigation
	 * extras use whatever these hold at click time.
	 */
	private String mUserAccount = "",mUserShopWebID = "",mUserShopCompanyID = "";
	/**
	 * Accumulates every loaded page; a success that is not a load-more clears it first.
	 */
	private ArrayList<UserShopInfo.OnSellProducts> sellingList = new ArrayList<UserShopInfo.OnSellProducts>();
	/**
	 * Set from the first onLoadMore on; it tells the load handler whether to append or replace,
	 * and whether the header data should be taken from the result.
	 */
	private boolean isLoadMore = false;
	private ScrollView mSV;
	/**
	 * Set when a row's withdraw control is tapped, then read in the success handler to drop the
	 * matching rows.
	 */
	private int mProductReviewId = 0;
	private int shopId;
	
	protected DisplayImageOptions options_miaopin = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.miaopin_img_tip)
			.showImageOnFail(R.drawable.miaopin_img_tip).cacheInMemory()
			.cacheOnDisc()
			.build();	
	
	protected DisplayImageOptions options_userHead = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.miaomiaojun)
	.showImageForEmptyUri(R.drawable.miaomiaojun)
	.showImageOnFail(R.drawable.miaomiaojun)
	.cacheInMemory()
	.cacheOnDisc()
	.build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_food);

		bindAccountStatus = getIntent().getStringExtra("bindstatus");
		logger.v("bindAccount====" + bindAccountStatus);
			
		findViewById(R.id.back).setOnClickListener(mPushRightBackListener);
		mNoBindJYBView = findViewById(R.id.no_bindjyb_ll);
		mBindJYBView = findViewById(R.id.bindjyb_food_list_ll);
		mSV = (ScrollView) findViewById(R.id.sv_no_bind);
		mBindJYBAccountBtn = (Button) findViewById(R.id.click_bind_jyb_account_btn);
		mDownloadJYBBtn = (Button) findViewById(R.id.click_dowmload_jyb_btn);
		mBindJYBAccountBtn.setOnClickListener(this);
		mDownloadJYBBtn.setOnClickListener(this);
		
		mListView = (IOSListView) findViewById(R.id.user_shangjia_food_list);
		mListView.setIOSListViewListener(this);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		
		// Inflated here but added to the list only when the adapter is first created in
		// setUserPublishInfo.
		mHeadView = mInflater.inflate(R.layout.publish_food_productlist_headview, null);
		mRelieveBindBtn = (Button) mHeadView.findViewById(R.id.relieve_bind_btn);
		mRelieveBindBtn.setOnClickListener(this);
		
		findViewById(R.id.select_shangjia_product_rl).setOnClickListener(this);

		mUserShopAccount = (TextView) mHeadView.findViewById(R.id.bind_jyb_accountname_tv);
		mUserShopName = (TextView) mHeadView.findViewById(R.id.bind_jyb_shopname_tv);
		mUserShopImg = (RoundImageView) mHeadView.findViewById(R.id.bind_jyb_headimg);
		
		// Only "1" shows the product list and starts the first page load under a progress bar; any
		// other value shows the linking screen, and the list is then loaded only after a
		// successful bind.
		if(bindAccountStatus.equals("1")) {
			mNoBindJYBView.setVisibility(View.GONE);
			mSV.setVisibility(View.GONE);
			mBindJYBView.setVisibility(View.VISIBLE);
			showProgressBar();
			loadUserPublishFoodReq();
		}else {
			mNoBindJYBView.setVisibility(View.VISIBLE);
			mSV.setVisibility(View.VISIBLE);
			mBindJYBView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts account and password as form fields; the result comes back under REQUEST_BIND_ACCOUNT.
	 */
	private void bindAccount(String account, String pwd) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("password", pwd);
		BindJYBAccountRequest bindRequest = new BindJYBAccountRequest(PublishFoodActivity.this, params, PublishFoodActivity.this,REQUEST_BIND_ACCOUNT);
		HttpManager.getInstance().post(bindRequest);
	}
	
	private void relievebindAccount(String account) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		RelieveBindJYBAccountRequest relieveBindJYBAccountRequest = new RelieveBindJYBAccountRequest(PublishFoodActivity.this, params, PublishFoodActivity.this,REQUEST_RELEASE_BIND_ACCOUNT);
		HttpManager.getInstance().post(relieveBindJYBAccountRequest);
	}
	
	/**
	 * Sends the current mPageNo and mPageSize, so callers set the page first; e.g. the second
	 * onLoadMore call sends pageNo 3 with pageSize 10.
	 */
	private void loadUserPublishFoodReq() {
		RequestParams params = new RequestParams();
		
		params.put("pageNo",""+mPageNo);
		params.put("pageSize",""+mPageSize);
		
		GetUserShopInfoRequest shopInfoRequest = new GetUserShopInfoRequest(PublishFoodActivity.this, params, PublishFoodActivity.this,LOAD_USER_PUBLISH_FOOD);
		HttpManager.getInstance().post(shopInfoRequest);
	}
	

	@Override
	public void onSuccess(int requestCode, Object result) {
		String resultMsg = "";
		switch(requestCode) {
		case REQUEST_BIND_ACCOUNT:
			BindJYBAccountRequest.BindJYBAccount bindResult = (BindJYBAccountRequest.BindJYBAccount)result;
			if(bindResult != null) {
				// The server's resultString is shown whatever the outcome.
				Toast.makeText(this, bindResult.resultString, Toast.LENGTH_LONG).show(); 
			}
			// Only a resultStatus of 5 switches to the list layout, closes the dialog and reloads;
			// any other status leaves the dialog open for another try and just hides the progress
			// bar.
			if(bindResult != null && bindResult.resultStatus == 5) {
				mNoBindJYBView.setVisibility(View.GONE);
				mSV.setVisibility(View.GONE);
				mBindJYBView.setVisibility(View.VISIBLE);
				AppUtil.sendRefreshUserCenterIntent();
				dismissPopDialog();
				// A re-bind starts the list and the header over from page 1.
				mPageNo = 1;
				isLoadMore = false;
				mListView.setPullLoadEnable(true);
				loadUserPublishFoodReq();
			}else {
				hideProgressBar();
			}
			break;
		case LOAD_USER_PUBLISH_FOOD:
			hideProgressBar();
			UserShopInfo userShopInfo = (UserShopInfo)result; 
			// For a load-more, an empty or missing product list turns off pull-to-load so no
			// further pages are requested; a first-page load instead clears the old rows before
			// the new ones are added.
			if(isLoadMore) {
				mListView.stopLoadMore();
				if(userShopInfo == null || userShopInfo.sellingProducts == null || userShopInfo.sellingProducts.size() == 0) {
					mListView.setPullLoadEnable(false);
					Toast.makeText(PublishFoodActivity.this, "没有数据了", Toast.LENGTH_LONG).show(); 
				}
			}else {
				mListView.stopRefresh();
				sellingList.clear();
			}
			setUserPublishInfo(userShopInfo);
			break;
		case REQUEST_RELEASE_BIND_ACCOUNT:
			hideProgressBar();
			// The result is cast to String, and an empty message falls back to a default text
			// before the screen flips back to the linking layout.
			resultMsg = (String)result;
			if(TextUtils.isEmpty(resultMsg)) {
				resultMsg = "解绑成功";
			}
			Toast.makeText(PublishFoodActivity.this, resultMsg , Toast.LENGTH_LONG).show(); 
			mNoBindJYBView.setVisibility(View.VISIBLE);
			mSV.setVisibility(View.VISIBLE);
			mBindJYBView.setVisibility(View.GONE);
			AppUtil.sendRefreshUserCenterIntent();
			break;
		case REQUEST_PRODUCT_XIAJIA:
			hideProgressBar();
			resultMsg = "下架成功";
			Toast.makeText(PublishFoodActivity.this, resultMsg , Toast.LENGTH_LONG).show();
			// 从列表中移除已下架的商品
			List<UserShopInfo.OnSellProducts> allList = mAdapter.getAllList();
			for(int i = 0 ; i < allList.size(); i++) {
				UserShopInfo.OnSellProducts p = allList.get(i);
				if(p.productReviewId == mProductReviewId) {
					allList.remove(p);
				}
			}
			mAdapter.notifyDataSetChanged();
			AppUtil.sendRefreshUserCenterIntent();
			break;
		}
	}
	
	/**
	 * Appends the page's products, then either creates the adapter and attaches the header on
	 * first use or just notifies the existing adapter. Header text and the shop ids are taken only
	 * from results that are not load-mores.
	 */
	private void setUserPublishInfo(UserShopInfo userShopInfo) {

		if(userShopInfo != null && userShopInfo.sellingProducts != null) {
			sellingList.addAll(userShopInfo.sellingProducts);
		}
		// Creating the adapter only once keeps the header from being added twice; later pages only
		// need a redraw.
		if(mAdapter == null) {
			mAdapter = new ProductAdapter(sellingList, this);
			mListView.addHeaderView(mHeadView);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(mAdapter);
		}else {
			mAdapter.notifyDataSetChanged();
		}
		if(!isLoadMore && userShopInfo != null) {
			mUserAccount = userShopInfo.shopInfo.account;
			mUserShopAccount.setText(mUserAccount);
			mUserShopName.setText(userShopInfo.shopInfo.shopName);
			imageLoader.displayImage(userShopInfo.shopInfo.shopImage, mUserShopImg, options_userHead);
			mUserShopWebID = userShopInfo.shopInfo.shopwebId;
			mUserShopCompanyID = userShopInfo.shopInfo.companyId;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.click_bind_jyb_account_btn:
				bindAccountDialog();
				break;
			case R.id.click_dowmload_jyb_btn:
				downloadJYBApk();
				break;
			case R.id.select_shangjia_product_rl:
				// Opens ShangjiaProductActivity with the shop web id and company id saved from the
				// first page.
				Intent i = new Intent(PublishFoodActivity.this, ShangjiaProductActivity.class);
				i.putExtra("shopwebid", mUserShopWebID);
				i.putExtra("companyid", mUserShopCompanyID);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.relieve_bind_btn: //解除绑定
				relieveBindDialog();
				break;
			case R.id.bind_jyb_bindbtn:
				bindJYBAccount();
				break;
			case R.id.bind_jyb_cancelbtn:
				dismissPopDialog();
				break;
		}
	}
	
	/**
	 * Reached only from the dialog's bind button, which checkBindBtnStatus enables once both
	 * trimmed fields are non-empty.
	 */
	private void bindJYBAccount() {
		String account = mBindAccountET.getText().toString().trim();
		String password = mBindPasswordET.getText().toString().trim();
		showProgressBar();
		bindAccount(account ,password);
	}
	
	private void bindAccountDialog() {
		// Builds the bottom dialog view. The bind button starts grey and disabled, and the text
		// watchers on both fields re-evaluate it on every edit.
		View view = AnimationUtils.bindJYBAccountDialog(PublishFoodActivity.this, PublishFoodActivity.this);
		mBindAccountET = (EditText) view.findViewById(R.id.bind_jyb_account_et);
		mBindPasswordET = (EditText) view.findViewById(R.id.bind_jyb_password_et);
		mBindAccountET.addTextChangedListener(new mTextWatcher(mBindAccountET));
		mBindPasswordET.addTextChangedListener(new mTextWatcher(mBindPasswordET));
		
		bindBtn = (Button) view.findViewById(R.id.bind_jyb_bindbtn);
		bindBtn.setTextColor(getResources().getColor(R.color.gray));
		bindBtn.setEnabled(false);
		bindBtn.setOnClickListener(this);
		Button cancelBtn = (Button) view.findViewById(R.id.bind_jyb_cancelbtn);
		cancelBtn.setOnClickListener(this);
		
		mPopDialog = IOSBottomPopDialog.showAlertDialog(PublishFoodActivity.this, view);
		
	}
	
	/**
	 * Clearing the field after dismissing makes a second call, such as cancel after a successful
	 * bind, do nothing.
	 */
	private void dismissPopDialog() {
		if (mPopDialog != null) {
			mPopDialog.dismiss();
			mPopDialog = null; 
		}
	}

	@Override
	public void onFailure(int requestCode, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		// A failed load-more undoes the page step; e.g. a failed request for page 3 puts mPageNo
		// back to 2, so the next pull asks for page 3 again.
		if(requestCode == LOAD_USER_PUBLISH_FOOD && isLoadMore) {
			mListView.stopLoadMore();
			mPageNo--;
		}
		// The server's message is shown when present, otherwise a generic busy-network text.
		if(error != null && !TextUtils.isEmpty(error.msg)) {
			Toast.makeText(PublishFoodActivity.this, error.msg , Toast.LENGTH_LONG).show(); 
		}else {
			Toast.makeText(PublishFoodActivity.this, "服务器或网络有点忙，请稍候再试" , Toast.LENGTH_LONG).show(); 
		}
	}
	
	public void downloadJYBApk() {
		AppUpdateUtil.downloadAPK(PublishFoodActivity.this, "http://www.app-vendor.example/Public/app/miaodian_miaodian_miaopin.apk");
	}
	
	/**
	 * Caches row subviews on each inflated convertView through setTag, so getView looks them up
	 * only once per row.
	 */
	public static class ViewHolder {
		public ImageView productImg;
		public TextView productName;
		public TextView productDes;
		public TextView productPrice;
		public TextView productTime;
		public TextView productDelivery;
		public View xiajiaView;
	}
	
	public class ProductAdapter extends BaseListAdapter<UserShopInfo.OnSellProducts> {
		
		public ProductAdapter(List<UserShopInfo.OnSellProducts> list, Context context) {
			super(list, context);
		}

		@Override
		public void onListItemClick(AdapterView<?> parent, View view, int pos, long id) {
			logger.v("click pos:" + pos);
			// The first two positions are treated as header rows, so list position p maps to
			// adapter item p - 2; e.g. a tap at position 4 opens item 2.
			if(pos == 0 || pos == 1) {//点击列表头部
				return;
			}
			UserShopInfo.OnSellProducts productItem = (UserShopInfo.OnSellProducts)getItem(pos - 2);
			try {
				Intent intent = new Intent(PublishFoodActivity.this, ProductDetailsActivity.class);
				// With a stored userid, the user id, type 3, product id and shop web id are packed
				// as JSON, encrypted with DESHelper and appended to a fixed address as the url
				// extra; without one, only the product extras are sent.
				String userid = FileUtils.getString("userid", "");
				if (!TextUtils.isEmpty(userid)) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userid", userid);
					jsonObject.put("type", 3);
					jsonObject.put("gid",productItem.productId);
					jsonObject.put("shopweb_id", mUserShopWebID);
					String edata = DESHelper.encrypt(jsonObject.toString(), "DES_KEY_PLACEHOLDER");
					intent.putExtra("url", "http://www.app-vendor.example/index.php/Account/Miaopin/loginToHTML/edata/"+edata);
				}
				intent.putExtra("productUrl", productItem.productLink);
				intent.putExtra("productId",productItem.productId);
				// mUserShopWebID is parsed as an integer here; if it is empty or not numeric, the
				// exception lands in the catch below and no screen opens.
				intent.putExtra("shopwebId", Integer.valueOf(mUserShopWebID).intValue());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UserShopInfo.OnSellProducts item = (UserShopInfo.OnSellProducts)getItem(position);
			ViewHolder viewHolder;
			
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.publish_food_item, null);
				viewHolder.productImg = (ImageView) convertView.findViewById(R.id.publish_food_img);
				viewHolder.productName = (TextView) convertView.findViewById(R.id.publish_food_name);
				viewHolder.productDes = (TextView) convertView.findViewById(R.id.publish_food_desc);
				viewHolder.productPrice = (TextView) convertView.findViewById(R.id.publish_food_price);
				viewHolder.productTime = (TextView) convertView.findViewById(R.id.publish_food_time);
				viewHolder.productDelivery = (TextView) convertView.findViewById(R.id.publish_food_delivery);
				viewHolder.xiajiaView = convertView.findViewById(R.id.publish_food_xiajia_ll);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Every call rebinds all fields, since a recycled row still shows its previous
			// product.
			PublishFoodActivity.this.imageLoader.displayImage(item.productPicture, viewHolder.productImg, options_miaopin);
			viewHolder.productName.setText(item.productName);
			viewHolder.productDes.setText(item.productDescription);
			viewHolder.productPrice.setText(item.productPrice);
			viewHolder.productDelivery.setText("  /  " + item.distributionMode);
			viewHolder.productTime.setText(item.productSellTime);
			
			// A fresh listener is attached on each bind so the captured item always matches the
			// row now shown; it records the id before asking for confirmation.
			viewHolder.xiajiaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mProductReviewId = item.productReviewId;
					xiajiaProductDialog(item.productReviewId);
				}
			});
			
			
			return convertView;
		}
		
	}
	
	/**
	 * Left empty because pull-to-refresh is switched off in onCreate.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// The page counter moves before the request; onFailure steps it back if this load fails.
		isLoadMore = true;
		mPageNo++;
		mPageSize = 10;
		loadUserPublishFoodReq();
		
	}
	
	
	/**
	 * Shared by both input fields; the stored EditText lets afterTextChanged ignore any field
	 * other than the two bind inputs.
	 */
	public class mTextWatcher implements TextWatcher {
		
		private EditText editText;
		public mTextWatcher(EditText editText) {
			super();
			this.editText = editText;
		}

	      @Override
	      public void afterTextChanged(Editable s) { 
	    	  if(editText == mBindAccountET || editText == mBindPasswordET) {
	    		  checkBindBtnStatus();
	    	  }
	      } 

	      @Override
	      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	      } 

	      @Override
	      public void onTextChanged(CharSequence s, int start, int before, int count) { 
	      }   
	}

	/**
	 * Enables the bind button and turns it green only when both account and password are non-empty
	 * after trimming; e.g. a password of only spaces keeps it grey and disabled.
	 */
	private void checkBindBtnStatus() {
		String account = mBindAccountET.getText().toString().trim();
		String password = mBindPasswordET.getText().toString().trim();
		if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) ){
			bindBtn.setTextColor(getResources().getColor(R.color.green_text_color));
			bindBtn.setEnabled(true);
		}else {
			bindBtn.setTextColor(getResources().getColor(R.color.gray));
			bindBtn.setEnabled(false);
		}
		
	}
	
	/**
	 * The id goes as a string form field, and the reply arrives under REQUEST_PRODUCT_XIAJIA.
	 */
	private void xiajiaProductReq(int productReviewId) {
		RequestParams params = new RequestParams();
		params.put("productReviewId",""+productReviewId);
		
		XiajiaProductRequest xiajiaRequest = new XiajiaProductRequest(PublishFoodActivity.this, params, PublishFoodActivity.this,REQUEST_PRODUCT_XIAJIA);
		HttpManager.getInstance().post(xiajiaRequest);
	}
	
	/**
	 * The confirm button unlinks mUserAccount as loaded into the header; the cancel handler is
	 * empty, so closing the dialog is left to NewAppAlertDialog.
	 */
	private void relieveBindDialog() {
		NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(this);
		String title = "确认解除绑定";
		String msg = "解除后已上架的商品会下架\n进行中的订单不会受到影响";
		builder.setDialogTitle(title);
		builder.setDialogMessage(msg);
		builder.setPositiveBut("解除绑定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				relievebindAccount(mUserAccount);
			}

		});
		builder.setNegativeBut("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		builder.create(true).show();
	}
	
	/**
	 * The id is captured as a final parameter for the confirm handler, while mProductReviewId, set
	 * just before this call, is what the success handler matches rows against.
	 */
	private void xiajiaProductDialog(final int productReviewId) {
		NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(this);
		String title = "是否确认下架？";
		String msg = "下架后将不会在妙品展示\n若需再次上架,需要重新添加商品并审核";
		builder.setDialogTitle(title);
		builder.setDialogMessage(msg);
		builder.setPositiveBut("确认下架", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xiajiaProductReq(productReviewId);
			}

		});
		builder.setNegativeBut("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		builder.create(true).show();
	}
}
