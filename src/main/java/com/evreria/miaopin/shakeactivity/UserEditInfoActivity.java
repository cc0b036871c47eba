/*
 * Lets the user edit a nickname, province, city and avatar, then posts them to the server. Each
 * request reports back through onSuccess or onFailure, which switch on the id given when the
 * request was built: 3 for the profile fetch, 0 for the region list, 99 for the avatar upload and
 * 2 for the submit. The avatar path runs pick or camera, an optional recompression, a crop, then
 * the upload, and the returned URL is what the submit sends. Intent extras decide whether back is
 * allowed, whether the profile is prefetched and whether a chat login follows a successful submit.
 */
package com.evreria.miaopin.shakeactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.AppTextWatcher;
import com.evreria.miaopin.buisnessrequest.GetCityListRequest;
import com.evreria.miaopin.buisnessrequest.GetPersonalDataRequest;
import com.evreria.miaopin.buisnessrequest.SubmitPersonalDataRequest;
import com.evreria.miaopin.buisnessrequest.UploadPictureRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.Regions;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AnimationUtils;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ImageUtils;
import com.evreria.miaopin.view.IOSBottomPopDialog;
import com.evreria.miaopin.view.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 编辑资料
 * 
 * 
 */
public class UserEditInfoActivity extends TranslateAnimationActivity implements
		View.OnClickListener, IRequestResultListener {

	/**
	 * Intent extra key. When it is false, the back button is hidden, onKeyDown does not finish the
	 * screen, and userId and userName are read from the intent.
	 */
	public static final String CANBACK = "canback";
	public static final String FORM_H5 = "form_h5";
	protected static final IJYBLog logger = JYBLogFactory.getLogger("UserEditInfoActivity");
	/**
	 * Request ids that onSuccess dispatches on. The region list uses the literal 0, so any new id
	 * must differ from 0, 2, 3 and 99.
	 */
	private final static int GET_USER_DATA_INFO = 3;
	private static final int MSG_UPLOAD_PICTURE = 99;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to chain pick or
	 * capture, then crop, then upload.
	 */
	private final static int REQUEST_CODE_SELECT_PHOTO = 1001;
	private final static int REQUEST_CUT_PHOTO_SIZE = 1002;
	private final static int REQUEST_CODE_CAPTURE_PHOTO = 1003;
	private final static int SUBMIT_USER_DATA_INFO = 2;
	/**
	 * Width and height in pixels sent to the crop intent as outputX and outputY.
	 */
	private static final int CUT_PHOTO_SIZE = 300;
	/**
	 * Province node whose children fill the city dialog. It is set either by the province dialog
	 * or when setUserData finds the profile's province.
	 */
	private Regions.AreaNode mProCitys;
	/**
	 * cs2 (green) marks the submit button as enabled and csl (gray) as disabled. Both are loaded
	 * at the end of onCreate, and onCreate itself sets no text that would fire the watcher first.
	 */
	private ColorStateList cs2;
	private ColorStateList csl;
	/**
	 * Set from the "loginHX" extra. When true, userId comes from the intent, no profile is
	 * fetched, and a successful submit sends userId and logs into chat.
	 */
	private boolean form_h5;
	private String mUserIdString;
	/**
	 * Taken from the "password" extra. When it is empty, loginHuanXin falls back to the stored
	 * "pass_wd".
	 */
	private String password;
	public String mUserNameString;
	private File tempFile;
	private Dialog mPopDialog = null; // 弹出列表对话框
	private EditText mUserNameET; // 用户昵称
	private TextView mShowPrivnceTV; // 省份
	private TextView mShowCityTV; // 市
	private RoundImageView mUserHead;

	private Regions mRegions; // 保存所有城市实体
	/**
	 * -1000 means nothing is selected. chooseCity also treats a province id of 0 as unset.
	 */
	private long mSelectProvinceId = -1000; // 保存当前选择省份Id
	private long mSelectCitrId = -1000; // 保存当前选择城市Id
	private String mUserHeadImgUrl; // 保存用户头像地址
	/**
	 * Holds the fetched profile when the region list is not cached yet. The id-0 branch of
	 * onSuccess passes it back to setUserData.
	 */
	private GetPersonalDataRequest.PersonalData mPendingData; // 等地区列表到达后再显示的资料
	// 用户昵称
	private String mUserName;
	// 保存编辑按钮
	private Button userInfoOk;
	private TextView userNameNumTV;
	private boolean canBack = true;
	/**
	 * One watcher is shared by the nickname, province and city fields, so a change in any of them
	 * re-checks all three.
	 */
	private TextWatcher mTextWatcher = new AppTextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Submit is enabled only when all three fields are non-empty and getInputCount is at
			// most 10. For example, a count of 11 disables it even when every field is filled.
			String privnce = mShowPrivnceTV.getText().toString().trim();
			String city = mShowCityTV.getText().toString().trim();
			String nickName = mUserNameET.getText().toString().trim();
			if (TextUtils.isEmpty(privnce) || TextUtils.isEmpty(city)
					|| TextUtils.isEmpty(nickName)||getInputCount()>10) {
				userInfoOk.setClickable(false);
				userInfoOk.setTextColor(csl);
			} else {
				userInfoOk.setClickable(true);
				userInfoOk.setTextColor(cs2);
			}
			// The counter is refreshed on every change, whichever branch ran.
			setLeftCount();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);
		// Defaults are canBack true, loginHX false and a null password.
		canBack = getIntent().getBooleanExtra(CANBACK, true);
		form_h5 = getIntent().getBooleanExtra("loginHX", false);
		password = getIntent().getStringExtra("password");
		if (form_h5) {
			mUserIdString = getIntent().getStringExtra("userId");
		}
		if (!canBack) {
			findViewById(R.id.back).setVisibility(View.GONE);
			mUserIdString = getIntent().getStringExtra("userId");
			mUserNameString = getIntent().getStringExtra("userName");
		} else
			findViewById(R.id.back).setOnClickListener(mPushRightBackListener);

		mUserHead = (RoundImageView) findViewById(R.id.user_editinfo_headimg);
		mUserHead.setOnClickListener(this);

		mUserNameET = (EditText) findViewById(R.id.et_user_nick);
		mUserNameET.addTextChangedListener(mTextWatcher);
		mShowPrivnceTV = (TextView) findViewById(R.id.et_user_shengfen);
		mShowPrivnceTV.addTextChangedListener(mTextWatcher);
		mShowPrivnceTV.setOnClickListener(this);
		mShowCityTV = (TextView) findViewById(R.id.et_user_city);
		mShowCityTV.addTextChangedListener(mTextWatcher);
		mShowCityTV.setOnClickListener(this);
		findViewById(R.id.tv_shengfen).setOnClickListener(this);
		findViewById(R.id.tv_city).setOnClickListener(this);
		userInfoOk = (Button) findViewById(R.id.edit_userinfo_okbtn);
		// setOnClickListener makes a view clickable, so the disable call below has to come after
		// it or the button would start enabled.
		userInfoOk.setOnClickListener(this);
		// 设置不可点击，变灰
		userInfoOk.setClickable(false);

		userNameNumTV = (TextView) findViewById(R.id.et_username_num_tv);

		Resources resource = getBaseContext().getResources();
		csl = resource.getColorStateList(R.color.gray);
		cs2 = resource.getColorStateList(R.color.tv_green);
		// The profile is prefetched only when back is allowed and form_h5 is false. On the other
		// two paths the fields start empty.
		if (canBack && !form_h5) {
			showProgressBar();
			getUserData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes only on the first back press, when repeat count is 0, and only if canBack. It
		// returns false for every key, so nothing is reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& canBack) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		}
		return false;
	}

	/**
	 * 加载城市列表
	 */
	private void loadCityList() {
		// Posts a request only when the cached list is empty. When a list is cached this does
		// nothing, and callers parse the cache themselves. The answer comes back under id 0.
		String regions = FileUtils.getString(Constants.REGIONS, null);
		if (TextUtils.isEmpty(regions)) {
			RequestParams params = new RequestParams();
			GetCityListRequest request = new GetCityListRequest(this, params,
					this, 0);
			HttpManager.getInstance().post(request);

		}
	}

	/**
	 * 提交用户信息
	 */
	private void submitUserInfo() {
		RequestParams params = new RequestParams();
		// The trimmed nickname kept here is what onSuccess stores after the submit succeeds.
		mUserName = mUserNameET.getText().toString().trim();
		SubmitPersonalDataRequest request = new SubmitPersonalDataRequest(this,
				params, this, SUBMIT_USER_DATA_INFO);
		params.put("headImgUrl", mUserHeadImgUrl);
		try {
			// The nickname is URL-encoded as UTF-8. If encoding throws, no nickName parameter is
			// put at all.
			params.put("nickName", URLEncoder.encode(mUserName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Ids are sent as decimal strings, so an unset selection goes out as "-1000".
		params.put("provinceId", "" + mSelectProvinceId + "");
		params.put("cityId", "" + mSelectCitrId + "");

		// userId is sent only on the paths where it came from the intent.
		if (!canBack || form_h5) {
			params.put("userId", mUserIdString);
		}
		// Reads the stored "bind_client_id", with an empty string when it is absent.
		String clientID = FileUtils.getString("bind_client_id", "");
		params.put("osType", "1");
		params.put("clientId", clientID);

		HttpManager.getInstance().post(request);

	}
	
	/**
	 * 上传头像照片
	 * @param bitmap
	 */
	private void uploadPicture(Bitmap bitmap) {
		// A null bitmap skips the upload without any message.
		if (bitmap != null) {

			RequestParams params = new RequestParams();
			String filename = AppUtil.getPhotoFileName();
			UploadPictureRequest request = new UploadPictureRequest(this,
					params, this, MSG_UPLOAD_PICTURE);
			// The bitmap is streamed under "upload_file" with a generated file name. The URL comes
			// back through onSuccess id 99.
			params.put("upload_file",
					AppUtil.Bitmap2InputStream(bitmap), filename);
			params.put("module", "mall");
			params.put("company_id", "");
			params.put("shopweb_id", "");
			HttpManager.getInstance().post(request);
			this.showProgressBar();

		}

	}

	/**
	 * 获取用户资料
	 */
	private void getUserData() {
		RequestParams params = new RequestParams();
		GetPersonalDataRequest request = new GetPersonalDataRequest(this,
				params, this, GET_USER_DATA_INFO);
		HttpManager.getInstance().post(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_userinfo_okbtn:
			// AppUtil.checkInput runs before the length check in editInfoSubmit.
			AppUtil.checkInput(UserEditInfoActivity.this);
			// 点击提交
			editInfoSubmit();
			break;
		case R.id.user_editinfo_headimg:
			// The bottom dialog's buttons are routed back into this same onClick, because this
			// activity is passed to it as the listener.
			showClearAll();
			break;
		case R.id.et_user_shengfen:
			chooseProvince();
			break;
		case R.id.tv_shengfen:
			chooseProvince();
			break;
		case R.id.et_user_city:
			chooseCity();
			break;
		case R.id.tv_city:
			chooseCity();
			break;
		/****** 弹出选择照片方式 ******/
		case R.id.takephoto_new:
			// The picker or camera starts first, then the dialog is closed.
			takePhotoFromCamera();
			dismissPopDialog();
			break;

		case R.id.selectphoto_new:
			selectPhotoLocal();
			dismissPopDialog();
			break;
		case R.id.cancel_new:
			dismissPopDialog();
			break;
		}

	}

	// 提交修改的信息
	private void editInfoSubmit() {
		// A count above 10 shows a toast and sends nothing. Otherwise the progress bar shows until
		// onSuccess or onFailure hides it.
		if(getInputCount()>10 ){
			Toast.makeText(this, "用户昵称最长10个字符", Toast.LENGTH_LONG).show();
		}else{
			showProgressBar();
			submitUserInfo();
		}

		
	}

	@Override
	public void onSuccess(int msg, Object result) {
		// The progress bar is hidden before the switch, for every request id.
		hideProgressBar();
		switch (msg) {
		case SUBMIT_USER_DATA_INFO:
			Toast.makeText(this, "个人资料提交成功", Toast.LENGTH_LONG).show();
			// 保存用户头像
			FileUtils.saveString("user_head_img", mUserHeadImgUrl);
			FileUtils.saveString("user_nick", mUserName);
			// The nickname ApplyTrying sends is kept under "username" on every entry path.
			FileUtils.saveString("username", mUserName);
			// On the first-login path this stores the userid, sends the local "action.user.login"
			// broadcast and starts the chat login. If both this and form_h5 hold, both blocks run.
			if (!canBack) {
				FileUtils.saveString("userid", mUserIdString);
				// 发送登录成功广播
				Intent intent = new Intent();
				intent.setAction("action.user.login");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				AppUtil.getLocalBroadcastManager().sendBroadcast(intent);
				loginHuanXin();
			}
			// Also clears the "need_enter_edituserinfo" flag.
			if (form_h5) {
				FileUtils.saveString("userid", mUserIdString);
				FileUtils.saveBoolean("need_enter_edituserinfo",
						false);
				loginHuanXin();
			}
			// Result code 1000, with the head URL and nickname, is set only when an avatar URL
			// exists. It comes before finish so the caller receives it.
			if (!TextUtils.isEmpty(mUserHeadImgUrl)) {
				Intent r = new Intent();
				r.putExtra("headurl", mUserHeadImgUrl);
				r.putExtra("username", mUserNameET.getText().toString().trim());
				setResult(1000, r);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;			
			
		case MSG_UPLOAD_PICTURE:
			// The uploaded URL stays only in this field until the next submit sends it.
			mUserHeadImgUrl = (String) result;
			imageLoader.displayImage(mUserHeadImgUrl, mUserHead, options);
			
			Toast.makeText(this, "头像更换成功", Toast.LENGTH_LONG).show();
			break;

		case GET_USER_DATA_INFO:
			GetPersonalDataRequest.PersonalData pData = (GetPersonalDataRequest.PersonalData) result;
			setUserData(pData);
			break;

		// The region list has arrived. If mPendingData is null, the request came from
		// chooseProvince: nothing is shown, and the user must tap again to get the dialog.
		case 0: // 地区列表
			setUserData(mPendingData);
			break;
		}

	}

	private void loginHuanXin() {
		// 直接登录环信服务器
		String pwd = FileUtils.getString("pass_wd", null);
		logger.v(mUserIdString);
		if (TextUtils.isEmpty(password)) {
			if (!TextUtils.isEmpty(pwd)) {
				password = AppUtil.MD5(pwd);
			}
		}
		// The chat password is the MD5 of the user id followed by the password. For example, user
		// id "42" and password "abc" hash "42abc".
		final String hxPwd = AppUtil.MD5(mUserIdString + password);
		logger.i("环信登录中……");
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(mUserIdString, hxPwd,
				new EMCallBack() {

					@Override
					public void onSuccess() {
						
						logger.i("onSuccess");
						// Enables auto-login and loads groups and conversations. The three
						// credential saves come last, so an exception earlier in the block skips
						// all of them.
						EMChat.getInstance().setAutoLogin(true);
						try {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();
							EMGroupManager.getInstance()
									.getGroupsFromServer();
							
							FileUtils.saveString("hx_id",
									mUserIdString);
							FileUtils.saveString("hx_pwd",
									hxPwd);
							FileUtils.saveBoolean(
									"hx_success", true);
						} catch (Exception e) {
							e.printStackTrace();
							logger.i("登录失败.......");
						}

					}

					@Override
					public void onProgress(int progress, String status) {
						logger.i("onProgress:" + status);
					}

					@Override
					public void onError(final int code, final String message) {
						// Login errors are only logged. By this point onSuccess has already
						// finished the activity.
						logger.i("onError:" + code);
					}
				});
	}

	// 设置用户信息
	private void setUserData(GetPersonalDataRequest.PersonalData pData) {
		// A null profile changes nothing.
		if (pData != null) {
			// Ids and the head URL are copied into fields before the region check. So even while
			// the display waits for the list, a submit already has them.
			int provinceId = pData.provinceId;
			mSelectProvinceId = provinceId;
			int cityId = pData.cityId;
			mSelectCitrId = cityId;
			String headImgUrl = pData.headImgUrl;
			mUserHeadImgUrl = headImgUrl;
			String nickName = pData.nickName;
			logger.v("nickName==" + nickName);

			// 显示头像
			imageLoader.displayImage(headImgUrl, mUserHead, options_headImg);
			// 用户昵称
			mUserNameET.setText(nickName);
			// 省份、城市数据
			if (mRegions == null) {
				String s = FileUtils.getString(Constants.REGIONS, null);
				if (TextUtils.isEmpty(s)) {
					// The region list's answer (request id 0) runs this again.
					mPendingData = pData;
					loadCityList();
					return;
				}
				mRegions = GetCityListRequest.parseRegions(s);
			}

			// Walks every province. The one matching provinceId sets mProCitys and the province
			// text, and every province's cities go into one flat list that is then searched for
			// cityId.
			ArrayList<Regions.AreaNode> tempNodes = new ArrayList<Regions.AreaNode>();
			for (int i = 0; i < mRegions.regions.size(); i++) {
				Regions.AreaNode aNode = mRegions.regions.get(i);
				if (aNode.id == provinceId) {
					mProCitys = aNode;
					String shengfen = aNode.alias;
					mShowPrivnceTV.setText(shengfen);
					logger.v("shengfen====" + shengfen);
				}
				// For these four ids, cities are taken from the grandchildren, one level deeper
				// than for other provinces.
				long nodeid = aNode.id;
				// 直辖市
				if (nodeid == 110000 || nodeid == 120000 || nodeid == 310000
						|| nodeid == 500000) {
					// 遍历每一个省里面的市
					for (int j = 0; j < aNode.nodes.size(); j++) {
						for (int jj = 0; jj < aNode.nodes.get(j).nodes.size(); jj++) {
							tempNodes.add(aNode.nodes.get(j).nodes.get(jj));
						}
					}
				} else {// 非直辖市
					for (int ii = 0; ii < aNode.nodes.size(); ii++) {
						tempNodes.add(aNode.nodes.get(ii));
					}
				}
			}
			// If no node matches, the city text is left unchanged. If several match, the last one
			// wins.
			for (int y = 0; y < tempNodes.size(); y++) {
				if (tempNodes.get(y).id == cityId) {
					String city = tempNodes.get(y).alias;
					mShowCityTV.setText(city);
					logger.v("city====" + city);
				}
			}

		}
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		if (error != null && !TextUtils.isEmpty(error.msg)) {
			Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
		}

	}

	// 选择省份
	private void chooseProvince() {
		// Same lazy load as setUserData. With no cache, the request is started and no dialog opens
		// on this tap.
		if (mRegions == null) {
			String s = FileUtils.getString(Constants.REGIONS, null);
			if (TextUtils.isEmpty(s)) {
				loadCityList();
				return;
			}
			mRegions = GetCityListRequest.parseRegions(s);
		}

		// Labels are built in list order, so a dialog index is also a list index.
		final CharSequence[] charSequences = new CharSequence[mRegions.regions
				.size()];
		for (int i = 0; i < mRegions.regions.size(); i++) {
			charSequences[i] = mRegions.regions.get(i).alias;
		}

		new AlertDialog.Builder(this)
				.setTitle("选择省份")
				.setIcon(R.drawable.app_logo)
				.setItems(charSequences, new DialogInterface.OnClickListener() {
					// The dialog index maps directly to mRegions.regions. Another province drops
					// the city chosen in the old one.
					public void onClick(DialogInterface dialog, int which) {
						mShowPrivnceTV.setText(charSequences[which]);
						if (mSelectProvinceId != mRegions.regions.get(which).id) {
							mSelectCitrId = -1000;
							mShowCityTV.setText("");
						}
						mSelectProvinceId = mRegions.regions.get(which).id;
						mProCitys = mRegions.regions.get(which);
					}
				}).show();

	}

	// 选择城市
	private void chooseCity() {
		// mProCitys is set by the province dialog or from the loaded profile's province.
		if (mSelectProvinceId != -1000 && mSelectProvinceId != 0 && mProCitys != null) {
			// Flattens cities with the same four-id rule as setUserData, but only for the chosen
			// province.
			final ArrayList<Regions.AreaNode> tempNodes = new ArrayList<Regions.AreaNode>();
			long nodeid = mProCitys.id;
			if (nodeid == 110000 || nodeid == 120000 || nodeid == 310000
					|| nodeid == 500000) {
				for (int j = 0; j < mProCitys.nodes.size(); j++) {
					for (int jj = 0; jj < mProCitys.nodes.get(j).nodes.size(); jj++) {
						tempNodes.add(mProCitys.nodes.get(j).nodes.get(jj));
					}
				}
			} else {
				for (int i = 0; i < mProCitys.nodes.size(); i++) {
					tempNodes.add(mProCitys.nodes.get(i));
				}
			}

			final CharSequence[] charSequences = new CharSequence[tempNodes
					.size()];
			for (int ii = 0; ii < tempNodes.size(); ii++) {
				charSequences[ii] = tempNodes.get(ii).alias;
			}

			new AlertDialog.Builder(this)
					.setTitle("选择城市")
					.setIcon(R.drawable.app_logo)
					.setItems(charSequences,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mShowCityTV.setText(charSequences[which]);
									// tempNodes and charSequences share one order, so the index
									// selects the matching id.
									mSelectCitrId = tempNodes.get(which).id;
								}
							}).show();
		} else {
			Toast.makeText(this, "请先选择省份", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Falls back to a drawable for an empty or failed URI and caches in memory and on disk. It is
	 * used for the loaded profile; the upload result uses options instead.
	 */
	protected DisplayImageOptions options_headImg = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.miaomiaojun)
			.showImageOnFail(R.drawable.miaomiaojun).cacheInMemory().cacheOnDisc().build();

	/**
	 * 照相机拍照获取图片
	 */
	private void takePhotoFromCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Kept in a field so the capture result can fall back to this file.
		tempFile = AppUtil.getPhotoFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_PHOTO);

	}

	/**
	 * 访问多媒体库获取图片
	 */
	private void selectPhotoLocal() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);

	}

	/**
	 * 处理选图、拍照和裁剪的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result, such as a cancel, ends the chain here.
		if (resultCode == RESULT_OK) {
			req: switch (requestCode) {
			case REQUEST_CODE_SELECT_PHOTO:
				if (resultCode == RESULT_OK) {
					// The pick result intent is read without a null check.
					Uri photoUri = data.getData();// 取出uri
					if (photoUri != null) {
						yasuoPic(photoUri, CUT_PHOTO_SIZE);
					}
				}
				break req;
			case REQUEST_CUT_PHOTO_SIZE:
				sentPicToNext(data);
				break req;
			case REQUEST_CODE_CAPTURE_PHOTO:
				// Uses the result's URI when there is one, otherwise the file passed as
				// EXTRA_OUTPUT. If neither exists, no crop starts.
				Uri photourl = null;
				if (data != null) {
					photourl = data.getData();
				}
				if (photourl == null && tempFile != null) {
					photourl = Uri.fromFile(tempFile);
				}
				if (photourl != null) {
					startPhotoZoom(photourl, CUT_PHOTO_SIZE);
				}
			}
		}

	}

	private void sentPicToNext(Intent picdata) {
		// Reads the bitmap the crop returned under "data", because return-data was requested.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");

			if (photo != null) {
				showProgressBar();
				uploadPicture(photo);
			}
		}
	}

	/**
	 * 压缩图片
	 */
	private void yasuoPic(Uri uri, int size) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Resolves the file path through the DATA column. Any failure, such as a null cursor or a
		// missing column, is caught and printed, and then no crop starts.
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		try {
			int index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor.getString(index);

			File file = new File(img_path);
			long fileSize = file.length();

			// Long division truncates before widening. 3,000,000 bytes gives 2929, which is at
			// least 2048, so the image is decoded and reinserted, and the new URI is cropped.
			// 2,097,151 bytes gives 2047, so the original is cropped.
			float fileSize_dou = fileSize / 1024;
			logger.v("fileSize ===========" + fileSize + "fileSize_dou====="
					+ fileSize_dou);
			if (fileSize_dou >= 2 * 1024) {
				Bitmap bitmap_yasuo = ImageUtils.decodeBitmap2(img_path); // 解析图片
				if (bitmap_yasuo != null) {
					Uri photo_uri2 = Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(), bitmap_yasuo,
									null, null));
					startPhotoZoom(photo_uri2, size);
				}
			} else {
				startPhotoZoom(uri, size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 裁剪图片
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);

		// aspectX,aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX，outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);

		intent.putExtra("return-data", true); // 在返回的data中带回裁剪下来的图片的bitmap

		// The cropped result arrives as REQUEST_CUT_PHOTO_SIZE and goes to sentPicToNext.
		startActivityForResult(intent, REQUEST_CUT_PHOTO_SIZE);

	}

	/** 弹出选择拍照还是取照片dialog ***/
	private void showClearAll() {
		View view = AnimationUtils.popupSelectPicMode(this, "选择头像图片", this);
		// The dialog is kept in a field so dismissPopDialog can close it from onClick.
		mPopDialog = IOSBottomPopDialog.showAlert(view);
	}

	private void dismissPopDialog() {
		// Clearing the field after dismissing makes a repeated dismiss do nothing.
		if (mPopDialog != null) {
			mPopDialog.dismiss();
			mPopDialog = null;
		}
	}

	// 输入长度
	private void setLeftCount() { 

		// Shows the count. The text turns red above 10 and gray otherwise.
		userNameNumTV.setText(""+getInputCount());
		int inputName = AppUtil.CountString2Lenght(
				mUserNameET.getText().toString().trim(), 10);
		if (inputName > 10) {
			userNameNumTV.setTextColor(Color.RED);
		} else {
			Resources res = getBaseContext().getResources();
			ColorStateList csl = res
					.getColorStateList(R.color.gray_color);
			if (csl != null) {
				userNameNumTV.setTextColor(csl);
			}
		}
	}

	/**
	 * Single source of the count that the watcher, editInfoSubmit and the counter compare with 10.
	 */
	private long getInputCount() {
		return AppUtil.CountString2Lenght(mUserNameET.getText()
				.toString().trim(), 10);
	}


}
