/*
 * Hosts a WebView that loads a URL passed in Intent extras, keeps the header title in step with
 * the page, and hands non-web links to other apps. onPageStarted records the URL in currentUrl so
 * the WebChromeClient can file the page's title under it, and onPageFinished then takes the header
 * title from the Intent, from that map or from a default. When a cart page finishes, a customer id
 * read from a cookie goes to checkUserId, whose result in onSuccess is stored locally and used for
 * the chat login in loginHX. A local broadcast can reload an income page, and leaving the screen
 * clears all WebView cookies.
 */
package com.evreria.miaopin.shakeactivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.CheckUserIdRequest;
import com.evreria.miaopin.buisnessrequest.UpdateSystemMessageStatusRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.DownloadUtil;
import com.evreria.miaopin.util.FileUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.HostUtil;
import com.evreria.miaopin.util.ShareUtil;
import com.evreria.miaopin.view.LoadingInfoView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class WebViewActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener{
	
	private static final IJYBLog logger = JYBLogFactory.getLogger("[WebViewActivity]");
	
	/**
	 * Request codes handed to each business request and passed back to onSuccess, which switches
	 * on them to tell the replies apart.
	 */
	private static final int CHECK_USERID= 6;
	private static final int REQUEST_UPDATE_MESSAGE_STAUTS= 2;
	
	private WebView mWebView = null;
	private String mLoadUrl = null;
	private String post_data = null;
	private TextView mTitle = null;
	
	private String user_id;
	
	/**
	 * Page titles keyed by URL: filled under currentUrl by onReceivedTitle and read back by the
	 * finished URL in onPageFinished.
	 */
	private Map<String,String> titles=new HashMap<String,String>();
	
	/**
	 * Registered with the local broadcast manager in onCreate and unregistered in onDestroy.
	 * History is cleared before loading, so Back leaves the screen instead of returning to pages
	 * shown before the refresh.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.webview.refresh")) {
				String edata = AppUtil.getEDate(context);
				// The income page URL is HostUtil.HOST plus a fixed path, with the value from
				// AppUtil.getEDate appended as the last segment.
				String shouruUrl = HostUtil.HOST + "AppIncomeview/index/eData/" + edata;
				
				logger.v("广播通知刷新界面===="+shouruUrl);
				if(mWebView != null){
					mWebView.clearHistory();
				}
				mWebView.loadUrl(shouruUrl);
			}
		}
	};
	public static boolean isRef=false;
	private String title2;
	/**
	 * Set only from Intent extras; when the flag is true, onCreate sends one status update
	 * carrying messageCenterId, which is -1 if the extra is absent.
	 */
	private boolean isUpdateMessageStauts;
	private int messageCenterId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mWebView = (WebView)findViewById(R.id.webviewshow);
		isUpdateMessageStauts = getIntent().getBooleanExtra("isUpdateMessageStauts", false);
		messageCenterId = getIntent().getIntExtra("messageCenterId", -1);
		findViewById(R.id.detailback).setOnClickListener(this);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mTitle = ((TextView)findViewById(R.id.huodongtitle));
		title2 = getIntent().getStringExtra("title");
		// Both a missing and an empty title extra fall back to the fixed default text.
		if(TextUtils.isEmpty(title2)){
			title2 = "妙品";
		}
		mTitle.setText(title2);
		mLoadingInfoView = (LoadingInfoView)findViewById(R.id.errorview);
		backHomeBtn = (Button) findViewById(R.id.back_home);
		backHomeBtn.setOnClickListener(this);
		
		mLoadUrl = getIntent().getStringExtra(URL);
		
		post_data = getIntent().getStringExtra(POSTDATE);
		
		IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addAction("action.webview.refresh");
		// Registered before the first load, so a refresh broadcast is honoured for the whole life
		// of the screen.
		AppUtil.getLocalBroadcastManager().registerReceiver(mRefreshReceiver, filter);
		if (mLoadUrl != null && !mLoadUrl.startsWith("http")) {
			mLoadUrl = "http://" + mLoadUrl;
		}
		logger.v("webview 1 url = " + mLoadUrl);
		logger.v("webview 1 post_data = " + post_data);

		
		String title = getIntent().getStringExtra(TITLE);
		
		WebChromeClient mWebChromeClient = new WebChromeClient(){
			// Fires after onPageStarted has set currentUrl, so the title is stored under the URL
			// that started loading.
			public void onReceivedTitle(WebView view, String title) {
				logger.v("url:"+currentUrl+"_title:"+title);
				titles.put(currentUrl, title);
				super.onReceivedTitle(view, title);
			}
		};
		
		mWebView.setWebChromeClient(mWebChromeClient);
		
		initWebView();
		
		// Every download the page starts is passed to DownloadUtil.downloadAPK, whatever its MIME
		// type.
		mWebView.setDownloadListener(new DownloadListener() {
		    @Override
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
		                                long contentLength) {
		        DownloadUtil.downloadAPK(WebViewActivity.this,url, null);
		    }
		});
		
		if(isUpdateMessageStauts){
			updateMessageStauts();
		}
	}

	/**
	 * The id is sent as a string. onSuccess ignores the reply for this request code, so the call
	 * only informs the server.
	 */
	private void updateMessageStauts() {
		RequestParams params = new RequestParams();
		params.put("messageCenterId", messageCenterId+"");
		UpdateSystemMessageStatusRequest request = new UpdateSystemMessageStatusRequest(
				this, params, WebViewActivity.this,REQUEST_UPDATE_MESSAGE_STAUTS);
		HttpManager.getInstance().post(request);
	}

	/**
	 * Extra keys read in onCreate and onPageFinished to get the page title, the URL and the post
	 * data.
	 */
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String POSTDATE = "postdate";
	public static final String POST_DATE_B = "post_date_b";
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		AppUtil.getLocalBroadcastManager().unregisterReceiver(mRefreshReceiver);
		super.onDestroy();
	}

	private LoadingInfoView mLoadingInfoView;
	private Button backHomeBtn;
	private String currentUrl;
	@SuppressLint("JavascriptInterface")
	private void showLoading() {
		// The overlay appears on every page start and is hidden again in onPageFinished.
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showLoading(FileUtil.getTip(getApplicationContext()));
	}

	/**
	 * Fires an implicit intent carrying only the URI. It returns false when startActivity throws,
	 * for example when no installed app handles the link.
	 */
	public boolean joinQQGroup(String url) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 没有可处理该链接的应用
			return false;
		}
	}

	private WebViewClient mWebViewClient = new WebViewClient(){
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView's own load. http(s) links are still kept in this
			// WebView because they are loaded explicitly here.
			boolean override = true;
			logger.v("web1 override url = " + url);
			if (!TextUtils.isEmpty(url)) {

				if (url.startsWith("http://") || url.startsWith("https://")) {
					mWebView.loadUrl(url);
				}
				
				else if ( url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
					// mailto, geo and tel links go to a system app. If none can take the link, the
					// failure is ignored and override stays true, so the WebView never tries to
					// load the scheme itself.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
						// 没有可处理该链接的应用
					}
				}

				else {
					// Any other scheme is tried as a BROWSABLE intent. Only when no app accepts it
					// does the method return false, leaving the WebView to load it. An empty URL
					// skips every branch and returns true.
					logger.v("xitongchuli=======");
					Intent intent = new Intent();
					intent.setData(Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					try {
						startActivity(intent);
						override = true;
					} catch (Exception e) {
						override = false;
					}

				}
			}

				return override;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			logger.v("web1 onpage finish url = " + url);
			mLoadingInfoView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			hideProgressBar();
			// the caller's title wins; without one, the page's own title
			String title = getIntent().getStringExtra(TITLE);
			if(TextUtils.isEmpty(title)){
				title = titles.get(url);
			}
			if(TextUtils.isEmpty(title)){
				title = "妙品";
			}
			logger.v("onpageFinish:"+title);
			// Any URL containing getcouponlist always gets a fixed header title, whatever the
			// caller or the page supplied.
			if(url.contains("getcouponlist")){
				mTitle.setText("优惠管理");
			}else{
				mTitle.setText(title);
			}
			
			// Only cart pages carry the login cookie, so the check runs only for them.
			if(url.contains("shopwebview/ajaxShowCart")||url.contains("shopwebview/HtmlCartToOrder")){
				try {
					CookieManager cookieManager = CookieManager.getInstance();  
					String cookieStr = cookieManager.getCookie(url);
					// The cookie string is URL-decoded before parsing because the cookie's value
					// is JSON.
					String cookie = URLDecoder.decode(cookieStr,"UTF-8");
					String[] strings = cookie.split(";");
					for (int i = 0; i < strings.length; i++) {
						// Entries after the first keep a leading space once the string is split on
						// ";". For "a=1; maimai={...}", the second entry is " maimai={...}", so
						// the test uses trim.
						if(strings[i] != null && strings[i].trim().startsWith("maimai")){
							String maimai = strings[i];
							String[] arr = maimai.split("=");
							logger.v(arr[1]);
							JSONObject obj = new JSONObject(arr[1]);
							JSONObject jsonObject = obj.optJSONObject("customer");
							// A customer object without an id gives "-1", which skips the server
							// check. For maimai={"customer":{"id":"42"}}, user_id becomes "42" and
							// checkUserId("42") is sent.
							user_id= jsonObject.optString("id", "-1");
							
							if(!"-1".equals(user_id)){
								logger.v("login form url:" + user_id);
								FileUtils.saveString("username_for_h5", null);
								checkUserId(user_id);
							}
							// Only the first maimai entry is used.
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
	    	logger.v("web1 activity1 onPageStarted url = " + url);
	    	// Must be set before the title callback for this page arrives, since the title map is
	    	// keyed by this value.
	    	currentUrl = url;
	        showLoading();
	        super.onPageStarted(view, url, favicon);  
	    } 
		
		@Override  
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){  
			//证书错误时中止加载
	        handler.cancel();
	    }
		
		@Override  
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
	        super.onReceivedError(view, errorCode, description, failingUrl);  
	    } 
		
	};
	
	Handler handler2 = new Handler(){
		public void handleMessage(android.os.Message msg) {
		};
	};
	
	/**
	 * Exposed to page scripts under the name "ewmcode" by initWebView.
	 */
	class MyJavaScriptInterface{
		@JavascriptInterface
		public void js2java(String value){
		}
		@JavascriptInterface
		public void processHTML(String html) {
			if(html != null){
				Message msg = new Message();
				msg.what = MSG_SET_TITLE;
				msg.obj = html;
			}
	    }
		
		@JavascriptInterface
		public void share(String json) {

			logger.v(" js call share----> " + json);
			try {
				// Keys missing from the JSON become empty strings through optString before they
				// reach ShareUtil.showShare.
				JSONObject obj = new JSONObject(json);
				String title = obj.optString("title");
				String url = obj.optString("url");
				String imgurl = obj.optString("imgurl");
				String desc = obj.optString("desc");
				ShareUtil.showShare(imageLoader, WebViewActivity.this, false, null, null, null, url, desc, imgurl, title, null,null);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Reads "code" from the message's Bundle and passes it to the page's getCode function. For
	 * "abc" it runs javascript:getCode('abc'), and a missing code is sent as 'null'.
	 */
	Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			String res=msg.getData().getString("code");
			logger.v("res ============"+ res);

			mWebView.loadUrl("javascript:getCode('"+res+"');");

		};
		
	};
	
	
	private void initWebView() {
		// Passing the current time deletes every file in the cache directory last modified before
		// now.
		clearCacheFolder(getCacheDir(), System.currentTimeMillis());
		WebSettings settings = mWebView.getSettings();
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(mWebViewClient);

		//获取WebSettings 中的相关属性和方法

		WebSettings mWebSettings = mWebView.getSettings(); 

		//设置是否允许运行javascript脚本，类型为布尔型，true表示运行javascript，false表示不允许运行。默认为false。
		settings.setJavaScriptEnabled(true);
		
		// Caching is turned off both here and a few lines above, so every page comes from the
		// network.
		settings.setCacheMode(mWebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setDomStorageEnabled(true); 
		/**
		 * userAgent中加入版本号
		 */
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "ewmcode");
		String userAgent = settings.getUserAgentString();
		String nowVersion = AppUtil.getAppVersion(getApplicationContext());
		// Appends "miaopin Version/" and the app version to the default agent with no separating
		// space. Pages can match this to spot the app.
		settings.setUserAgentString(userAgent + "miaopin" + " "+"Version/"+nowVersion);
		
		logger.v("userAgent====");
		// Needs mLoadUrl already set, so initWebView must run after onCreate has read and
		// normalised the extra.
		mWebView.loadUrl(mLoadUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first. Only when there is none are cookies cleared
		// and the key handed to the system, which closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			logger.v("web1 goback==");
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK) {

			//___________________退出之前清除cookie_ _______________
			clearCookies(this);
		}
		return super.onKeyDown(keyCode, event); // 由系统来处理
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detailback:
			// The header back button follows the same rule as the Back key: go back in history
			// while possible, otherwise clear cookies and close with the slide-out animation.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				//___________________退出之前清除cookie_ _______________
				clearCookies(this);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		// The home button always closes the screen, whatever the WebView's history.
		case R.id.back_home:
			
			logger.v("关闭h5==");
			
			//___________________退出之前清除cookie_ _______________
			clearCookies(this);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		default:
			break;
		}
	}

	/**
	 * Recurses into subdirectories first, so a directory is emptied before its own delete is
	 * tried. Each entry is removed when its lastModified, in milliseconds, is below numDays. The
	 * return value counts the files and directories deleted, and errors stop the walk and are only
	 * printed.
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

	public static void synCookies(Context context, String url) {
		// CookieSyncManager.createInstance must come before getInstance().sync(). The method
		// accepts cookies, drops session cookies and syncs the store.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();// 移除
		CookieSyncManager.getInstance().sync();
	}
	public static final int MSG_SET_TITLE = 1;
	public static final int MSG_HIDE_PROGRESS = 0;

	@Override
	public void onSuccess(int msg, Object result) {
		
		switch (msg) {
		// A userId of "0" in the reply means the server has no such user.
		case CHECK_USERID://用户是否存在
			
			CheckUserIdRequest.UserInfo userInfo = (CheckUserIdRequest.UserInfo) result;
			if(userInfo != null){
				String userIdStr = userInfo.userId;
				if(!"0".equals(userIdStr)){

					// For a known user, the profile is stored locally, then loginHX is called with
					// the password the server returned.
					FileUtils.saveString("user_head_img",userInfo.headImgUrl);
					FileUtils.saveString("user_nick",userInfo.nickName);
					FileUtils.saveString("username",userInfo.nickName);
					FileUtils.saveString("userid",userIdStr);
					
					logger.v("userId is exist");
					loginHX(userIdStr,userInfo.password);
				}else{
					logger.v("userId is not exist");
					// For an unknown user, the stored userid is blanked and the web id and
					// password are kept, with a flag saying the user still has to fill in profile
					// details.
					FileUtils.saveString("userid","");
					FileUtils.saveString("userid_form_h5",user_id);
					FileUtils.saveBoolean("need_enter_edituserinfo",true);
					FileUtils.saveString("pwd_h5",userInfo.password);
				}
			}
			
			break;
		case REQUEST_UPDATE_MESSAGE_STAUTS:
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		
	}
	
	public static void clearCookies(Context context) {
        // Removes every cookie in the WebView cookie store for all sites, not only the current
        // page's.
        CookieManager cookieManager=CookieManager.getInstance();
        cookieManager.removeAllCookie();
    } 
	
	/**
	 * 用户是否存在
	 */
	protected void checkUserId(String userId) {
		// The client id stored under bind_client_id is sent with the user id and osType "1", with
		// an empty string when none is stored.
		String bindClientId = FileUtils.getString("bind_client_id", "");
		RequestParams params = new RequestParams();
		CheckUserIdRequest request = new CheckUserIdRequest(
				this, params, WebViewActivity.this,CHECK_USERID);
		params.put("userId", userId);
		params.put("osType", "1");
		params.put("clientId",bindClientId);
		HttpManager.getInstance().post(request);
	}
	
	
	/*
	 * 
	 * HX login
	 * 
	 */
	private void loginHX(final String userId, String pwd){
		
		// The chat password is the MD5 of the user id followed by the server password, so user
		// "42" with password "pw" logs in with MD5("42pw").
		pwd=AppUtil.MD5(userId + pwd);
		final String password = pwd;
	
		// The callback runs asynchronously. On success it turns on auto login, loads groups and
		// conversations, fetches groups from the server, and only then stores the chat id,
		// password and success flag. If any of these steps throws, the credentials are not saved.
		EMChatManager.getInstance().login(userId, password, new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				logger.i("onSuccess");
				EMChat.getInstance().setAutoLogin(true);  //true表示支持自动登陆  
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
				try {
					// 加载所有群组信息
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					// 阻塞方法获取群聊信息
					processContactsAndGroups();

					FileUtils.saveString("hx_id", userId);
					FileUtils.saveString("hx_pwd",password);
					FileUtils.saveBoolean("hx_success", true);
					
				} catch (Exception e) {//HX login
					e.printStackTrace();
				}
				
			}
			
			
			@Override
			public void onProgress(int progress, String status) {
				logger.i("onProgress:"+status);
			}
			
			@Override
			public void onError(int errcode, String errmsg) { 
				logger.i("onError:"+errcode);
			}
		});
	
	}
	
	/**
	 * Wraps the blocking group fetch so loginHX can call it inside its own try block.
	 */
	private void processContactsAndGroups() throws EaseMobException {
		// 获取群聊列表(群聊里只有groupid和groupname等简单信息，不包含members),sdk会把群组存入到内存和db中
		EMGroupManager.getInstance().getGroupsFromServer();
	}
	
	
}
