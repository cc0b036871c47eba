/*
 * Shows one report's detail screen. It loads the report named by the intent's reportId, fills the
 * cover, author block and content sections, and lets the user like or unlike it, share it, open
 * per-section comment lists and join or open the report's group chat. Each HTTP request is posted
 * through HttpManager with this activity as listener, and onSuccess/onFailure tell replies apart
 * by request code. The ReportDeatil held in rd arrives with the detail reply; like, share, comment
 * and head clicks do nothing until it is set. On leaving, the caller gets refresh and unread-badge
 * flags.
 */
package com.evreria.miaopin.shakeactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.CancelLikeRequest;
import com.evreria.miaopin.buisnessrequest.GetProbationReportDetailRequest;
import com.evreria.miaopin.buisnessrequest.UpdataLikeStatusRequest;
import com.evreria.miaopin.buisnessrequest.UpdateSystemMessageStatusRequest;
import com.evreria.miaopin.buisnessrequest.UserAddLikeRequest;
import com.evreria.miaopin.chat.ChatActivity;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ReportDeatil;
import com.evreria.miaopin.model.ReportDeatil.ProbationUserInfo.UserTags;
import com.evreria.miaopin.model.ReportDeatil.ReportContentDetail;
import com.evreria.miaopin.model.ReportDeatil.ReportContentDetail.ReportContent;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ShareUtil;
import com.evreria.miaopin.view.ContainerWrapView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * Registered as click listener on every tappable view in initView and as result listener on every
 * request it posts, so both callbacks switch on an id or code to find the source.
 */
