/*
 * Shows the detail page of one free-trial campaign, identified by the "probationId" extra of the
 * launching Intent. onCreate posts three requests at once (campaign detail, applicant list,
 * product story) through HttpManager, each tagged with a request-code constant. Every response
 * comes back to onSuccess or onFailure, which switch on that code. The detail response fills
 * mTryProductInfo, which the like, share, detail and tab handlers read later; an ended campaign
 * also triggers a success-list request. Chat-group membership is checked on a worker thread and
 * kept in isInGroup, and applying runs a qualification request, then a status dialog, then the
 * real submission.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.ApplyQualificationRequest;
import com.evreria.miaopin.buisnessrequest.CancelLikeRequest;
import com.evreria.miaopin.buisnessrequest.GetApplyDetailRequest;
import com.evreria.miaopin.buisnessrequest.GetApplyProductStoryRequest;
import com.evreria.miaopin.buisnessrequest.GetApplyUsersRequest;
import com.evreria.miaopin.buisnessrequest.GetSuccessUserListRequest;
import com.evreria.miaopin.buisnessrequest.SubmitApplyRequest;
import com.evreria.miaopin.buisnessrequest.UserAddLikeRequest;
import com.evreria.miaopin.chat.ChatActivity;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ApplyUsers;
import com.evreria.miaopin.model.SuccessUser;
import com.evreria.miaopin.model.TryProductInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.DESHelper;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ShareUtil;
import com.evreria.miaopin.view.MyScrollView;
import com.evreria.miaopin.view.RewriteGridView;
import com.evreria.miaopin.view.RewriteListView;
import com.evreria.miaopin.view.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 申请试用页面
 */
public class ApplyTryingActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener, ViewPager.OnPageChangeListener {
	protected static final IJYBLog logger = JYBLogFactory.getLogger("ApplyTryingActivity");

	/**
	 * Request codes are passed into each request and come back as the msg argument of
	 * onSuccess/onFailure, so they must stay distinct. REQUEST_CHAT is an activity request code
	 * for the chat screen, not an HTTP request code.
	 */
	private static final int GET_PROBATION_REPORT_DETAIL = 1;
	private static final int GET_APPLY_USERS = 2;
	private static final int GET_APPLY_STORY = 3;
	private static final int SUBMIT_APPLY = 4;
	private static final int GET_SUCCESS_USER_LIST = 5;
	private static final int ADD_LIKE = 6;
	private static final int USER_CANCEL_LIKES = 7;
	private static final int REQUEST_APPLY = 8;
	private static final int REQUEST_CHAT = 99;

	/** 申请列表 */
	private RewriteGridView mApplyUsers;
	/** 申请列表adapter */
	private ListAdapter mListAdapter;

	/** 图片滑动ViewPager */
	private ViewPager mImagePaper;
	/** viewpager的点 */
	private LinearLayout mImagePoint;
	/** 产品名称 */
	private TextView mProductName, mStory;
	/** 产品标题 */
	private TextView mProductTitle;

	/** 赞 */
	private TextView mZanCount;
	private ImageView mZan;
	/** 产品价格 */
	private TextView mProductPrice, mPriceText;
	/** 申请试用按钮 */
	private Button applyBtn;

	/**
	 * Plain product page URL from the detail response; it stays empty until the detail arrives,
	 * and the web-view handlers open it when no login-wrapped URL is built.
	 */
	private String productURL = "";

	/**
	 * Containers that setRuleItems, setLiuChengItems and setStory append inflated rows to; nothing
	 * clears them, so each call adds rows after the existing ones.
	 */
	private LinearLayout mRuleItems, mLiuChengItems, mProductStroyLL;

	/**
	 * Both are read from the launching Intent; every request sends probationId, while the web-view
	 * intents use the productId held in mTryProductInfo.
	 */
	private String probationId, productId;
	/**
	 * Null until the detail response arrives; the detail, share and like click paths check it
	 * before using it.
	 */
	private TryProductInfo mTryProductInfo;

	private MyScrollView reportScrollView;

	private TextView mRule;
	private View mRuleDetailView, mStoryDetailView;
	private View mRuleLine, mStoryLine;

	private TextView unReadCount;

	private ProductStoryActivity.ProStoryListAdapter mStoryListAdapter;
	private ImageView iv_hongpao;
	private ListAdapter_UserList mUserListAdapter;
	private RewriteListView mSuccessUserList;
	private TextView totalProbationUserTV;

	/**
	 * Set by setSuccessUserList when the ended campaign has no success list; the tab handlers read
	 * it to decide whether to toggle the list or the "no list" placeholder.
	 */
	private boolean is_noSuccessList = false;

	private View noSuccessUserListView;

	/**
	 * groupID 讨论组id
	 */
	private String groupId;
	/**
	 * group 讨论组
	 */
	private EMGroup group;
	/**
	 * isInGroup 用户是否加入讨论组
	 */
	private boolean isInGroup;

	/**
	 * Share texts start empty and are filled by setReportData; the share click passes them as they
	 * are at that moment.
	 */
	private String mShare_Title = "", mShare_Content = "", mShare_imageurl="" ;

