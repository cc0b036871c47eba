package com.evreria.miaopin.shakeactivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.buisnessrequest.UserCenterInfoRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.UserCenterInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AnimationUtils;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.DESHelper;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSBottomPopDialog;
import com.evreria.miaopin.view.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.json.JSONObject;

public class UserCenterActivity extends TranslateAnimationActivity
		implements View.OnClickListener, IRequestResultListener {

	private static final IJYBLog logger = JYBLogFactory.getLogger("UserCenterActivity");
	private RoundImageView mUserImage;
	private TextView mUserAuthentication;
	private TextView mUserNick;
	private TextView mLikeNum;
	private TextView mIsCertification;
	private TextView mUserTag;
	
	private TextView mUserProbationCount;

	private TextView mUserPaysCount;
	private LinearLayout mUserPaysLL;
	
	private ImageView mPaysGoodsImg;
	private TextView mPaysGoodsName;
	private TextView mPaysGoodsStatus;
	private TextView mUserIntegral;
	private TextView mUserProbationInfo;
	private TextView mUserAuthenticationInfo;
	private TextView mUserAddressStatus;
	private LinearLayout mUserProbationLL; 
	
	private TextView mPrbationStatus;
	private TextView mProbationName;
	private ImageView mUserProbationImage;
	private Dialog mPopDialog = null;
	private ImageView mUserHeadBigImg;
	
	private int mAuthStatus = 0;
	private int mUserBindStatus;
	private ImageView mUserProgress;
	private TextView mUserMiaodouText;
	private TextView mPublishFoodsStatus;
	private View publishFoodVeiw;

	private int userIntegral;
	private int shikeIntegral;
	private int addressIntegral;
	private float totalPoint;
	private float process;

	private boolean isHaveGroupMessage;
	private boolean isRefresh;
	
	private TextView unReadMsgTV;
	private ImageView mHaveGroupMsg;
	private String mAddressTxt="";
	private ImageView mHaveCoupon;
	private ImageView mCoupon;
	
	private String userId;
	private String username;
	private StringBuilder sb;
	private ColorStateList csl;
	
	protected DisplayImageOptions options_headImg = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.miaomiaojun)
	.showImageOnFail(R.drawable.miaomiaojun).cacheInMemory()
	.cacheOnDisc().build();

	private static final int GET_USER_INFO = 0;

	private static final int REQUEST_ADDRESS = 9;
	
	private static final int REQUEST_AUTH = 10;
	
	private static final int REQUEST_SHIKE = 11;
	
	private static final int REQUEST_MESSAGE = 12;

	private UserCenterInfo mUserInfo;

	public static final String REF_USERINFO = "ref_userinfo";
	public static final int ACTION_EDIT_HEADIMAGE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information);
		registerReceiver();
		initData();
		initView();
		showProgressBar();
		loadGroupMessage();
		loadUserInfo();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		userId=FileUtils.getString("userid", "");
		username=FileUtils.getString("username_for_h5", "");
		sb=new StringBuilder();
		if(!TextUtils.isEmpty(userId)){
			sb.append("?userid="+userId);
			if(!TextUtils.isEmpty(username)){
				sb.append("&username="+username);
			}
		}
		//待付款
		csl = getBaseContext().getResources().getColorStateList(R.color.order);
	}

	private void loadGroupMessage() {
		// 检查是否收到新群聊天信息
		new Thread(new Runnable() {
			public void run() {
				boolean successHuanXin = FileUtils.getBoolean("hx_success",false);
				if (!successHuanXin) {
					return;
				}
				try {
					// 1.得到所有群的Id
					List<EMGroup> allGroups = EMGroupManager.getInstance().getAllGroups();
					for (int i = 0; i < allGroups.size(); i++) {
						EMGroup group = allGroups.get(i);
						// 2.根据Id得到所有群的对话
						EMConversation conversation = EMChatManager.getInstance().getConversation(group.getGroupId());
						// 3.找到有未读信息的群
						if (conversation.getUnreadMsgCount() > 0) {
							isHaveGroupMessage = true;
							break;
						} else {
							isHaveGroupMessage = false;
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mUserInfo != null&& mUserInfo.messageNum == 0) {
									if (isHaveGroupMessage) {
										// 显示群消息的
										mHaveGroupMsg.setVisibility(View.VISIBLE);
										unReadMsgTV.setVisibility(View.INVISIBLE);
									} else {
										//不显示消息
										mHaveGroupMsg.setVisibility(View.INVISIBLE);
										
									}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();

	}

	private void initView() {
		mUserImage = (RoundImageView) findViewById(R.id.userinfo_user_head_iv);
		mUserAuthentication = (TextView) findViewById(R.id.userinfo_auth_text);
		mUserNick = (TextView) findViewById(R.id.user_nick_text_center);
		mLikeNum = (TextView) findViewById(R.id.userinfo_like_num);
		mUserIntegral = (TextView) findViewById(R.id.userinfo_edit_tv);
		mIsCertification = (TextView) findViewById(R.id.userinfo_realname_auth_icon);
		mUserTag = (TextView) findViewById(R.id.userinfo_daren_auth_icon);
		mUserProbationCount = (TextView) findViewById(R.id.userinfo_tryout_num_tv);
		mUserProbationLL = (LinearLayout) findViewById(R.id.ll_user_probation_container);
		mUserPaysCount = (TextView) findViewById(R.id.userinfo_pay_num_tv);
		mUserPaysLL = (LinearLayout) findViewById(R.id.ll_user_pays);
		mPaysGoodsImg = (ImageView) findViewById(R.id.userinfo_mypays_goodsimg_iv);
		mPaysGoodsName = (TextView) findViewById(R.id.userinfo_maypays_goodsname_tv);
		mPaysGoodsStatus = (TextView) findViewById(R.id.userinfo_maypays_status_tv);
		mHaveGroupMsg = (ImageView) findViewById(R.id.iv_unread_group_message);
		mUserProbationInfo = (TextView) findViewById(R.id.userinfo_tryoutuser_status);
		mUserAuthenticationInfo = (TextView) findViewById(R.id.userinfo_realname_auth_status);
		mUserAddressStatus = (TextView) findViewById(R.id.userinfo_address_status);
		unReadMsgTV = (TextView) findViewById(R.id.userinfo_message_num_tv);
		mUserHeadBigImg = (ImageView) findViewById(R.id.userinfo_top_big_userimg);
		mPublishFoodsStatus = (TextView) findViewById(R.id.publish_food_status);
		
		
		findViewById(R.id.iv_back_usercenter).setOnClickListener(this);
		findViewById(R.id.userinfo_message_btn).setOnClickListener(this);
		findViewById(R.id.userinfo_setting_btn).setOnClickListener(this);
		findViewById(R.id.userinfo_myprobation_num_rl).setOnClickListener(this);
		findViewById(R.id.userinfo_tryoutuser_info_rel).setOnClickListener(this);
		
		findViewById(R.id.userinfo_realname_auth_rel).setOnClickListener(this);
		findViewById(R.id.userinfo_message_btn).setOnClickListener(this);
		findViewById(R.id.userinfo_address_info_rel).setOnClickListener(this);
		
		mUserImage.setOnClickListener(this);
		mUserNick.setOnClickListener(this);
		mIsCertification.setOnClickListener(this);
		publishFoodVeiw = findViewById(R.id.publish_food_rl);
		publishFoodVeiw.setOnClickListener(this);
		
		mUserProgress = (ImageView) findViewById(R.id.user_center_progress);
		mUserMiaodouText = (TextView) findViewById(R.id.user_center_get_miaodou_tv);
		mHaveCoupon = (ImageView) findViewById(R.id.iv_have_coupon);
		mCoupon = (ImageView) findViewById(R.id.iv_coupon);
		findViewById(R.id.rl_coupon).setOnClickListener(this);
		findViewById(R.id.userinfo_mypay_num_rl).setOnClickListener(this);
		mUserPaysLL.setOnClickListener(this);
	}

	private void loadUserInfo() {
		RequestParams params = new RequestParams();
		UserCenterInfoRequest request = new UserCenterInfoRequest(this, params,this, GET_USER_INFO);
		HttpManager.getInstance().post(request);
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		switch (requestCode) {
		case GET_USER_INFO:
			hideProgressBar();
			mUserInfo = (UserCenterInfo) result;
			setUserCenter();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void setUserCenter() {
		try {
			process=0.0f;
			totalPoint=0.0f;
			
			if(!TextUtils.isEmpty(mUserInfo.couponLink)){
				mCoupon.setVisibility(View.VISIBLE);
				if(mUserInfo.couponStatus==1){
					mHaveCoupon.setVisibility(View.VISIBLE);
				}else{
					mHaveCoupon.setVisibility(View.GONE);
				}
			}else{
				mHaveCoupon.setVisibility(View.GONE);
				mCoupon.setVisibility(View.GONE);
			}
			// 用户美品状态
			mUserBindStatus=mUserInfo.userBindStatus;
			if (mUserBindStatus==1) {// 已入驻
				mPublishFoodsStatus.setText(mUserInfo.myProductsNumber + "份美食");
			} else{// 未入驻
				mPublishFoodsStatus.setText("点此入驻");
			}
			imageLoader.displayImage(mUserInfo.headImgUrl, mUserImage,options_headImg);
			imageLoader.displayImage(mUserInfo.headImgUrl, mUserHeadBigImg,options_headImg);
			if (TextUtils.isEmpty(mUserInfo.authenticateName)) {
				mUserAuthentication.setVisibility(View.GONE);
			} else {
				mUserAuthentication.setText(mUserInfo.authenticateName);
			}
			mUserNick.setText(mUserInfo.nickName);
			
			if(mUserInfo.messageNum!=0){//有个人消息
				mHaveGroupMsg.setVisibility(View.INVISIBLE);
				unReadMsgTV.setVisibility(View.VISIBLE);
				unReadMsgTV.setText(mUserInfo.messageNum+"");
			}else{//无个人消息
				unReadMsgTV.setVisibility(View.INVISIBLE);
				if (isHaveGroupMessage) {
					mHaveGroupMsg.setVisibility(View.VISIBLE);
				}else{
					mHaveGroupMsg.setVisibility(View.INVISIBLE);
					
				}
			}
			
			userIntegral=mUserInfo.integral;
			mUserIntegral.setText("妙豆 " + mUserInfo.integral);
			mLikeNum.setText("被赞 " + mUserInfo.likedNum);
			mUserProbationLL.removeAllViews();
			if(mUserInfo.myProbationInfos!=null && mUserInfo.myProbationInfos.size()>0){
				fillData();
			}
			mUserProbationCount.setText(mUserInfo.myProbationNum + "");
			
			mAuthStatus = mUserInfo.identityStatus;
			if (mAuthStatus == 2) {
				mIsCertification.setBackgroundResource(R.drawable.userinfo_auth_background_on);
				mIsCertification.setText("已实名认证");
				mIsCertification.setTextColor(0xFFFFFFFF);
			} else {
				mIsCertification.setBackgroundResource(R.drawable.userinfo_auth_background_off);
				mIsCertification.setText("未实名认证");
				mIsCertification.setTextColor(0xFFA8A8A8);
			}
			int usertype = mUserInfo.userType;
			if ( usertype== 1) {
				mUserTag.setBackgroundResource(R.drawable.userinfo_auth_background_on);
				mUserTag.setText("试用达人");
				mUserTag.setTextColor(0xFFFFFFFF);
			} else {
				mUserTag.setBackgroundResource(R.drawable.userinfo_auth_background_off);
				mUserTag.setText("非试用达人");
				mUserTag.setTextColor(0xFFA8A8A8);
			}
			
			mAddressTxt=mUserInfo.deliveryAddressDetail;
			for (int i = 0; mUserInfo.userIntegrals!=null && i < mUserInfo.userIntegrals.size(); i++) {
				UserCenterInfo.UserIntegrals  userIntegrals=mUserInfo.userIntegrals.get(i);
				
				if ("试客信息".equals(userIntegrals.resourceText)) {
					totalPoint+=userIntegrals.point;
					if(userIntegrals.available){
						Spanned text = Html.fromHtml("<font color=#060606>填写后获得</font><font color=#2bc287>"+userIntegrals.point+"</font><font color=#060606>妙豆</font>");
						mUserProbationInfo.setText(text);
						shikeIntegral=userIntegrals.point;
					}else{
						mUserProbationInfo.setText("已填写");
						shikeIntegral=0;
						process+=userIntegrals.point;
					}
				} else if ("实名认证".equals(userIntegrals.resourceText)) {
					totalPoint+=userIntegrals.point;
					if (mAuthStatus == 1) {
						mUserAuthenticationInfo.setText("等待审核");
					} else if (mAuthStatus == 2) {
						mUserAuthenticationInfo.setText("已认证");
						process+=userIntegrals.point;
					} else if (mAuthStatus == 3) {
						mUserAuthenticationInfo.setText("审核未通过");
					}else{
						Spanned text = Html.fromHtml("<font color=#060606>认证后获得</font><font color=#2bc287>"+userIntegrals.point+"</font><font color=#060606>妙豆 </font>");
						mUserAuthenticationInfo.setText(text);
					}
				} else if ("收货地址".equals(userIntegrals.resourceText)) {
					if(!TextUtils.isEmpty(mAddressTxt)){
						mUserAddressStatus.setText(mAddressTxt);
						addressIntegral=0;
					}else{
						mUserAddressStatus.setText("未填写");
						addressIntegral=userIntegrals.point;
					}
				} 
			}
			
			
			if(mUserInfo.myAllOrderNumber ==0){
				mUserPaysCount.setText("无");
				mUserPaysCount.setBackgroundColor(Color.TRANSPARENT);
			}else{
				mUserPaysCount.setVisibility(View.VISIBLE);
				mUserPaysCount.setText(""+mUserInfo.myAllOrderNumber);
				mUserPaysCount.setBackgroundColor(Color.TRANSPARENT);
			}
			
			if(mUserInfo.myUncompletionOrderNumber==0){//全部完成
				mUserPaysLL.setVisibility(View.GONE);
			}else{//有未完成的订单
				mUserPaysCount.setText(""+mUserInfo.myUncompletionOrderNumber);
				mUserPaysCount.setTextColor(csl);
				mUserPaysCount.setBackgroundResource(R.drawable.unread_count_bg);
				mUserPaysLL.setVisibility(View.VISIBLE);
				if(mUserInfo.myUncompletionOrders!=null ){
					mPaysGoodsName.setText(mUserInfo.myUncompletionOrders.productName);
					imageLoader.displayImage(mUserInfo.myUncompletionOrders.productPicture, mPaysGoodsImg, options);
					mPaysGoodsStatus.setText(Constants.ORDER_STAUTS[mUserInfo.myUncompletionOrders.orderStatus-1]);
				}
			}
			int point=(int) (totalPoint-process);
			if(point==0){
				mUserMiaodouText.setText("资料已完成");
			}else{
			mUserMiaodouText.setText("完善资料还可获得"+point+"妙豆");
			}
			AppUtil.setReportProgressView(mUserProgress, (int)((process / totalPoint)*100));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void fillData() {
		for (int i = 0; i < 3 && i<mUserInfo.myProbationInfos.size(); i++) {
			final UserCenterInfo.ProbationInfo probationInfo=mUserInfo.myProbationInfos.get(i);
			View view = View.inflate(this, R.layout.user_center_probation, null);
			mUserProbationImage = (ImageView) view.findViewById(R.id.userinfo_tryout_goodsimg_iv);
			mPrbationStatus = (TextView) view.findViewById(R.id.userinfo_probation_status_tv);
			mProbationName = (TextView) view.findViewById(R.id.userinfo_probation_goodsname_tv);
			imageLoader.displayImage(probationInfo.coverPicture, mUserProbationImage, options);
			View line=view.findViewById(R.id.probation_item_fengeline);
			if(i>0){
				line.setVisibility(View.GONE);
			}
			logger.v(probationInfo.applyStatusText+"----"+probationInfo.applyStatusMsg);
			mPrbationStatus.setText(probationInfo.applyStatusText);
			mProbationName.setText(probationInfo.applyStatusMsg);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					userProbationInfo(probationInfo);
				}
			});
			mUserProbationLL.addView(view);
			
		}
	}
	@Override
	public void onFailure(int requestCode, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		if (error != null && !TextUtils.isEmpty(error.msg)) {
			Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ADDRESS:
			if (resultCode == RESULT_OK && data != null) {
				String address = data.getStringExtra("address");
				logger.v("address:"+address);
				if(!TextUtils.isEmpty(address))
				{
					mUserAddressStatus.setText(address);
					userIntegral +=addressIntegral;
					addressIntegral=0;
					mUserIntegral.setText("妙豆 " + (userIntegral));
				}
			}
			break;
		case REQUEST_AUTH:
			if(resultCode==RESULT_OK){
				mAuthStatus=1;
				mUserAuthenticationInfo.setText("等待审核");
			}
			break;
		case REQUEST_SHIKE:
			if(resultCode==RESULT_OK){
				mUserProbationInfo.setText("已填写");
				userIntegral +=shikeIntegral;
				process+=shikeIntegral;
				shikeIntegral=0;
				mUserIntegral.setText("妙豆 " + (userIntegral));
				int point=(int) (totalPoint-process);
				if(point==0){
					mUserMiaodouText.setText("资料已完成");
				}else{
				mUserMiaodouText.setText("完善资料还可获得"+point+"妙豆");
				}
				AppUtil.setReportProgressView(mUserProgress,
						(int) ((process / totalPoint) * 100));
			}
		case REQUEST_MESSAGE:
			if(data!=null){
				isRefresh=data.getBooleanExtra("isRefresh", isRefresh);
			}
			break;
		case ACTION_EDIT_HEADIMAGE:// 头像更换信息
			if (data != null) {
				String url = data
						.getStringExtra("headurl");
				if (!TextUtils.isEmpty(url) && mUserInfo != null) {
					mUserInfo.headImgUrl = url;
					imageLoader.displayImage(mUserInfo.headImgUrl, mUserImage,options);
					imageLoader.displayImage(mUserInfo.headImgUrl, mUserHeadBigImg,options);
				}
				String name = data
						.getStringExtra("username");
				if (!TextUtils.isEmpty(name)) {
					mUserNick.setText(name);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_usercenter:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.userinfo_setting_btn: {
			Intent ii = new Intent(UserCenterActivity.this,
					SettingActivity.class);
			startActivity(ii);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
			break;
		case R.id.userinfo_message_btn:
			Intent message = new Intent(UserCenterActivity.this,
					UserMessageActivity.class);
			startActivityForResult(message, REQUEST_MESSAGE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			break;
		case R.id.rl_coupon:
			if (mUserInfo == null) { // 用户信息未到或加载失败
				break;
			}
			Intent i = new Intent(UserCenterActivity.this, WebViewActivity.class);
			i.putExtra("url", mUserInfo.couponLink+sb.toString());
			i.putExtra("title", "优惠管理");
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.userinfo_user_head_iv:
		case R.id.user_nick_text_center: {
			Intent editUserInfo = new Intent(UserCenterActivity.this,
					UserEditInfoActivity.class);
			startActivityForResult(editUserInfo, ACTION_EDIT_HEADIMAGE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} break;
		case R.id.userinfo_realname_auth_icon:
		case R.id.userinfo_realname_auth_rel:
			if (mAuthStatus == 1) {
				Toast.makeText(this, "正在审核哦", Toast.LENGTH_LONG).show();
			} else if(mAuthStatus==2){
				Toast.makeText(this, "已认证，若想取消请联系客服啦", Toast.LENGTH_LONG).show();
			}else{
				Intent iii = new Intent(UserCenterActivity.this,
						IdentityAuthActivity.class);
				startActivityForResult(iii, REQUEST_AUTH);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.userinfo_myprobation_num_rl:
			Intent intent2 = new Intent(UserCenterActivity.this,
					UserProbationsActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.userinfo_mypay_num_rl:
			if(mUserInfo!=null&&mUserInfo.myAllOrderNumber==0){// 没有订单
				startActivity(new Intent(this, UserOrdersActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			}else{// 有订单
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userid", userId);
					jsonObject.put("type", 2);
					String edata = DESHelper.encrypt(jsonObject.toString(), "CHANGEME");
					Intent webviewIntent = new Intent(this,WebViewActivity.class);
					webviewIntent.putExtra("url","http://www.shop-backend.example/index.php/Account/Miaopin/loginToHTML/edata/"
							+ edata);
					startActivity(webviewIntent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.ll_user_pays:
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userid", userId);
				jsonObject.put("type", 2);
				jsonObject.put("order_id", mUserInfo.myUncompletionOrders.orderId);
				String edata = DESHelper.encrypt(jsonObject.toString(), "CHANGEME");
				Intent webviewIntent = new Intent(this,WebViewActivity.class);
				webviewIntent.putExtra("url","http://www.shop-backend.example/index.php/Account/Miaopin/loginToHTML/edata/"
						+ edata);
				startActivity(webviewIntent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.publish_food_rl:
			//后期入驻点进去
			Intent pFoodIntent=new Intent(UserCenterActivity.this,PublishFoodActivity.class);
			pFoodIntent.putExtra("bindstatus", mUserBindStatus+"");
			startActivity(pFoodIntent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			
			break;
		case R.id.userinfo_address_info_rel: // 收货地址
			Intent address = new Intent(UserCenterActivity.this,UserAddressActivity.class);
			startActivityForResult(address, REQUEST_ADDRESS);
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.userinfo_tryoutuser_info_rel: // 试客信息
			Intent intent = new Intent(this,ProbationUserDataActivity.class);
			startActivityForResult(intent, REQUEST_SHIKE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case  R.id.uc_dialog_close_iv:
			dismissPopDialog();
			break;
		case R.id.uc_address_status_btn:	//地址
			Intent intent_address = new Intent(UserCenterActivity.this,
					UserAddressActivity.class);
			startActivity(intent_address);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			dismissPopDialog();
			break;
		case R.id.uc_auth_status_btn:
			Intent intent1 = new Intent(UserCenterActivity.this,
					IdentityAuthActivity.class);
			startActivity(intent1);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			dismissPopDialog();
			break;
		}
	}

	private void userProbationInfo(final UserCenterInfo.ProbationInfo probationInfo) {
		switch (probationInfo.applyStatus) {
		case 0://没有审核
		case 2://未通过
			Intent intent=new Intent(UserCenterActivity.this,ApplyTryingActivity.class);
			intent.putExtra("probationId", probationInfo.probationId+"");
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 1://审核中
			probationStatusDialog();
			break;
		case 4://通过
			editReportTempDialog(probationInfo);
			
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		logger.v("isRefresh:"+isRefresh);
		if(isRefresh){
			showProgressBar();
			loadGroupMessage();
			loadUserInfo();
			isRefresh=false;
		}
	}

	/**
	 * 待审核时提示
	 */
	private void probationStatusDialog() {
		View view=AnimationUtils.userCenterDialog(this,this,mAuthStatus,mAddressTxt);
		mPopDialog=IOSBottomPopDialog.showAlertDialog(UserCenterActivity.this,view);
	}
	
	
	
	/**
	 * 关闭弹窗
	 */
	private void dismissPopDialog(){
		if(mPopDialog!=null){
			mPopDialog.dismiss();
			mPopDialog=null;
		}
	}

	/**
	 * 通过审核时的提示
	 */
	private void editReportTempDialog(final UserCenterInfo.ProbationInfo probationInfo) {
		String title="商品已发货啦";
		String msg="你可以查看快递信息，若长时间未收到货，请联系我们。若已收到货物，请点击下方开始试用吧";

		final NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(this);
		builder.setDialogTitle(title);
		builder.setDialogMessage(msg);
		builder.setBottomTextColor(getResources().getColor(R.color.nine_three_color));
		builder.setCloseDialogIV(true);
		final NewAppAlertDialog dialog=builder.create(true);
		builder.setPositiveBut("查看快递", new View.OnClickListener()  {
	                    @Override
	                    public void onClick(View v) {
	                    	String kuaidiName=probationInfo.expressName;
	                    	String kuaidiID=probationInfo.expressOrderId;
	                    	if(!TextUtils.isEmpty(kuaidiName)&&!TextUtils.isEmpty(kuaidiID)){
	                    	String kuaidiUrl="http://m.kuaidi100.com/index_all.html?type="+kuaidiName+"&postid="+kuaidiID;
	                    	Intent intent=new Intent(UserCenterActivity.this,WebViewActivity.class);
	                    	intent.putExtra("url", kuaidiUrl);
	                    	startActivity(intent);
	                    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	                    	}else{
	                    		Toast.makeText(UserCenterActivity.this, "暂无快递单号,请稍后查询", Toast.LENGTH_LONG).show();
	                    	}
	                        dialog.dismiss();
	                    }
	                });
		builder.setNegativeBut("开始试用", new View.OnClickListener()  {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AppUtil.getAppContext(),ReportsTempActivity_TextDesc.class);
				intent.putExtra("probationId", probationInfo.probationId);
				intent.putExtra("probationTitle", probationInfo.probationName);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				dialog.dismiss();
			}
		});
		builder.create(true).show();
	
	}
	
	
	/**
	 * 注册广播接收器
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addCategory("android.intent.category.DEFAULT");
		filter.addAction("action.user.logout");
		filter.addAction(REF_USERINFO);
		AppUtil.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.user.logout")) {
				finish();
			} else if(action.equals(REF_USERINFO)){
				showProgressBar();
				loadUserInfo();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			AppUtil.getLocalBroadcastManager().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
