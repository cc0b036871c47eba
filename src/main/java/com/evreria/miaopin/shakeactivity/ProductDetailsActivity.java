/*
 * Shows a product's web page in a WebView with a native like-and-share bar, and turns a login made
 * inside the shop pages into an app login. onCreate reads the intent extras, requests the product
 * details and loads the page; onSuccess then fills the like and share data from the response.
 * onPageFinished shows the bar only on the product URL itself, and on cart pages it reads the shop
 * cookie to check the user id. When the check finds a user, onSuccess saves the profile and signs
 * the user into the chat service. Request codes passed to each request tell onSuccess which reply
 * it is handling.
 */
package com.evreria.miaopin.shakeactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.CancelLikeRequest;
import com.evreria.miaopin.buisnessrequest.CheckUserIdRequest;
import com.evreria.miaopin.buisnessrequest.ProductDetailRequest;
import com.evreria.miaopin.buisnessrequest.UserAddLikeRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.DESHelper;
import com.evreria.miaopin.util.FileUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ShareUtil;
import com.evreria.miaopin.view.LoadingInfoView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class ProductDetailsActivity extends TranslateAnimationActivity implements
		View.OnClickListener,IRequestResultListener {
	
	/**
	 * One logger is shared by all instances; messages are tagged with this activity's name.
	 */
	private static final IJYBLog logger = JYBLogFactory.getLogger("ProductDetailsActivity");
	
	/**
	 * Request codes handed to each business request and returned as msg in onSuccess and
	 * onFailure, so one listener can handle every reply.
	 */
	private static final int REQUEST_UPDATE_MESSAGE_STAUTS = 0x02;
	private static final int REQUEST_PRODUCT_DATA = 0x03;
	private static final int REQUEST_CANCEL_ZAN = 0x04;
	private static final int REQUEST_ADD_ZAN = 0x05;
	private static final int CHECK_USERID = 0x06;

	/**
	 * Intent extra key for the page address that onCreate reads and loads.
	 */
	public static final String URL = "url";
	public static final String TITLE = "title";
	
	public static final int MSG_HIDE_PROGRESS = 0x00;
	public static final int MSG_SET_TITLE = 0x01;

	private WebView mWebView = null;

	private TextView mLikeNumber;
	
	private LoadingInfoView mLoadingInfoView;
	
	private ImageView mProductLike;
	private TextView mLikeNum;
	private ImageView mProductShare;

	private String mLoadUrl;
	private TextView mClose;
	private ProductDetailRequest.ProductDetails productDetails;
	/**
	 * Static, so the flag is shared by every instance; onCreate resets it so that each newly
	 * opened page shows the loading view once.
	 */
	public static boolean isFirst = true;

	private String mShare_imageurl;
	private String mShare_Title;
	private String mShare_Content;
	private ImageView mZan;

	private int productId;

	private String productUrl;

	private int shopwebId;
	
	/**
	 * Set when the like button is tapped while AppUtil.needLogin reports a login is needed;
	 * onResume checks it and clears it.
	 */
	private boolean goto_login;

	/**
	 * Customer id parsed from the shop cookie in onPageFinished; it is kept so a "not registered"
	 * reply can still store it.
	 */
	private String user_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// each opened product page shows the loading view on its first page start
		isFirst = true;

		setContentView(R.layout.activity_product_details);

		mWebView = (WebView) findViewById(R.id.webviewshow);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mLoadingInfoView = (LoadingInfoView) findViewById(R.id.errorview);

		mLoadUrl = getIntent().getStringExtra(URL);
		productUrl = getIntent().getStringExtra("productUrl");
		productId = getIntent().getIntExtra("productId", -1);
		shopwebId = getIntent().getIntExtra("shopwebId", -1);

		if (null != mLoadUrl && !mLoadUrl.startsWith("http"))
			mLoadUrl = "http://" + mLoadUrl;

		WebChromeClient mWebChromeClient = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String webtitle) {
				// An empty page title is replaced with the fallback app name before it reaches the
				// default handling.
				super.onReceivedTitle(view, TextUtils.isEmpty(webtitle) ? "妙品"
						: webtitle);
			}

		};
		mWebView.setWebChromeClient(mWebChromeClient);

		mLikeNumber = (TextView) findViewById(R.id.tv_product_like);
		mProductLike = (ImageView) findViewById(R.id.product_like);
		// Looks up the same view id as mLikeNumber, so both fields refer to one TextView.
		mLikeNum = (TextView) findViewById(R.id.tv_product_like);
		mProductShare = (ImageView) findViewById(R.id.product_share);

		// Same view as mProductLike; this field is the one whose icon onSuccess swaps between the
		// liked and unliked drawables.
		mZan = (ImageView) findViewById(R.id.product_like);
		
		mClose = (TextView) findViewById(R.id.tv_back);
		mClose.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		findViewById(R.id.product_share).setOnClickListener(this);
		mZan.setOnClickListener(this);

		// The progress bar shown here is hidden by the first onSuccess or onFailure, or by
		// onPageFinished, whichever comes first.
		showProgressBar();

		loadData();

		// Runs last, because it installs the WebView client and then starts the page load; the
		// client must be set before loadUrl so page callbacks reach it.
		initWebView();
	}

	/**
	 * Posts the product-detail request; the reply reaches onSuccess under REQUEST_PRODUCT_DATA and
	 * supplies the like status, the like count and the share text.
	 */
	private void loadData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("productId", "" + productId);

		ProductDetailRequest productDetailRequest = new ProductDetailRequest(
				this, requestParams, this, REQUEST_PRODUCT_DATA);
		HttpManager.getInstance().post(productDetailRequest);
	}


	private void showLoading() {
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showLoading(FileUtil
				.getTip(getApplicationContext()));
	}

	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// The current time is passed as the cutoff, so every cached file last modified before now
		// is deleted, subdirectories included.
		clearCacheFolder(getCacheDir(), System.currentTimeMillis());
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setWebViewClient(mWebViewClient);

		WebSettings ws = mWebView.getSettings();

		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setDomStorageEnabled(true);
		
		// Pages can call the methods of MyJavaScriptInterface through the JavaScript object named
		// "ewmcode".
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "ewmcode"); 
       
		String userAgent = ws.getUserAgentString();
		String nowVersion = AppUtil.getAppVersion(getApplicationContext());
		
		// Appends "miaopin Version/" and the app version to the default user agent, so the pages
		// can see the app version.
		ws.setUserAgentString(((userAgent + "miaopin Version/") + nowVersion));
		logger.v("userAgent====");

		mWebView.loadUrl(mLoadUrl);
	}
	

	/**
	 * Holds the method that page scripts call through the "ewmcode" bridge; it runs on a WebView
	 * thread, not the UI thread.
	 */
	class MyJavaScriptInterface{
        /**
		 * 注意：processHTML为本地JavaScript调用方法
		 */
        @JavascriptInterface
        public void processHTML(String ewmcode)  
        {
        	if (ewmcode != null) {
        		Message m = new Message();
				m.what = MSG_SET_TITLE;
				m.obj = ewmcode;
			}
        }  
    }
	
	/**
	 * Reads the "code" string from the message bundle and passes it to the page's getCode
	 * JavaScript function; the value is placed inside single quotes in the script.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();  
            String res = data.getString("code");  
            logger.v("res ============" + res);
            mWebView.loadUrl("javascript:getCode('" + res + "');");  
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logger.v("shouldOverrideUrl:" + url);
			boolean ret = true;
			if (!TextUtils.isEmpty(url)) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					mWebView.loadUrl(url);
				} else if (url.startsWith("mailto:")
						|| url.startsWith("geo:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
						// 没有可处理该链接的应用
					}
				} else {
					// Any other scheme is offered to an app through an intent that carries only
					// data; if no app takes it, false lets the WebView try to load the URL itself.
					Intent intent = new Intent();
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
						ret = false;
					}
				}
			}
			return ret;
		}

		public void onPageFinished(WebView view, String url) {
			logger.v("productUrl:" + productUrl);
			// The bar is shown only when the finished URL equals productUrl exactly; any other
			// page, such as a cart page, shows the close text instead.
			if (!TextUtils.isEmpty(productUrl) && productUrl.equals(url)) {
				mProductLike.setVisibility(View.VISIBLE);
				mLikeNum.setVisibility(View.VISIBLE);
				mProductShare.setVisibility(View.VISIBLE);
				mClose.setVisibility(View.GONE);
			} else {
				mProductLike.setVisibility(View.GONE);
				mLikeNum.setVisibility(View.GONE);
				mProductShare.setVisibility(View.GONE);
				mClose.setVisibility(View.VISIBLE);
			}
				
			logger.v("onpageFinish:" + url);
			mLoadingInfoView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			hideProgressBar();
			
			// On the two cart pages, the shop stores a URL-encoded cookie named "maimai" whose
			// value is JSON, and this block uses it to learn who logged in.
			if (url.contains("shopwebview/ajaxShowCart") || url.contains("shopwebview/HtmlCartToOrder")) {
				try {
					//获取cookies字符串
					CookieManager cookieManager = CookieManager.getInstance();
					String cookieStr = cookieManager.getCookie(url);
					String allCookies = URLDecoder.decode(cookieStr, "UTF-8");
					//value的格式应该是json串
					String[] fenhao = allCookies.split(";");
					for (int i = 0; i < fenhao.length; i++) {
						if (fenhao[i] != null && fenhao[i].trim().startsWith("maimai")) {
							String[] duhao = fenhao[i].split("=");
							//获取json串了，老兄
							JSONObject result = null;
							result = new JSONObject(duhao[1]);
							JSONObject customer = result.optJSONObject("customer");
							user_id = customer.optString("id", "-1");
							// A result of "-1" means there was no id; any other id clears the
							// saved "username_for_h5" string and starts the user-id check.
							if (!"-1".equals(user_id)) {
								logger.v("login form url:" + user_id);
								FileUtils.saveString("username_for_h5", null);
								checkUserId(user_id);
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (isFirst) {
				showLoading();
				isFirst = false;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// 默认实现会取消加载
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	/**
	 * Asks the server whether the shop customer id has an app account; the reply comes back to
	 * onSuccess under CHECK_USERID. The client id saved under "bind_client_id" is sent, or an
	 * empty string if none is saved.
	 */
	protected void checkUserId(String userId) {
		String clientId = FileUtils.getString("bind_client_id", "");
		RequestParams requestParams = new RequestParams();
		CheckUserIdRequest checkUserIdRequest = new CheckUserIdRequest(
				this, requestParams, this, CHECK_USERID);
		requestParams.put("userId", userId);
		requestParams.put("osType", "1");
		requestParams.put("clientId", clientId);
		HttpManager.getInstance().post(checkUserIdRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on return from the login flow started by the like button. If a user id has been
		// saved by then, the user id, product id and shop id are DES-encrypted into the path of
		// the shop login URL, so the page logs in and returns to this product.
		if (goto_login) {
			String userId = FileUtils.getString("userid", null);
			if (!TextUtils.isEmpty(userId)) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userId);
					jsonObject.put("type", 3);
					jsonObject.put("gid", productId);
					jsonObject.put("shopweb_id", shopwebId);
					String edata = DESHelper.encrypt(
							jsonObject.toString(), "CHANGEME");
					String reloadUrl = "http://www.shop.example/index.php/Account/Miaopin/loginToHTML/edata/"
							+ edata;
					mWebView.loadUrl(reloadUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			// Cleared whether or not login succeeded, so a later resume does not reload the page
			// again.
			goto_login = false;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first steps through the WebView history; only on the first page are cookies cleared
		// and the key passed to super, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearCookies(ProductDetailsActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				clearCookies(ProductDetailsActivity.this);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		case R.id.detailback:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				clearCookies(ProductDetailsActivity.this);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		case R.id.tv_back:
			clearCookies(ProductDetailsActivity.this);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// Does nothing until the product details have arrived; after that, likeStatus 1 sends a
		// cancel, and any other value sends a like.
		case R.id.product_like:
			if (AppUtil.needLogin(this)) {
				goto_login = true;
				break;
			}
			
			if(null != productDetails) {
				showProgressBar();
				if (1 == productDetails.likeStatus) {
					cancelZan();
				} else {
					addZan();
				}
			}
			break;
		case R.id.product_share:
			// Shares productUrl, not the page now shown; an empty description is replaced with a
			// default line.
			String shareurl = productUrl;
			if (TextUtils.isEmpty(mShare_Content)) {
				mShare_Content = "纯手工制作的美食，快来看看";
			}
			logger.v("shareurl:" + shareurl);
			logger.v("mShare_Content:" + mShare_Content);
			logger.v("mShare_imageurl:" + mShare_imageurl);
			logger.v("mShare_Title:" + mShare_Title);
			ShareUtil.showShare(imageLoader, this, false, null,
					null, null, shareurl, mShare_Content,
					mShare_imageurl, mShare_Title, null, null);
			break;
		}
	}

	/**
	 * Posts an unlike for this product; the reply updates the icon and count under
	 * REQUEST_CANCEL_ZAN.
	 */
	private void cancelZan() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("likeObjectId","" +  productId);
		requestParams.put("likeObjectType", "10");

		CancelLikeRequest cancelLikeRequest = new CancelLikeRequest(
				this, requestParams, this, REQUEST_CANCEL_ZAN);
		HttpManager.getInstance().post(cancelLikeRequest);
	}

	private void addZan() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("likeObjectId", "" + productId);
		requestParams.put("likeObjectType", "10");

		UserAddLikeRequest userAddLikeRequest = new UserAddLikeRequest(
				this, requestParams, this, REQUEST_ADD_ZAN);
		HttpManager.getInstance().post(userAddLikeRequest);
	}

	/**
	 * Walks the folder depth first, so a directory's children are deleted before the directory
	 * itself is tried. Returns the count of deleted entries; a missing or non-directory path
	 * returns 0, and an exception stops the walk but keeps the count reached so far.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	/**
	 * Turns cookies on, drops session cookies and syncs the cookie store.
	 */
	public static void synCookies(Context context, String url) {

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();

	}

	/**
	 * Removes every WebView cookie, including the shop login cookie, so the next product page
	 * starts logged out.
	 */
	public static void clearCookies(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
	}

	@Override
	public void onSuccess(int msg, Object result) {
		hideProgressBar();
		
		switch (msg) {
		case REQUEST_PRODUCT_DATA:
			productDetails = (ProductDetailRequest.ProductDetails) result;
			if (productDetails == null) {
				break;
			}
			// A likeStatus of 1 shows the liked icon; any other value shows the unliked icon.
			if (productDetails.likeStatus == 1) {
				mZan.setBackgroundResource(R.drawable.zaned);
			} else {
				mZan.setBackgroundResource(R.drawable.zanyizan);
			}
			
			mLikeNumber.setText("" + productDetails.likeNumber);
			
			mShare_Title = productDetails.productName;
			mShare_Content = productDetails.productDescription;
			mShare_imageurl = productDetails.productPicture;
			break;
		case REQUEST_CANCEL_ZAN:
			hideProgressBar();
			mZan.setBackgroundResource(R.drawable.zanyizan);
			productDetails.likeStatus = 0;
			// The count is kept at zero or above: a count of 0 goes to -1 and back to 0.
			productDetails.likeNumber -- ;
			if (productDetails.likeNumber < 0) {
				productDetails.likeNumber = 0;
			}
			mLikeNumber.setText( "" + productDetails.likeNumber);
			
			// The local broadcast carries the new count and status, so other screens listening for
			// "refresh_his_product" can update their copies.
			Intent intent = new Intent();
			intent.setAction("refresh_his_product");
			intent.putExtra("likeNumber", productDetails.likeNumber);
			intent.putExtra("likeStatus", 0);
			AppUtil.getLocalBroadcastManager().sendBroadcast(intent);
			break;
		case REQUEST_ADD_ZAN:

			hideProgressBar();
			mZan.setBackgroundResource(R.drawable.zaned);
			productDetails.likeStatus = 1;
			productDetails.likeNumber ++ ;
			mLikeNumber.setText(productDetails.likeNumber + "");
			
			Intent intent2 = new Intent();
			intent2.setAction("refresh_his_product");
			intent2.putExtra("likeNumber", productDetails.likeNumber);
			intent2.putExtra("likeStatus", 1);
			AppUtil.getLocalBroadcastManager().sendBroadcast(intent2);
			break;
		case CHECK_USERID:
			CheckUserIdRequest.UserInfo userInfo = (CheckUserIdRequest.UserInfo) result;
			if (null != userInfo) {
				String userId = userInfo.userId;
				// A userId of "0" means the shop customer has no app account. In that case the
				// shop id and password are saved and a flag is set so that the user is sent on to
				// edit their profile.
				if (!"0".equals(userId)) {
					
					// 登录陈功设要存储的消息
					FileUtils.saveString("user_head_img", userInfo.headImgUrl);
					FileUtils.saveString("user_nick", userInfo.nickName);
					FileUtils.saveString("username", userInfo.nickName);
					FileUtils.saveString("userid", userId);
					
					logger.v("userId is exist");
					// Signs into the chat service with the account the server returned.
					loginHX(userId, userInfo.password);
				} else {
					logger.v("userId is not exist");
					
					FileUtils.saveString("userid", "");
					FileUtils.saveString("userid_form_h5", user_id);
					FileUtils.saveBoolean("need_enter_edituserinfo", true);
					FileUtils.saveString("pwd_h5", userInfo.password);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void loginHX(final String userId, final String password) {
		// The chat password is the MD5 of the user id followed by the server password, so it is
		// derived again the same way on every login.
		final String hxPwd = AppUtil.MD5(userId + password);
		EMChatManager.getInstance().login(userId, hxPwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				logger.i("onSuccess");

				// Runs on the chat callback thread. Groups and conversations are loaded and the
				// group list is fetched before the credentials are saved, so "hx_success" is
				// stored only if every step succeeds.
				EMChat.getInstance().setAutoLogin(true);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
					}
				});
				// 登陆成功，把更新之后的用户信息缓存都内存中去
				try {
					// 第一次登录或者之前logout后再登录，加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance()
							.loadAllConversations();
					processContactsAndGroups();

					FileUtils.saveString("hx_id", userId);
					FileUtils.saveString("hx_pwd", hxPwd);
					FileUtils.saveBoolean("hx_success", true);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onProgress(int progress, String status) {
				logger.i("onProgress:" + status);
				
			}

			@Override
			public void onError(int code, final String message) {
				// A failed chat login is only logged; the app user data saved earlier stays in
				// place.
				logger.i("onError:" + code);
			}
		});
	
	}
	
	/**
	 * Fetches the group list from the server; an EaseMobException is thrown to loginHX, whose
	 * catch skips saving the credentials.
	 */
	private void processContactsAndGroups() throws EaseMobException {
		// 每次登录都从服务器获取群组列表
		EMGroupManager.getInstance().getGroupsFromServer();
	}

}