	/**
	 * Pager images fall back to the placeholder drawable for an empty URI or a failed load, and
	 * are cached in memory and on disk.
	 */
	protected DisplayImageOptions options_big = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.miaopin_img_tip)
			.showImageOnFail(R.drawable.miaopin_img_tip).cacheInMemory().cacheOnDisc().build();

	/**
	 * Avatar options for both user lists, with the same fallback and caching rules as the pager
	 * options.
	 */
	protected DisplayImageOptions options_UserHead = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.miaomiaojun)
			.showImageOnFail(R.drawable.miaomiaojun).cacheInMemory().cacheOnDisc().build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_trying);

		probationId = getIntent().getStringExtra("probationId");
		productId = getIntent().getStringExtra("productId");

		mZanCount = (TextView) findViewById(R.id.report_detail_like);
		mZan = (ImageView) findViewById(R.id.zanyixia);
		iv_hongpao = (ImageView) findViewById(R.id.iv_hongpao);
		mZan.setOnClickListener(this);

		reportScrollView = (MyScrollView) findViewById(R.id.report_detail_scrollview);
		mProductTitle = (TextView) findViewById(R.id.productTitle);
		mProductPrice = (TextView) findViewById(R.id.oldprice);
		mPriceText = (TextView) findViewById(R.id.oldprice_text);
		// score_layout is declared further down the class next to applyIsEnd; it shares the detail
		// click path with R.id.detail.
		score_layout = findViewById(R.id.score_layout);
		score_layout.setOnClickListener(this);
		mProductName = (TextView) findViewById(R.id.productName);

		mRuleItems = (LinearLayout) findViewById(R.id.ll_ruleitems);
		mLiuChengItems = (LinearLayout) findViewById(R.id.liuchengitems);
		mProductStroyLL = (LinearLayout) findViewById(R.id.product_story_ll);

		applyBtn = (Button) findViewById(R.id.applytry);
		applyBtn.setOnClickListener(this);

		findViewById(R.id.detail).setOnClickListener(this);
		// The back button uses the inherited slide-out listener instead of this class's onClick.
		findViewById(R.id.toolbarback).setOnClickListener(mPushRightBackListener);
		mRule = (TextView) findViewById(R.id.rule);
		mRule.setOnClickListener(this);
		mRuleLine = findViewById(R.id.ruleline);
		mRuleDetailView = findViewById(R.id.ruledetail);
		mStoryDetailView = findViewById(R.id.storydetail);
		// The rule tab is the default, so the story panel starts hidden until the story tab is
		// clicked.
		mStoryDetailView.setVisibility(View.GONE);
		mStory = (TextView) findViewById(R.id.story);
		mStory.setOnClickListener(this);
		mStoryLine = findViewById(R.id.storyline);

		unReadCount = (TextView) findViewById(R.id.report_detail_chat_num);
		totalProbationUserTV = (TextView) findViewById(R.id.applyusers_num_tv);

		mApplyUsers = (RewriteGridView) findViewById(R.id.applyusers);
		mImagePaper = (ViewPager) findViewById(R.id.image_gallery);
		// Makes the pager square at full screen width: a 1080 px wide screen gives a 1080 x 1080
		// pager. The cast requires the pager's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams) mImagePaper.getLayoutParams();
		lr.width = AppUtil.getScreenWidth();
		lr.height = lr.width;
		mImagePaper.setLayoutParams(lr);

		mSuccessUserList = (RewriteListView) findViewById(R.id.success_probation_userlist);
		noSuccessUserListView = findViewById(R.id.apply_over_nosuccess_list);

		findViewById(R.id.report_detail_share).setOnClickListener(this);
		findViewById(R.id.report_detail_qun_layout).setOnClickListener(this);

		mImagePoint = (LinearLayout) findViewById(R.id.gallery_point);

		// One progress bar covers the three requests below; onSuccess hides it on the first
		// response of any kind, so it does not wait for all of them.
		showProgressBar();
		loadpplyDetail();
		getApplyUsers();
		getApplyProductStory();
		// Posting the scroll with a 500 ms delay lets the first layout pass finish, so the page is
		// shown from the top.
		fullScorll2Up();
	}

	/**
	 * 滚动到最上面
	 */
	private void fullScorll2Up() {
		reportScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				reportScrollView.fullScroll(View.FOCUS_UP);
			}
		}, 500);
	}

	/**
	 * 获取申请详情
	 */
	private void loadpplyDetail() {
		// Every request follows this pattern: build RequestParams, wrap them in a request object
		// carrying this activity as listener plus a request code, and post it; the result arrives
		// asynchronously in onSuccess or onFailure with that code.
		RequestParams params = new RequestParams();
		params.put("probationId", probationId);
		GetApplyDetailRequest request = new GetApplyDetailRequest(this, params, this, GET_PROBATION_REPORT_DETAIL);
		HttpManager.getInstance().post(request);
	}

	/**
	 * 获取成功试用名单
	 */
	private void getSuccessUserList() {
		// Called only from setReportData when the campaign has ended; the response fills
		// mSuccessUserList through setSuccessUserList.
		RequestParams params = new RequestParams();
		params.put("probationId", probationId);
		GetSuccessUserListRequest request = new GetSuccessUserListRequest(this, params, this, GET_SUCCESS_USER_LIST);
		HttpManager.getInstance().post(request);
	}

	/**
	 * 获取产品详情中的申请试用用户
	 */
	private void getApplyUsers() {
		RequestParams params = new RequestParams();
		params.put("probationId", probationId);
		GetApplyUsersRequest request = new GetApplyUsersRequest(this, params, this, GET_APPLY_USERS);
		HttpManager.getInstance().post(request);
	}

	/**
	 * First step of applying: returns early when AppUtil.needLogin reports true, otherwise sends a
	 * qualification check (REQUEST_APPLY). The actual application is sent later by
	 * submitApplyRequest, from the dialog for result status 4.
	 */
	private void submitApply() {
		if (AppUtil.needLogin(this)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("probationId", probationId);
		// The nickname is the stored "username", or an empty string when none is stored.
		String username = FileUtils.getString("username", "");
		params.put("nickName", username);
		ApplyQualificationRequest request = new ApplyQualificationRequest(this, params, this, REQUEST_APPLY);
		HttpManager.getInstance().post(request);
		showProgressBar();
	}

	/**
	 * 获取产品详细故事
	 */
	private void getApplyProductStory() {
		RequestParams params = new RequestParams();
		params.put("probationId", probationId);
		GetApplyProductStoryRequest request = new GetApplyProductStoryRequest(this, params, this, GET_APPLY_STORY);
		HttpManager.getInstance().post(request);
	}

	/**
	 * 
	 * @方法名称 addZanReq
	 * @功能描述 赞功能
	 * @返回值 void
	 * 
	 */
	private void addZanReq() {
		// Sends a like for this campaign; the click handler has already passed the login check.
		// The object type string is the same one cancelZan sends, so both refer to the same like.
		RequestParams params = new RequestParams();
		params.put("userId", FileUtils.getString("userid", ""));
		params.put("likeObjectId", "" + probationId);
		params.put("likeObjectType", "8");
		UserAddLikeRequest request = new UserAddLikeRequest(this, params, this, ADD_LIKE);
		HttpManager.getInstance().post(request);
	}

	/**
	 * 
	 * @方法名称 cancelZan
	 * @功能描述 取消赞
	 * @返回值 void
	 * 
	 */
	private void cancelZan() {
		// Without a stored user id, this opens the registration screen with the slide-in animation
		// instead of sending the cancel request.
		String userId = FileUtils.getString("userid", "");
		if (TextUtils.isEmpty(userId)) {
			Intent i = new Intent(this, RegistActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			RequestParams params = new RequestParams();
			params.put("userId", FileUtils.getString("userid", ""));
			params.put("likeObjectId", "" + probationId);
			params.put("likeObjectType", "8");
			CancelLikeRequest request = new CancelLikeRequest(this, params, this, USER_CANCEL_LIKES);
			HttpManager.getInstance().post(request);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int msg, Object result) {
		hideProgressBar();
		switch (msg) {
		case GET_PROBATION_REPORT_DETAIL: {
			mTryProductInfo = (TryProductInfo) result;
			/**
			 * 查看用户是否加入了环信群组
			 */
			checkCurrentUserisInGroup();
			setReportData();
			break;
		}
		case GET_APPLY_USERS: {
			ApplyUsers users = (ApplyUsers) result;
			setApplyUsers(users);
			break;
		}
		case GET_APPLY_STORY: {
			GetApplyProductStoryRequest.Story s = (GetApplyProductStoryRequest.Story) result;
			setStory(s);
			break;
		}
		// Final submission result: the status dialog is shown, and the button switches to the
		// disabled "applied, awaiting results" state whatever resultStatus says.
		case SUBMIT_APPLY: {// 申请试用结果
			hideProgressBar();
			SubmitApplyRequest.ApplyResult ar = (SubmitApplyRequest.ApplyResult) result;
			applyStatusDialog(ar);

			applyBtn.setText("已申请，待公布结果");
			applyBtn.setBackgroundResource(R.drawable.chat_press_speak_btn_pressed);
			applyBtn.setEnabled(false);
			break;
		}

		case GET_SUCCESS_USER_LIST: {
			SuccessUser user = (SuccessUser) result;
			setSuccessUserList(user);
			break;
		}

		// The local count is incremented before it is shown, for example 12 becomes 13, without
		// re-reading the server value; the like click only sends this request after
		// mTryProductInfo is loaded.
		case ADD_LIKE:
			mTryProductInfo.likeStatus = 1;
			mZanCount.setText("" + ++mTryProductInfo.probationLikeNum);
			mZan.setImageResource(R.drawable.zaned);
			break;
		// Mirror of ADD_LIKE: the count goes from 13 back to 12 and the icon returns to the
		// unliked drawable.
		case USER_CANCEL_LIKES:// 取消赞
			logger.v("取消赞...");
			mTryProductInfo.likeStatus = 0;
			mZanCount.setText("" + --mTryProductInfo.probationLikeNum);
			mZan.setImageResource(R.drawable.zanyizan);
			break;

		// The qualification check only shows the status dialog; the apply button keeps its state
		// until a submission succeeds.
		case REQUEST_APPLY:// 申请试用结果
			hideProgressBar();
			SubmitApplyRequest.ApplyResult applyResult = (SubmitApplyRequest.ApplyResult) result;
			applyStatusDialog(applyResult);
			break;

		default:
			break;
		}

	}

	private void userApplyResult(SubmitApplyRequest.ApplyResult ar) {
	}

	/***
	 * 查看用户是否加入讨论组
	 */
	private void checkCurrentUserisInGroup() {

		// With an empty groupId nothing runs, so isInGroup stays false and the unread badge is
		// left as laid out.
		groupId = mTryProductInfo.groupId;
		logger.v("groupId:" + groupId);
		if (!TextUtils.isEmpty(groupId)) {
			// getGroupFromServer is a network call, so it runs on a new thread. The membership
			// test compares the group's member list with the chat SDK's current user.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						group = EMGroupManager.getInstance().getGroupFromServer(groupId);
						if (!group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())) {
							logger.i("没有加入讨论组");
							isInGroup = false;
						} else {
							logger.i("已经加入");
							isInGroup = true;
						}

						// View changes must happen on the main thread, so the result is posted
						// back with runOnUiThread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (isInGroup) {
									iv_hongpao.setVisibility(View.GONE);
									EMConversation conversation = EMChatManager.getInstance().getConversation(groupId);
									int unreadMsgCount = conversation.getUnreadMsgCount();
									logger.v("unreadMsgCount:" + unreadMsgCount);
									if (unreadMsgCount != 0) {
										unReadCount.setVisibility(View.VISIBLE);
										// The badge is capped: 150 unread messages show "99+", 7
										// show "7". Zero hides the badge with INVISIBLE, which
										// keeps its layout space.
										if (unreadMsgCount > 99) {
											unReadCount.setText("99+");
										} else {
											unReadCount.setText("" + unreadMsgCount);
										}
									} else {
										unReadCount.setVisibility(View.INVISIBLE);

									}
								} else {
									unReadCount.setVisibility(View.INVISIBLE);

								}
							}
						});
					} catch (EaseMobException e) {
						e.printStackTrace();
					}

				}
			}).start();

		}
	}

	private void setStory(GetApplyProductStoryRequest.Story s) {
		if (s != null) {
			// Target image width is screen width minus 20 dp; on a 1080 px screen at density 3
			// that is 1080 - 60 = 1020 px.
			final int viewW = AppUtil.getScreenWidth() - AppUtil.DensityUtil.dip2px(this, 20);
			// 产品故事
			ArrayList<GetApplyProductStoryRequest.Story.ProductStoryBean> storyList = s.productStorys;
			if (storyList != null && storyList.size() > 0) {
				logger.v("storyList=====" + storyList.size());
				for (int i = 0; i < storyList.size(); i++) {
					GetApplyProductStoryRequest.Story.ProductStoryBean storyBean = storyList.get(i);
					View view = mInflater.inflate(R.layout.product_story_imglist_item, null);
					final ImageView productImg = (ImageView) view.findViewById(R.id.storyimg);
					final TextView textDesc = (TextView) view.findViewById(R.id.product_story_textdesc);
					// isText == 0 marks an image entry; any other value shows productStoryText and
					// hides the image view.
					if (storyBean.isText == 0) {
						textDesc.setVisibility(View.GONE);
						productImg.setVisibility(View.VISIBLE);

						// loadImage is asynchronous, so the row is added at its final position
						// right away and the image is sized only when the bitmap arrives.
						imageLoader.loadImage(storyBean.productStoryPicture, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@SuppressWarnings("deprecation")
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								logger.v("onLoadingComplete bw = " + loadedImage.getWidth() + " bh = " + loadedImage.getHeight());
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) productImg.getLayoutParams();
								// Height keeps the bitmap's aspect ratio at viewW: an 800 x 600
								// bitmap with viewW 1020 gives 600 * 1020 / 800 = 765 px.
								// Multiplying before dividing keeps integer precision.
								int viewH = loadedImage.getHeight() * viewW / loadedImage.getWidth();
								lp.height = viewH;
								productImg.setLayoutParams(lp);

								Drawable imagebakground = new BitmapDrawable(ApplyTryingActivity.this.getResources(), loadedImage);
								// The bitmap is set as the view's background through the
								// deprecated setBackgroundDrawable, which is why deprecation
								// warnings are suppressed here.
								productImg.setBackgroundDrawable(imagebakground);

							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}

						});
					} else {
						productImg.setVisibility(View.GONE);
						textDesc.setVisibility(View.VISIBLE);
						textDesc.setText(storyBean.productStoryText);
					}
					// Rows are appended in list order, so text and image entries keep the server's
					// sequence even when images finish loading out of order.
					mProductStroyLL.addView(view);

				}
			}
		}

	}

	/**
	 * Drives the whole page from mTryProductInfo: the apply button state, the rule tab content,
	 * the like state, the texts, the share fields, the picture pager with its dots, and the rule
	 * and flow rows.
	 */
	private void setReportData() {
		if (mTryProductInfo != null) {
			logger.v("mTryProductInfo.applyStatus===" + mTryProductInfo.applyStatus);
			// applyIsEnd keeps probationEnd so the tab handlers can pick the ended or running
			// layout without reading mTryProductInfo.
			applyIsEnd = mTryProductInfo.probationEnd;
			if (mTryProductInfo.probationEnd == 0) {// 0:申请已结束
				applyBtn.setText("申请结束");
				applyBtn.setBackgroundResource(R.drawable.chat_press_speak_btn_pressed);
				applyBtn.setEnabled(false);

				mRuleDetailView.setVisibility(View.GONE);
				mSuccessUserList.setVisibility(View.VISIBLE);
				// In an ended campaign the rule tab is relabelled as the success list and shows
				// that list instead of the rule detail.
				mRule.setText("成功试用名单");
				getSuccessUserList();
			} else {
				mRuleDetailView.setVisibility(View.VISIBLE);
				mSuccessUserList.setVisibility(View.GONE);
				mRule.setText("规则流程");
				// While the campaign runs, only applyStatus 0 enables the button; any other value
				// shows the disabled pending state.
				if (mTryProductInfo.applyStatus == 0) { // 0表示未申请
					applyBtn.setText("申请免费试用");
					applyBtn.setBackgroundResource(R.drawable.jiaruseven);
					applyBtn.setEnabled(true);
				} else {

					applyBtn.setText("已申请，待公布结果");
					applyBtn.setBackgroundResource(R.drawable.chat_press_speak_btn_pressed);
					applyBtn.setEnabled(false);
				}

			}

			productURL = mTryProductInfo.productDetailUrl;
			mZanCount.setText("" + mTryProductInfo.probationLikeNum);
			// Only the liked state sets an icon here; an unliked campaign keeps the drawable from
			// the layout.
			if (mTryProductInfo.likeStatus != 0) {
				mZan.setImageResource(R.drawable.zaned);
			}
			mProductName.setText(mTryProductInfo.probationDescription);
			mProductTitle.setText(mTryProductInfo.probationName);
			mShare_Title = mTryProductInfo.probationName;
			mShare_Content = mTryProductInfo.probationDescription;
			// The first picture becomes the share image; with no pictures mShare_imageurl stays
			// empty.
			if (mTryProductInfo.probationPicture != null && mTryProductInfo.probationPicture.size() > 0) {
				mShare_imageurl = mTryProductInfo.probationPicture.get(0);
			}
			
			mPriceText.setText("购买价");
			// Both the label and the price get the strike-through flag, marking the purchase price
			// as crossed out.
			mPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			mProductPrice.setText(": ￥" + mTryProductInfo.probationPrice);
			mProductPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线

			// One dot per picture with 10 px side margins, the first one highlighted;
			// onPageSelected relies on the dots having the same count and order as the pages.
			if (mTryProductInfo.probationPicture != null && mTryProductInfo.probationPicture.size() > 0) {
				for (int ii = 0; ii < mTryProductInfo.probationPicture.size(); ii++) {
					ImageView imageView = new ImageView(this);
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.setMargins(10, 0, 10, 0);
					imageView.setLayoutParams(p);
					if (ii == 0) {
						imageView.setImageResource(R.drawable.dian1);
					} else {
						imageView.setImageResource(R.drawable.dian2);
					}
					mImagePoint.addView(imageView);
				}

				// The adapter receives the same list object as mTryProductInfo.probationPicture,
				// not a copy.
				ImagePagerAdapter mColumPagerAdapter = new ImagePagerAdapter(this, mTryProductInfo.probationPicture);
				mImagePaper.setAdapter(mColumPagerAdapter);
				mImagePaper.setOnPageChangeListener(this);
			}
			setRuleItems();
			setLiuChengItems();
		}

	}

	/**
	 * A null response changes nothing. An empty or missing list sets is_noSuccessList and swaps
	 * the list for the "no list" placeholder.
	 */
	private void setSuccessUserList(SuccessUser user) {
		if (user != null) {
			ArrayList<SuccessUser.SuccessUserInfo> userList = user.completedProbationUserList;

			if (userList != null && userList.size() > 0) {
				is_noSuccessList = false;
				logger.v("userList.size()====" + userList.size());
				mUserListAdapter = new ListAdapter_UserList(userList, this);
				mSuccessUserList.setAdapter(mUserListAdapter);
				mSuccessUserList.setOnItemClickListener(mUserListAdapter);
			} else {
				is_noSuccessList = true;
				mSuccessUserList.setVisibility(View.GONE);
				noSuccessUserListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adds one rule_line row per introduction string; a null or empty list adds nothing.
	 */
	private void setRuleItems() {
		if (mTryProductInfo != null && mTryProductInfo.activityInstroduction != null && mTryProductInfo.activityInstroduction.size() > 0) {
			for (int i = 0; i < mTryProductInfo.activityInstroduction.size(); i++) {
				View view = mInflater.inflate(R.layout.rule_line, null);
				TextView line = (TextView) view.findViewById(R.id.ruletext);
				line.setText(mTryProductInfo.activityInstroduction.get(i));
				mRuleItems.addView(view);
			}
		}
	}

	/**
	 * Adds one row per flow step with its text and time. It dereferences mTryProductInfo directly,
	 * which holds because it is only called from setReportData after the null check.
	 */
	private void setLiuChengItems() {
		if (mTryProductInfo.activityFlow != null) {
			for (int i = 0; i < mTryProductInfo.activityFlow.size(); i++) {
				View view = mInflater.inflate(R.layout.liucheng_line, null);
				TextView line = (TextView) view.findViewById(R.id.text);
				TextView time = (TextView) view.findViewById(R.id.time);
				TryProductInfo.ActivityFlow af = mTryProductInfo.activityFlow.get(i);
				line.setText(af.activityText);
				time.setText(af.activityTime);
				mLiuChengItems.addView(view);
			}
		}
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		if (error != null && !TextUtils.isEmpty(error.msg)) {
			Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
		}
		switch (msg) {

		default:
			break;
		}

	}

	/**
	 * Shows the total in parentheses, for example "(35)", but at most 20 avatars: with 35 users
	 * the first 20 are copied into a new list. With 20 or fewer, or a null list, the server list
	 * itself goes to the adapter.
	 */
	private void setApplyUsers(ApplyUsers users) {
		if (users != null) {
			totalProbationUserTV.setText("(" + users.probationUserTotal + ")");
			ArrayList<ApplyUsers.ApplyUser> userList = new ArrayList<ApplyUsers.ApplyUser>();
			// 最多显示20个申请用户
			if (users.probationUsers != null && users.probationUsers.size() > 20) {
				for (int i = 0; i < 20; i++) {
					ApplyUsers.ApplyUser user = users.probationUsers.get(i);
					userList.add(user);
				}
			} else {
				userList = users.probationUsers;
			}

			mListAdapter = new ListAdapter(userList, this);
			mApplyUsers.setAdapter(mListAdapter);
			mApplyUsers.setOnItemClickListener(mListAdapter);
		}
	}

	/**
	 * Stays 0 until the detail arrives, so tab clicks before then take the ended-campaign branch.
	 */
	private int applyIsEnd;
	private View score_layout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.score_layout:
		case R.id.detail:
			// Ignored until the detail response has filled mTryProductInfo.
			if (mTryProductInfo == null) {// 详情未返回
				break;
			}
			logger.v("productId:" + mTryProductInfo.productId + "--shopwebId" + mTryProductInfo.shopwebId);
			// With both a product id and a shop id, the page is opened through a login-wrapped URL
			// when a user id is known; otherwise the plain product URL is opened.
			if (mTryProductInfo.productId!=0 && mTryProductInfo.shopwebId!=0) {
				try {
					Intent intent = new Intent(this, WebViewActivity.class);
					String userid = FileUtils.getString("userid", "");
					// When no regular user id is stored, the id kept under "userid_form_h5" is
					// used instead.
					String userid_h5 = FileUtils.getString("userid_form_h5", null);
					if (TextUtils.isEmpty(userid)) {
						userid = userid_h5;
					}
					if (!TextUtils.isEmpty(userid)) {
						// The JSON carries the user id, type 3, the product id as "gid" and the
						// shop id. It is encrypted with DESHelper and appended to the URL path.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userid", userid);
						jsonObject.put("type", 3);
						jsonObject.put("gid", mTryProductInfo.productId);
						jsonObject.put("shopweb_id", mTryProductInfo.shopwebId);
						String edata = DESHelper.encrypt(jsonObject.toString(), "YOUR_KEY");
						intent.putExtra("url", "http://www.shop.example/index.php/Account/Miaopin/loginToHTML/edata/"+edata);
						
					} else
						intent.putExtra("url", productURL);
					// The raw product URL and the ids go along as extras whichever URL was chosen.
					intent.putExtra("productUrl", productURL);
					intent.putExtra("productId",  mTryProductInfo.productId);
					intent.putExtra("shopwebId", mTryProductInfo.shopwebId);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}else{
				Intent descIntent = new Intent(this, WebViewActivity.class);
				descIntent.putExtra("url", productURL);
				startActivity(descIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
			break;
		case R.id.applytry:
			// Starts with the qualification check, not the final submission.
			submitApply();
			break;
		// Switches to the rule tab. In an ended campaign (applyIsEnd 0) this tab shows the success
		// list, or its placeholder when is_noSuccessList is set, instead of the rule detail.
		case R.id.rule:
			if (applyIsEnd == 0) {
				mRule.setTextColor(0xff00b960);
				mStory.setTextColor(0xffa4ada9);
				mRuleLine.setVisibility(View.VISIBLE);
				mStoryLine.setVisibility(View.GONE);
				if (is_noSuccessList) {// 是否有成功名单，无：显示 无公布名单， 有：显示成功名单
					noSuccessUserListView.setVisibility(View.VISIBLE);
				} else {
					mSuccessUserList.setVisibility(View.VISIBLE);
				}
				mStoryDetailView.setVisibility(View.GONE);
				break;
			}
			mRule.setTextColor(0xff00b960);
			mStory.setTextColor(0xffa4ada9);
			mRuleLine.setVisibility(View.VISIBLE);
			mStoryLine.setVisibility(View.GONE);
			mRuleDetailView.setVisibility(View.VISIBLE);
			mStoryDetailView.setVisibility(View.GONE);

			break;
		// Switches to the story tab. In an ended campaign both the success list and the
		// placeholder are hidden before the story panel is shown.
		case R.id.story:
			if (applyIsEnd == 0) {
				mRule.setTextColor(0xffa4ada9);
				mStory.setTextColor(0xff00b960);
				mRuleLine.setVisibility(View.GONE);
				mStoryLine.setVisibility(View.VISIBLE);
				if (is_noSuccessList) {// 是否有成功名单，
					noSuccessUserListView.setVisibility(View.GONE);
				} else {
					mSuccessUserList.setVisibility(View.GONE);
				}
				mSuccessUserList.setVisibility(View.GONE);
				mStoryDetailView.setVisibility(View.VISIBLE);
				break;
			}
			mRule.setTextColor(0xffa4ada9);
			mStory.setTextColor(0xff00b960);
			mRuleLine.setVisibility(View.GONE);
			mStoryLine.setVisibility(View.VISIBLE);
			mRuleDetailView.setVisibility(View.GONE);
			mStoryDetailView.setVisibility(View.VISIBLE);

			break;
		case R.id.report_detail_qun_layout:
			// After the login check, a member opens the chat at once. Otherwise the group is
			// joined on a worker thread, isInGroup is set, and the chat opens on the UI thread. On
			// failure a toast is shown and isInGroup stays false.
			if (!AppUtil.needLogin(this)) {
				if (isInGroup) {
					enterChatActivity();
				} else {
					// 没有加入环信则去加入,加入后执行下一步进入聊天
					showProgressBar();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								EMGroupManager.getInstance().joinGroup(groupId);
								isInGroup = true;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										hideProgressBar();
										iv_hongpao.setVisibility(View.GONE);
										enterChatActivity();
									}
								});
							} catch (EaseMobException e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										hideProgressBar();
										Toast.makeText(ApplyTryingActivity.this, "加入讨论组失败，请稍候再试", Toast.LENGTH_LONG).show();
									}
								});
							}

						}
					}).start();

				}
			}

			break;
		case R.id.report_detail_share:
			// Sharing needs the detail response for shareLink and for the share texts filled in
			// setReportData.
			if (mTryProductInfo == null) {
				break;
			}
			String shareurl = mTryProductInfo.shareLink;
			ShareUtil.showShare(imageLoader, this, false, null, null, null, shareurl, mShare_Content, mShare_imageurl,mShare_Title, null, null);
			break;
		case R.id.zanyixia:
			// The like button toggles on likeStatus: 0 sends a like, anything else sends a cancel.
			// The progress bar shown here is hidden in onSuccess or onFailure.
			if (mTryProductInfo != null && !AppUtil.needLogin(this)) {
				showProgressBar();
				if (mTryProductInfo.likeStatus == 0) {
					addZanReq();
				} else {
					cancelZan();
				}
			}
			break;
		}
	}

	/**
	 * 进入聊天页面
	 */
	private void enterChatActivity() {

		// If the stored "hx_success" flag is false, a chat-SDK login is started before the chat
		// screen opens.
		boolean successHuanXin = FileUtils.getBoolean("hx_success", false);
		if (!successHuanXin) {
			AppUtil.loginHuanXin();
		}
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", groupId);
		intent.putExtra("isInGroup", isInGroup);
		// The badge is hidden because the user is about to read the group's messages in the chat
		// screen.
		unReadCount.setVisibility(View.INVISIBLE);
		this.startActivityForResult(intent, REQUEST_CHAT);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case REQUEST_CHAT:
			if (data != null) {
				// Membership comes back under the "isIngroup" extra and defaults to true when it
				// is absent; with no result data isInGroup is left unchanged.
				isInGroup = data.getBooleanExtra("isIngroup", true);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		if (mImagePoint != null) {
			for (int i = 0; i < mImagePoint.getChildCount(); i++) {
				ImageView iv = (ImageView) mImagePoint.getChildAt(i);
				if (pos == i) {
					iv.setImageResource(R.drawable.dian1);
				} else {
					iv.setImageResource(R.drawable.dian2);
				}
			}
		}
	}

	/**
	 * Pages the campaign pictures by URL. Each page is an inflated image_item, squared to screen
	 * width and loaded with options_big; the inflated view itself is the page key, which is why
	 * isViewFromObject compares by identity.
	 */
	public class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> mData;

		public ImagePagerAdapter(Context context, ArrayList<String> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages, so instantiateItem is never reached with null data.
			return mData == null ? 0 : mData.size();
		}

		public List<String> getData() {
			return mData;
		}

		public Object getItem(int pos) {
			return mData == null ? null : mData.get(pos);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String splahImage = mData.get(position);
			View contentView = mInflater.inflate(R.layout.image_item, null);

			ImageView img = (ImageView) contentView.findViewById(R.id.splash_img);
			FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) img.getLayoutParams();
		
			rl.width = AppUtil.getScreenWidth();
			rl.height = rl.width;
			img.setLayoutParams(rl);
			imageLoader.displayImage(splahImage, img, options_big);

			// The view is added to the pager and returned as the key that destroyItem later
			// removes.
			container.addView(contentView);
			return contentView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		/**
		 * Clears the shared list in place, which also empties mTryProductInfo.probationPicture,
		 * then tells the pager to refresh.
		 */
		public void cleanData() {
			if (mData != null) {
				mData.clear();
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adapter for the applicant avatar grid; it also handles item clicks through
	 * setOnItemClickListener.
	 */
	public class ListAdapter extends BaseListAdapter<ApplyUsers.ApplyUser> {
		public ListAdapter(List<ApplyUsers.ApplyUser> list, Context c) {
			super(list, c);
		}

		@Override
		public List<ApplyUsers.ApplyUser> getAllList() {
			return super.getAllList();
		}

		@Override
		public void onListItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			ApplyUsers.ApplyUser au = mList.get(pos);
			Intent intent;
			String userId = FileUtils.getString("userid", "");
			// The tapped applicant's id is compared as a string with the stored user id. Another
			// user opens UserInfoActivity with the id as an Integer extra; the current user opens
			// UserCenterActivity with the stored String id.
			if (!userId.equals(String.valueOf(au.userId))) {
				intent = new Intent(getApplicationContext(), UserInfoActivity.class);
				intent.putExtra("userId", Integer.valueOf(au.userId));
			} else {
				intent = new Intent(getApplicationContext(), UserCenterActivity.class);
				intent.putExtra("userId", userId);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.applyuser_line, null);
				holder = new Holder();
				holder.headimg = (ImageView) convertView.findViewById(R.id.headimg);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			ApplyUsers.ApplyUser au = mList.get(position);
			// Positions 20 and above hide the avatar instead of loading it; setApplyUsers already
			// caps the list at 20 entries.
			if (position > 19) {
				holder.headimg.setVisibility(View.GONE);
			} else {
				imageLoader.displayImage(au.headImgUrl, holder.headimg, options_UserHead);
			}
			return convertView;
		}

	}

	/**
	 * Caches the avatar view in the row's tag so recycled rows skip findViewById.
	 */
	public static class Holder {
		public ImageView headimg;
	}

	/**
	 * Adapter for the success list of an ended campaign. Each row shows avatar, nickname and two
	 * badges, and taps open a profile the same way as the applicant grid.
	 */
	public class ListAdapter_UserList extends BaseListAdapter<SuccessUser.SuccessUserInfo> {
		public ListAdapter_UserList(List<SuccessUser.SuccessUserInfo> list, Context c) {
			super(list, c);
		}

		@Override
		public List<SuccessUser.SuccessUserInfo> getAllList() {
			return super.getAllList();
		}

		@Override
		public void onListItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			SuccessUser.SuccessUserInfo au = mList.get(pos);
			Intent intent;
			String userId = String.valueOf(au.userId);
			String userID = FileUtils.getString("userid", "");
			if (!userID.equals(userId)) {
				intent = new Intent(getApplicationContext(), UserInfoActivity.class);
				intent.putExtra("userId", Integer.valueOf(userId));
			} else {
				intent = new Intent(getApplicationContext(), UserCenterActivity.class);
				intent.putExtra("userId", userID);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.apply_probation_successuser_item, null);
				holder = new ViewHolder();
				holder.headimg = (RoundImageView) convertView.findViewById(R.id.successuser_headimg);
				holder.userName = (TextView) convertView.findViewById(R.id.successuser_name);
				holder.auth = (TextView) convertView.findViewById(R.id.successuser_auth);
				holder.daren = (TextView) convertView.findViewById(R.id.successuser_daren);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SuccessUser.SuccessUserInfo userInfo = mList.get(position);
			holder.userName.setText(userInfo.nickName);
			logger.v("userInfo.identityStatus:" + userInfo.identityStatus + "----userInfo.userType" + userInfo.userType);
			// Both badges are set in both branches because rows are recycled. The auth badge shows
			// only for identityStatus 2, and the other badge only for userType 1.
			if (userInfo.identityStatus != 2) {
				holder.auth.setVisibility(View.GONE);
			} else {
				holder.auth.setVisibility(View.VISIBLE);
			}
			if (userInfo.userType != 1) {
				holder.daren.setVisibility(View.GONE);
			} else {
				holder.daren.setVisibility(View.VISIBLE);
			}
			imageLoader.displayImage(userInfo.headImgUrl, holder.headimg, options_UserHead);
			return convertView;
		}

	}

	public static class ViewHolder {
		public RoundImageView headimg;
		public TextView userName, auth, daren;
	}

	/**
	 * Builds the dialog for a qualification or submission result. resultStatus picks the button
	 * labels: status 5 has only a positive button, and status 3 or any unknown value leaves both
	 * labels null. Title and message come from the server.
	 */
	private void applyStatusDialog(SubmitApplyRequest.ApplyResult applyResult) {
		final int rStatus = applyResult.resultStatus;
		String title = applyResult.resultTitle;
		String msg = applyResult.resultContent;
		String positiveBut = null;
		String negativeBut = null;
		switch (rStatus) {
		case 0:
			positiveBut = "如何攒妙豆";
			negativeBut = "再逛逛";
			break;
		case 1:
			positiveBut = "常见问题";
			negativeBut = "再逛逛";
			break;
		case 2://需要完善信息，"去填写"按钮只在此种情况出现
			positiveBut = "去填写";
			negativeBut = "取消";
			break;
		case 4://试用申请确认
			positiveBut = "确认申请";
			negativeBut = "取消";
			break;
		case 5:
			positiveBut = "我知道了";
			break;

		default:
			break;
		}
		NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(this);
		builder.setDialogTitle(title);
		builder.setDialogMessage(msg);
		final NewAppAlertDialog dialog = builder.create(true);

		builder.setPositiveBut(positiveBut, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive action also depends on the status: 0 and 1 open the
				// common-questions web page, 2 opens the user-data form, and 4 sends the final
				// submission.
				switch (rStatus) {
				case 0:
				case 1:
					Intent intent = new Intent(ApplyTryingActivity.this, WebViewActivity.class);
					intent.putExtra("url", "http://mp.shop.example/h5/qa");
					intent.putExtra("title", "常见问题");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;

				case 2:
					Intent intent1 = new Intent(ApplyTryingActivity.this, ProbationUserDataActivity.class);
					startActivity(intent1);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;

				case 4:
					submitApplyRequest();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeBut(negativeBut, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final NewAppAlertDialog dialog2 = builder.create(true);

		dialog2.show();
	}

	/**
	 * Sends the same probationId and nickname as submitApply but as a SubmitApplyRequest with code
	 * SUBMIT_APPLY; its success disables the apply button. It runs only from the status-4 dialog,
	 * after the login check in submitApply.
	 */
	protected void submitApplyRequest() {
		RequestParams params = new RequestParams();
		params.put("probationId", probationId);
		String username = FileUtils.getString("username", "");
		params.put("nickName", username);
		SubmitApplyRequest request = new SubmitApplyRequest(this, params, this, SUBMIT_APPLY);
		HttpManager.getInstance().post(request);
		showProgressBar();
	}

	private void applySubmitDialog() {
		NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(this);
		String title = "申请后会暂扣XX妙豆,是否确认申请？";
		String s = "若申请试用未通过,妙豆将返还给您";
		builder.setDialogTitle(title);
		builder.setDialogMessage(s);
		builder.setPositiveBut("确认", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitApply();
			}
		});
		builder.setNegativeBut("取消", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		final NewAppAlertDialog dialog = builder.create(true);
		dialog.show();
	}

}