public class ProbationReportDetailActivity extends TranslateAnimationActivity implements OnClickListener,
		IRequestResultListener {

	protected static final IJYBLog logger = JYBLogFactory.getLogger("ProbationReportDetailActivity");

	private String reportId = "";
	/**
	 * COMMMENT_USER and REQUEST_CHAT come back in onActivityResult; the other codes travel with
	 * business requests and return as msg in onSuccess/onFailure. Values only need to differ
	 * within their own group.
	 */
	private static final int COMMMENT_USER = 0;
	private static final int GET_PROBATION_REPORT_DETAIL = 1;
	private static final int ADD_LIKE = 2;
	private static final int USER_CANCEL_LIKES = 3;
	private static final int REQUEST_CHAT = 99;
	private static final int REQUEST_UPDATE_MESSAGE_STAUTS = 5;
	private static final int UPDATA_LIKE_STAUTS = 100;

	/**
	 * Stays -1 when the intent carries no messageCenterId; it is only used to mark a system
	 * message read.
	 */
	private int messageCenterId;

	private ImageView mUserHead;
	private TextView unReadCount;
	private TextView mUserNick;
	private TextView mUserAuth;
	private TextView mUserIsAuth;
	private TextView mUserType;
	private TextView mDaren1;
	private TextView mIsAuth;
	private ImageView mZan;
	private TextView mZanCount;
	private ContainerWrapView mUserTags;
	private TextView mLikeReportCount;
	private TextView mReplyCountUser;

	private TextView mReportTitle;
	private RatingBar mReportScore;
	private ImageView mReportBG;
	private LinearLayout mReportDesLL;

	private List<ReportDeatil.ReportContentDetail> list;
	private List<ReportContent> reportContents;

	private ReportDeatil rd;

	private RatingBar mProbationAppearanceScore;
	private LinearLayout mReportAppearanceLL;
	private TextView mReplyCountAppearance;
	private TextView mReplyProbationAppearanceCount;
	private RatingBar mProbationExperienceScore;
	private LinearLayout mReportExperienceLL;
	private TextView mProbationExxperienceCount;
	private LinearLayout mProbationLightLL;
	private TextView mReplyCountLight;
	private LinearLayout mTipsLL;
	private TextView mReplyProbationTipCount;
	/**
	 * Width available to section images: screen width minus 46dp. It is set in onCreate after
	 * initView and read only when a section bitmap finishes loading.
	 */
	private int w;
	private ImageView iv_hongpao;
	/**
	 * Set from rd.groupId in checkCurrentUserisInGroup; used to join the group and passed to the
	 * chat screen.
	 */
	private String groupId;
	private EMGroup group;
	/**
	 * Written by the background membership check, by a successful join and by the chat screen's
	 * result; read on the UI thread to pick join-then-chat or direct chat.
	 */
	private boolean isInGroup;
	/**
	 * One-shot flag set by a comment-list result and consumed in onResume to reload the report.
	 */
	private boolean isRefresh;
	private String likeId;
	private boolean updateStauts;
	private boolean updateSystemMessage;
	/**
	 * Sticky flag returned to the caller; it becomes true after a like or unlike succeeds or a
	 * comment list asks for refresh.
	 */
	private boolean currentIsRefresh;
	/**
	 * Set once the chat screen has been opened, so the caller can hide its own unread badge.
	 */
	private boolean isGoneUnreadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);

		// Intent extras: the report to show, plus optional like and system-message ids that are
		// marked read only when their boolean flags are true.
		reportId = getIntent().getStringExtra("reportId");
		likeId = getIntent().getStringExtra("likeId");
		updateStauts = getIntent().getBooleanExtra("updateStauts", false);

		messageCenterId = getIntent().getIntExtra("messageCenterId", -1);

		updateSystemMessage = getIntent().getBooleanExtra("updateSystemMessage", false);

		logger.v("repid==" + reportId);

		// Views must be bound before any request goes out, because the reply callbacks write
		// straight into them.
		initView();

		// For example, a 1080px screen at density 3 gives 46dp = 138px, so w = 942.
		w = AppUtil.getScreenWidth() - AppUtil.DensityUtil.dip2px(getApplicationContext(), 32 + 14);

		// Hidden by the first onSuccess or onFailure reply, even when the optional status requests
		// are also in flight.
		showProgressBar();

		// Status updates are sent without waiting and in addition to the detail load; their
		// replies only hide the progress bar and log.
		if (updateStauts) {
			upDataReadStauts();
		}

		if (updateSystemMessage) {
			updateSystemMessageStauts();
		}

		loadProbationReportDetail();
	}

	private void updateSystemMessageStauts() {
		// The id is sent as text, for example -1 becomes "-1". REQUEST_UPDATE_MESSAGE_STAUTS has
		// no case in onSuccess.
		RequestParams params = new RequestParams();
		params.put("messageCenterId", messageCenterId + "");
		UpdateSystemMessageStatusRequest request = new UpdateSystemMessageStatusRequest(this, params, this,
				REQUEST_UPDATE_MESSAGE_STAUTS);
		HttpManager.getInstance().post(request);
	}

	private void upDataReadStauts() {
		RequestParams params = new RequestParams();
		params.put("likeId", likeId + "");
		UpdataLikeStatusRequest request = new UpdataLikeStatusRequest(this, params, this, UPDATA_LIKE_STAUTS);
		HttpManager.getInstance().post(request);
	}

	/**
	 * Binds every view field and attaches this activity as click listener. The cover image is
	 * forced to a square as wide as the screen.
	 */
	private void initView() {
		mZan = (ImageView) findViewById(R.id.zanyixia);
		mZan.setOnClickListener(this);
		mZanCount = (TextView) findViewById(R.id.report_detail_like);
		mLikeReportCount = (TextView) findViewById(R.id.report_detail_like);
		unReadCount = (TextView) findViewById(R.id.report_detail_chat_num);
		mReportBG = (ImageView) findViewById(R.id.iv_report_bg);

		// The cast needs the cover's parent to be a LinearLayout. The local w here is the full
		// screen width, not the field.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mReportBG.getLayoutParams();
		int w = AppUtil.getScreenWidth();
		params.width = w;
		params.height = w;
		mReportBG.setLayoutParams(params);
		mReportTitle = (TextView) findViewById(R.id.tv_probation_report_title_detail);
		mReportScore = (RatingBar) findViewById(R.id.ratingbar_probation_detail);
		mReportDesLL = (LinearLayout) findViewById(R.id.ll_report_des);
		iv_hongpao = (ImageView) findViewById(R.id.iv_hongpao);

		mUserHead = (ImageView) findViewById(R.id.probation_report_detail_user_head);
		mUserNick = (TextView) findViewById(R.id.probation_report_detail_user_nick);
		mUserAuth = (TextView) findViewById(R.id.probation_report_detail_user_auth);
		mUserIsAuth = (TextView) findViewById(R.id.probation_report_detail_user_isauth);
		mUserType = (TextView) findViewById(R.id.probation_report_detail_user_type);
		mUserTags = (ContainerWrapView) findViewById(R.id.wrapview_tag_probation_report);
		mReplyCountUser = (TextView) findViewById(R.id.probation_report_reply_count);
		mIsAuth = (TextView) findViewById(R.id.probation_report_detail_user_isauth);
		mDaren1 = (TextView) findViewById(R.id.probation_report_detail_user_isauth_gone);

		mProbationAppearanceScore = (RatingBar) findViewById(R.id.ratingbar_probation_detail_app);
		mReportAppearanceLL = (LinearLayout) findViewById(R.id.ll_app_report_detail);
		mReplyCountAppearance = (TextView) findViewById(R.id.probation_report_reply_count_app);
		mReplyProbationAppearanceCount = (TextView) findViewById(R.id.probation_report_reply_count_app);

		mProbationExperienceScore = (RatingBar) findViewById(R.id.ratingbar_probation_detail_experience);
		mReportExperienceLL = (LinearLayout) findViewById(R.id.ll_probation_product_experience);
		mProbationExxperienceCount = (TextView) findViewById(R.id.probation_report_reply_count_experience);
		mProbationLightLL = (LinearLayout) findViewById(R.id.ll_suggest_1);
		mReplyCountLight = (TextView) findViewById(R.id.probation_report_reply_count_suggest);
		mTipsLL = (LinearLayout) findViewById(R.id.ll_tip_1);
		mReplyProbationTipCount = (TextView) findViewById(R.id.probation_report_reply_count_tip);

		mUserHead.setOnClickListener(this);

		findViewById(R.id.toolbarback).setOnClickListener(this);
		findViewById(R.id.zanyixia).setOnClickListener(this);
		findViewById(R.id.report_detail_share).setOnClickListener(this);
		findViewById(R.id.report_detail_qun_layout).setOnClickListener(this);
		findViewById(R.id.iv_probation_report_reply).setOnClickListener(this);
		findViewById(R.id.iv_probation_report_reply_app).setOnClickListener(this);
		findViewById(R.id.iv_probation_report_reply_experience).setOnClickListener(this);
		findViewById(R.id.iv_probation_report_reply_tip).setOnClickListener(this);
		findViewById(R.id.iv_probation_report_reply_suggest).setOnClickListener(this);

		mUserHead.setOnClickListener(this);
	}

	/**
	 * Fills the whole screen from one detail reply. It starts the group membership check, sets the
	 * title, score, like count and icon, cover and author block, then walks the content sections.
	 * Each container is cleared before refilling, so running it again after a refresh does not
	 * duplicate rows.
	 */
	private void setReportData(ReportDeatil rd) {
		// Needs the field rd already assigned, because the check reads rd.groupId rather than the
		// parameter.
		checkCurrentUserisInGroup();
		mReportTitle.setText(rd.reportTitle);
		// Title and cover URL are kept for the share dialog.
		mShare_Title = rd.reportTitle;
		mReportScore.setRating(Float.valueOf(rd.score));
		mZanCount.setText(rd.reportLikeNum + "");

		// Only the liked state changes the icon; otherwise the layout's default image stays.
		if (1 == rd.likesStatus) {
			mZan.setImageResource(R.drawable.zaned);
		}
		imageLoader.displayImage(rd.coverPicture, mReportBG, options_big);

		mShare_imageurl = rd.coverPicture;

		imageLoader.displayImage(rd.probationUserInfo.userHeadImage, mUserHead, options);

		mUserNick.setText(rd.probationUserInfo.nickName);
		if (!TextUtils.isEmpty(rd.probationUserInfo.authenticateName)) {// 用户认证标签
			mUserAuth.setText(rd.probationUserInfo.authenticateName);
		} else {
			mUserAuth.setVisibility(View.GONE);
		}

		// Initial author comment count; a type 1 section later overwrites it with that section's
		// commentNum.
		mReplyCountUser.setText(rd.probationUserInfo.commentedNum);

		// Any identityStatus other than "2" hides the identity badge and the user-type label;
		// userType 1 then shows the alternate label instead.
		if (!"2".equals(rd.probationUserInfo.identityStatus)) {// 没有认证
			mIsAuth.setVisibility(View.GONE);
			if (1 == rd.probationUserInfo.userType) {
				mDaren1.setVisibility(View.VISIBLE);
			}
			mUserType.setVisibility(View.GONE);
		}

		if (rd.probationUserInfo.userType == 0) {
			mUserType.setVisibility(View.GONE);
		}

		List<UserTags> userTags = rd.probationUserInfo.userTags;
		// The tag container is hidden for a null or empty list; otherwise one inflated chip is
		// added per tag.
		if (userTags == null || userTags.size() == 0) {
			mUserTags.setVisibility(View.GONE);
		} else {
			mUserTags.removeAllViews();
			for (int i = 0; i < userTags.size(); i++) {
				UserTags tag = userTags.get(i);
				View v = View.inflate(this, R.layout.tag_user, null);
				TextView tv = (TextView) v.findViewById(R.id.tv);
				tv.setText(tag.dictionaryItemName);
				mUserTags.addView(v);
			}
		}

		// The reportContents field is reassigned on each pass, so after the loop it holds the last
		// section's items.
		list = rd.reportContentDetail;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ReportContentDetail reportContentDetail = list.get(i);
				reportContents = reportContentDetail.reportContent;
				// Section types: 1 updates the author comment count, 2 appearance, 3 experience, 5
				// tips, 6 description text. Any other value, including 4, is ignored.
				switch (Integer.valueOf(reportContentDetail.reportContentType)) {
				case 1:
					mReplyCountUser.setText(reportContentDetail.commentNum);
					break;
				case 2:
					mProbationAppearanceScore.setRating(Float.valueOf(reportContentDetail.score));
					// A commentNum of "0" makes the counter INVISIBLE, which keeps its space in
					// the layout.
					if ("0".equals(reportContentDetail.commentNum)) {
						mReplyCountAppearance.setVisibility(View.INVISIBLE);
					} else {
						mReplyCountAppearance.setVisibility(View.VISIBLE);
						mReplyCountAppearance.setText(reportContentDetail.commentNum);
					}
					setData(mReportAppearanceLL, reportContents);
					break;
				case 3:
					setData(mReportExperienceLL, reportContents);
					mProbationExperienceScore.setRating(Float.valueOf(reportContentDetail.score));
					if ("0".equals(reportContentDetail.commentNum)) {
						mProbationExxperienceCount.setVisibility(View.INVISIBLE);
					} else {
						mProbationExxperienceCount.setVisibility(View.VISIBLE);
						mProbationExxperienceCount.setText(reportContentDetail.commentNum);
					}
					break;
				case 5:
					if ("0".equals(reportContentDetail.commentNum)) {
						mReplyProbationTipCount.setVisibility(View.INVISIBLE);
					} else {
						mReplyProbationTipCount.setVisibility(View.VISIBLE);
						mReplyProbationTipCount.setText(reportContentDetail.commentNum);
					}
					fillData(mTipsLL, reportContents);
					break;
				case 6:
					setTitle(reportContents);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Looks up group membership off the UI thread and then updates the join hint and unread badge.
	 * With an empty groupId no thread starts and the badge keeps its layout state. An
	 * EaseMobException is only printed, leaving isInGroup unchanged.
	 */
	private void checkCurrentUserisInGroup() {
		groupId = rd.groupId;
		logger.v("groupId:" + groupId);
		if (!TextUtils.isEmpty(groupId)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						group = EMGroupManager.getInstance().getGroupFromServer(groupId);
						// Membership means the group's member list contains the current chat
						// user's id.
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

								if (isInGroup) {// 已经加入
									iv_hongpao.setVisibility(View.GONE);
									EMConversation conversation = EMChatManager.getInstance().getConversation(groupId);
									int unreadMsgCount = conversation.getUnreadMsgCount();
									logger.v("unreadMsgCount:" + unreadMsgCount);
									// Badge examples: 0 unread hides it, 5 shows "5", and 150
									// shows "99+".
									if (unreadMsgCount == 0) {
										unReadCount.setVisibility(View.INVISIBLE);
									} else {
										unReadCount.setVisibility(View.VISIBLE);
										if (unreadMsgCount > 99) {
											unReadCount.setText("99+");
										} else {
											unReadCount.setText(unreadMsgCount + "");
										}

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

	/**
	 * Builds the tips list: one inflated row per item with non-empty text, styled in code; empty
	 * items are skipped. Each row's inner ll_tip gets a 5dp top margin.
	 */
	private void fillData(ViewGroup group, List<ReportContent> reportContents2) {
		group.removeAllViews();
		android.content.res.ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.report_des);
		for (ReportContent reportContent : reportContents2) {
			if (!TextUtils.isEmpty(reportContent.reportText)) {
				View view = View.inflate(this, R.layout.textview_report_des_1, null);
				TextView textView = (TextView) view.findViewById(R.id.tv_report_des);
				LinearLayout ll_tip = (LinearLayout) view.findViewById(R.id.ll_tip);
				textView.setText(reportContent.reportText);
				textView.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(this, 8));
				textView.setTextColor(csl);
				textView.setTextSize(14);
				textView.setLineSpacing(AppUtil.DensityUtil.dip2px(this, 5), 1);
				group.addView(view);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				params.topMargin = AppUtil.DensityUtil.dip2px(this, 5);
				ll_tip.setLayoutParams(params);
			}
		}
	}

	/**
	 * Fills the description block with one inflated row per non-empty text, keeping the layout's
	 * default styling.
	 */
	private void setTitle(List<ReportContent> reportContents2) {
		mReportDesLL.removeAllViews();
		for (ReportContent reportContent : reportContents2) {
			if (!TextUtils.isEmpty(reportContent.reportText)) {
				View view = View.inflate(this, R.layout.textview_report_des_1, null);
				TextView textView = (TextView) view.findViewById(R.id.tv_report_des);
				textView.setText(reportContent.reportText);
				mReportDesLL.addView(view);
			}
		}
	}

	/**
	 * Builds a mixed text and image column for a section. Items with isText "1" become styled
	 * TextViews and all others become images loaded from reportPicture. Every child except the
	 * first gets a 10dp top margin.
	 */
	private void setData(ViewGroup group, List<ReportContent> reportContent) {
		group.removeAllViews();
		android.content.res.ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.report_des);

		for (ReportContent content : reportContent) {
			if ("1".equals(content.isText)) {
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				textView.setText(content.reportText);
				textView.setTextColor(csl);
				textView.setTextSize(14);
				textView.setLineSpacing(AppUtil.DensityUtil.dip2px(this, 5), 1);
				params.rightMargin = AppUtil.DensityUtil.dip2px(this, 12);

				if (group.getChildCount() != 0) {
					params.topMargin = AppUtil.DensityUtil.dip2px(this, 10);
				}

				group.addView(textView);
				textView.setLayoutParams(params);

			} else {
				final ImageView imageView = new ImageView(this);
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				// This 46dp right margin matches the 46dp taken off the screen width in w, so the
				// scaled height fits the space the image actually gets.
				params.rightMargin = AppUtil.DensityUtil.dip2px(this, 32 + 14);

				if (group.getChildCount() != 0) {
					params.topMargin = AppUtil.DensityUtil.dip2px(this, 10);
				}
				// The image is added with wrap-content height and resized only when its bitmap
				// arrives. A failed load leaves it empty.
				imageView.setScaleType(ScaleType.CENTER_CROP);
				group.addView(imageView);
				imageView.setLayoutParams(params);
				logger.v("imageurl:" + content.reportPicture);
				// Loads asynchronously; the final params and imageView are captured so the
				// callback can resize this exact view.
				imageLoader.loadImage(content.reportPicture, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Keeps the bitmap's aspect ratio at width w. With w = 942 and an 800x600
						// bitmap: 600*942/800 = 706 after integer division. Multiplying before
						// dividing avoids losing precision.
						int viewH = loadedImage.getHeight() * w / loadedImage.getWidth();
						params.height = viewH;
						imageView.setLayoutParams(params);
						imageView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

			}
		}
	}

	/**
	 * Used on first show and again from onResume after a comment list asks for refresh.
	 */
	private void loadProbationReportDetail() {
		RequestParams params = new RequestParams();
		params.put("reportId", reportId);
		GetProbationReportDetailRequest request = new GetProbationReportDetailRequest(this, params, this,
				GET_PROBATION_REPORT_DETAIL);
		HttpManager.getInstance().post(request);
	}

	// 用户新增点赞

	private void addZanReq() {
		// The userId comes from stored preferences and may be empty; the same object id and type
		// code are sent when cancelling.
		RequestParams params = new RequestParams();
		params.put("userId", FileUtils.getString("userid", ""));
		params.put("likeObjectId", reportId + "");
		params.put("likeObjectType", "9");
		UserAddLikeRequest request = new UserAddLikeRequest(this, params, this, ADD_LIKE);
		HttpManager.getInstance().post(request);
	}

	// 用户撤销点赞

	private void cancelZan() {
		// With no stored user id, it opens registration instead of sending the cancel request.
		String userId = FileUtils.getString("userid", "");
		if (TextUtils.isEmpty(userId)) {
			Intent i = new Intent(this, RegistActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			RequestParams params = new RequestParams();
			params.put("userId", FileUtils.getString("userid", ""));
			params.put("likeObjectId", reportId + "");
			params.put("likeObjectType", "9");
			CancelLikeRequest request = new CancelLikeRequest(this, params, this, USER_CANCEL_LIKES);
			HttpManager.getInstance().post(request);
		}
	}

	@Override
	public void onSuccess(int msg, Object result) {
		hideProgressBar();
		switch (msg) {
		case GET_PROBATION_REPORT_DETAIL:
			// A fresh detail reply replaces rd and redraws the whole screen.
			rd = (ReportDeatil) result;
			logger.v("rd:" + rd);
			setReportData(rd);
			break;
		case ADD_LIKE:
			currentIsRefresh = true;
			// Pre-increment updates the model before display; a count of 12 shows 13.
			mZanCount.setText(++rd.reportLikeNum + "");
			rd.likesStatus = 1;
			mZan.setImageResource(R.drawable.zaned);
			break;
		case USER_CANCEL_LIKES:
			logger.v("取消了赞");
			currentIsRefresh = true;
			mZanCount.setText(--rd.reportLikeNum + "");
			mZan.setImageResource(R.drawable.zanyizan);
			rd.likesStatus = 0;
		case UPDATA_LIKE_STAUTS:
			logger.v("更新有读未读状态");
			break;
		}

	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		if (error != null && !TextUtils.isEmpty(error.msg)) {
			Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		String userID;
		Intent intent;

		switch (v.getId()) {
		case R.id.probation_report_detail_user_head:
			if (rd == null) {
				break;
			}
			userID = FileUtils.getString("userid", "");
			// Compares the stored user id with the report author. Another author opens the profile
			// screen with the id parsed to an Integer; the reader's own report opens the user
			// center with the string id.
			if (!userID.equals(rd.userId)) {
				intent = new Intent(this.getApplicationContext(), UserInfoActivity.class);
				intent.putExtra("userId", (Integer.valueOf(rd.userId)));
			} else {
				intent = new Intent(this.getApplicationContext(), UserCenterActivity.class);
				intent.putExtra("userId", userID);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		// Each reply icon opens the comment list with its section type, "1" to "5".
		case R.id.iv_probation_report_reply:// 用户
			enterProbationReportCommentListActivity("1");
			break;
		case R.id.iv_probation_report_reply_app:// 外观
			enterProbationReportCommentListActivity("2");
			break;
		case R.id.iv_probation_report_reply_experience:
			enterProbationReportCommentListActivity("3");
			break;
		case R.id.iv_probation_report_reply_suggest:
			enterProbationReportCommentListActivity("4");
			break;
		case R.id.iv_probation_report_reply_tip:
			enterProbationReportCommentListActivity("5");
			break;

		case R.id.toolbarback:
			// Same result intent as the hardware back key, so the caller sees the refresh and
			// badge flags either way.
			Intent refresh = new Intent();
			refresh.putExtra("isRefresh", currentIsRefresh);
			refresh.putExtra("isGoneUnreadCount", isGoneUnreadCount);
			setResult(Activity.RESULT_OK, refresh);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.report_detail_qun_layout:// 群组
			
			// Proceeds only when AppUtil.needLogin returns false. When not yet a member, the join
			// runs on a background thread and opens chat only after it succeeds.
			if (!AppUtil.needLogin(this)) {
				if (!isInGroup) {
					showProgressBar();
					new Thread(new Runnable() {
						public void run() {
							try {
								EMGroupManager.getInstance().joinGroup(groupId);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideProgressBar();
										iv_hongpao.setVisibility(View.GONE);
										isInGroup = true;
										enterChatActivity();
									}
								});
							} catch (EaseMobException e) {
								hideProgressBar();
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					enterChatActivity();
				}
			}
			
			break;

		case R.id.report_detail_share:// 分享
			if (rd == null) {
				break;
			}
			// The share dialog uses the report's share link plus the title and cover URL saved in
			// setReportData.
			String shareurl = rd.shareLink;
			ShareUtil.showShare(imageLoader, ProbationReportDetailActivity.this, false, null, null, null, shareurl,
					mShare_Title, mShare_imageurl, mShare_Title, null, null);
			break;
		case R.id.zanyixia:// 用户点赞
			// Toggles: likesStatus 0 sends an add, any other value sends a cancel.
			if (!AppUtil.needLogin(this) && rd != null) {
				showProgressBar();
				if (rd.likesStatus == 0) {
					addZanReq();
				} else {
					cancelZan();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.v("isRefresh:" + isRefresh);
		if (isRefresh) {
			showProgressBar();
			loadProbationReportDetail();
			isRefresh = false;
		}

	}

	/**
	 * Logs into the chat service first if the stored success flag is false. It then marks the
	 * badge as cleared for the caller and opens the group chat for a result.
	 */
	private void enterChatActivity() {
		boolean successHuanXin = FileUtils.getBoolean("hx_success", false);
		if (!successHuanXin)
			AppUtil.loginHuanXin();
		isGoneUnreadCount = true;
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", groupId);
		intent.putExtra("isInGroup", isInGroup);
		unReadCount.setVisibility(View.INVISIBLE);
		startActivityForResult(intent, REQUEST_CHAT);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The membership flag is read under "isIngroup" and defaults to true when absent.
		case REQUEST_CHAT:
			if (data != null) {
				isInGroup = data.getBooleanExtra("isIngroup", true);
			}
			break;
		case COMMMENT_USER:
			if (data != null) {
				isRefresh = data.getBooleanExtra("isRefresh", false);
				// The OR keeps an earlier refresh request, so one comment list returning false
				// cannot cancel it.
				currentIsRefresh = currentIsRefresh || isRefresh;
			}
			break;
		}
	}

	/**
	 * Opens the comment list only for a logged-in user once the report has loaded. The result
	 * arrives under COMMMENT_USER.
	 */
	private void enterProbationReportCommentListActivity(String reportContentType) {
		if (!AppUtil.needLogin(this) && rd != null) {
			Intent intent = new Intent(this, CommnetListActivity.class);
			intent.putExtra("reportId", reportId);
			intent.putExtra("reportContentType", reportContentType);
			intent.putExtra("targetUserId", rd.userId);
			startActivityForResult(intent, COMMMENT_USER);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of the back key returns the same flags as the toolbar back button;
		// repeated key events are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			intent.putExtra("isRefresh", currentIsRefresh);
			intent.putExtra("isGoneUnreadCount", isGoneUnreadCount);
			setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}

	/**
	 * Filled in setReportData and passed to the share dialog.
	 */
	private String mShare_Title = "";
	private String mShare_Content = "";
	private String mShare_imageurl = "";
	/**
	 * Cover image options: a placeholder for empty or failed URLs, with caching in memory and on
	 * disk.
	 */
	protected DisplayImageOptions options_big = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.miaopin_img_tip).showImageOnFail(R.drawable.miaopin_img_tip)
			.cacheInMemory().cacheOnDisc().build();
}
