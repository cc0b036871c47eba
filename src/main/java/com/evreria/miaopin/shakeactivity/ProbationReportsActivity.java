/*
 * Shows one trial product's page: a header with cover, intro, like count, story pictures and a
 * chat-group entry, above a paged list of user reports. onCreate builds the views and posts page
 * 1, and HttpManager calls back onSuccess or onFailure with the request code, which picks the
 * branch to run. setProbationReportsData appends the reports and, on a first or refreshed load,
 * fills the header and checks group membership on a worker thread. Paging state (pageNo,
 * isLoading, isLoadMore) is shared between onLoadMore, the two callbacks and onResume. Child
 * screens report back through onActivityResult flags that onResume then acts on.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.CancelLikeRequest;
import com.evreria.miaopin.buisnessrequest.ProbationReportsRequest;
import com.evreria.miaopin.buisnessrequest.UserAddLikeRequest;
import com.evreria.miaopin.chat.ChatActivity;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ProbationReports;
import com.evreria.miaopin.model.ProbationReports.ProductStory;
import com.evreria.miaopin.model.ProbationReports.SingleProbationReport;
import com.evreria.miaopin.request.AbsBusinessRequest.BaseResult;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.DESHelper;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ShareUtil;
import com.evreria.miaopin.view.IOSListView;
import com.evreria.miaopin.view.IOSListView.IOSListViewListener;
import com.evreria.miaopin.view.RoundImageView;
import com.evreria.miaopin.view.VerticalImageSpan;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProbationReportsActivity extends TranslateAnimationActivity implements
		OnClickListener, IOSListViewListener, IRequestResultListener {
	private static final IJYBLog logger = JYBLogFactory
			.getLogger("ProbationReportsActivity");
	/**
	 * The first four codes go with each request and come back as msg in onSuccess/onFailure to
	 * pick the handler; REQUEST_REFRESH_REPLY and REQUEST_CHAT are instead startActivityForResult
	 * codes, read in onActivityResult.
	 */
	private static final int GET_PROBATION_REPORTS = 0;
	private static final int REQUEST_REFRESH_REPLY = 1;
	private static final int ADD_LIKE = 2;
	private static final int USER_CANCEL_LIKES = 3;
	private static final int REQUEST_CHAT =10;
	/**
	 * Handed to the adapter as its list, so adding to or clearing it and then calling
	 * notifyDataSetChanged is how the rows change.
	 */
	private ArrayList<SingleProbationReport> reportInfoList = new ArrayList<SingleProbationReport>();
	/**
	 * Up to three story thumbnails in the header; index counts how many were filled during one
	 * header fill and is put back to 0 afterwards.
	 */
	private ImageView[] mProbationStoryIVs = new ImageView[3];
	private int index = 0;
	private View mHeadView, probation_story_rl;
	private IOSListView mListView;
	private ProbationReportsAdapter mAdapter;
	/**
	 * 1-based number of the page last requested; onLoadMore advances it before asking, and
	 * onFailure steps it back after a failed load-more so the next try asks for the same page.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private boolean isAllowLoadMore = true;
	private boolean isLoading;
	private TextView mProbationTitle, mProbationDes, mZanCount,mProbationStory;
	private ImageView imageMore;
	private boolean isAllowRefresh = false;
	private ImageView mProbationBg, mZan;
	private ImageView mChatIV;// 进群聊天或加入群聊
	private PopupWindow mChatPopupWindow;
	private View descView;
	/**
	 * Product page opened when no encrypted login link can be built; filled from the server's
	 * detail on the first load.
	 */
	private String productURL = "";
	private String mShare_Title = "";
	private String mShare_Content = "";
	private String mShare_imageurl = "";
	protected DisplayImageOptions options_big = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.miaopin_img_tip)
			.showImageOnFail(R.drawable.miaopin_img_tip).cacheInMemory()
			.cacheOnDisc().build();

	private ProbationReports prbaProbationReports;
	private String probationId;
	/**
	 * True once any load-more has run; onSuccess appends when it is set and clears the list first
	 * when it is not, and the header is only refilled while it is false. Only onResume's refresh
	 * path sets it back to false.
	 */
	private boolean isLoadMore;
	private ImageView iv_hongpao;
	private String groupId;
	private EMGroup group;
	/**
	 * Written from the membership-check and join threads, read on the UI thread in onClick to
	 * choose between joining the group and entering chat directly.
	 */
	private boolean isInGroup;
	private TextView unReadCount;
	/**
	 * Set from the report-detail result; onResume hides the unread badge when this is true and the
	 * badge is showing.
	 */
	private boolean isGoneUnreadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_probation_reports);
		initView();
		// The progress bar stays up until the first callback hides it.
		showProgressBar();
		loadProbationReports(pageNo);
	}

	private void initView() {
		// This id from the intent is used for the first request only; setProbationReportsData
		// replaces it with the server's value, which later like, cancel and story requests send.
		probationId = getIntent().getStringExtra("probationId");
		mListView = (IOSListView) findViewById(R.id.lv_probation_reports);
		// The header is only attached in setProbationReportsData when the adapter is first
		// created, so it appears together with the first data.
		mHeadView = mInflater.inflate(
				R.layout.activity_probation_reports_head, null);
		descView = mHeadView.findViewById(R.id.rl_probation_des);
		descView.setOnClickListener(this);

		findViewById(R.id.toolbarback).setOnClickListener(this);
		mZan = (ImageView) findViewById(R.id.zanyixia);
		mZan.setOnClickListener(this);

		mZanCount = (TextView) findViewById(R.id.report_detail_like);
		findViewById(R.id.report_detail_share).setOnClickListener(this);
		iv_hongpao = (ImageView) findViewById(R.id.iv_hongpao);
		mChatIV = (ImageView) findViewById(R.id.report_detail_chat);
		unReadCount = (TextView) findViewById(R.id.report_detail_chat_num);
		mProbationBg = (ImageView) mHeadView
				.findViewById(R.id.iv_probation_bg);
		// Makes the cover square at full screen width, e.g. 1080 wide gives a 1080 by 1080 image.
		int w = AppUtil.getScreenWidth();
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(w, w);
		mProbationBg.setLayoutParams(rl);
		mProbationTitle = (TextView) mHeadView
				.findViewById(R.id.tv_probation_title);
		mHeadView.findViewById(R.id.tv_probation_detail).setOnClickListener(
				this);
		mChatIV.setOnClickListener(this);
		mProbationDes = (TextView) mHeadView
				.findViewById(R.id.tv_probation_des);
		probation_story_rl = mHeadView
				.findViewById(R.id.probation_story_rl);
		probation_story_rl.setOnClickListener(this);
		mProbationStory = (TextView) mHeadView
				.findViewById(R.id.tv_probation_story_des);
		mProbationStoryIVs[0] = (ImageView) mHeadView
				.findViewById(R.id.iv_probation_image1);
		mProbationStoryIVs[1] = (ImageView) mHeadView
				.findViewById(R.id.iv_probation_image2);
		mProbationStoryIVs[2] = (ImageView) mHeadView
				.findViewById(R.id.iv_probation_image3);
		imageMore=(ImageView)mHeadView.findViewById(R.id.iv_probation_image_more);
		findViewById(R.id.report_detail_chat).setOnClickListener(this);

		// isAllowRefresh is false, so pull-to-refresh starts off and only pull-to-load-more is
		// active.
		mListView.setPullRefreshEnable(isAllowRefresh);
		mListView.setPullLoadEnable(isAllowLoadMore);
		mListView.setIOSListViewListener(this);
	}

	/**
	 * Builds a full-screen popup with a transparent background around the chat layout and keeps it
	 * in mChatPopupWindow; it does not show it.
	 */
	protected void displayChatPopupWindow() {
		View view = View.inflate(this, R.layout.activity_chat, null);
		mChatPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mChatPopupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
	}

	/**
	 * Page number and size go as strings; the result comes back in onSuccess or onFailure under
	 * GET_PROBATION_REPORTS.
	 */
	private void loadProbationReports(int pageNo) {
		RequestParams params = new RequestParams();
		params.put("probationId", probationId);
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		ProbationReportsRequest request = new ProbationReportsRequest(this,
				params, this, GET_PROBATION_REPORTS);
		HttpManager.getInstance().post(request);
	}

	/**
	 * Sends the same user, object id and object type as cancelZan, so a like and its cancel name
	 * the same object; the user id is the stored one, empty when none is stored.
	 */
	private void addZanReq() {
		RequestParams params = new RequestParams();
		params.put("userId", FileUtils.getString("userid", ""));
		params.put("likeObjectId", probationId);
		params.put("likeObjectType", "8");
		UserAddLikeRequest request = new UserAddLikeRequest(this, params, this,
				ADD_LIKE);
		HttpManager.getInstance().post(request);
	}

	@Override
	public void onSuccess(int msg, Object obj) {

		/** 加载完成 **/
		hideProgressBar();
		isLoading = false;
		switch (msg) {
		case GET_PROBATION_REPORTS:
			prbaProbationReports = (ProbationReports) obj;
			// An empty page during load-more turns off pull-to-load and tells the user there is no
			// more data; a non-load-more result clears the list so page 1 replaces the rows rather
			// than adding to them.
			if (isLoadMore) {
				mListView.stopLoadMore();
				if (prbaProbationReports == null
						|| prbaProbationReports.probationReports == null
						|| prbaProbationReports.probationReports.size() == 0) {
					mListView.setPullLoadEnable(false);
					Toast.makeText(this, "没有数据了", Toast.LENGTH_LONG).show();
				}

			} else {
				mListView.stopRefresh();
				reportInfoList.clear();
			}
			// A null result still notifies the adapter, so a list that was just cleared shows as
			// empty.
			if (prbaProbationReports != null) {
				setProbationReportsData(prbaProbationReports);
			} else if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			break;

		case ADD_LIKE:
			// Updates the count locally instead of reloading, e.g. 5 becomes 6; onClick only sends
			// the request once prbaProbationReports is loaded.
			prbaProbationReports.betterProductDetail.likesStatus = 1;
			mZanCount.setText(""
					+ (++prbaProbationReports.betterProductDetail.probationLikeNum));
			mZan.setImageResource(R.drawable.zaned);
			break;
		case USER_CANCEL_LIKES:
			logger.v("取消赞...");
			// Mirror of the like case, e.g. 6 becomes 5, and the icon goes back to the unliked
			// image.
			prbaProbationReports.betterProductDetail.likesStatus = 0;
			mZanCount.setText(""
					+ (--prbaProbationReports.betterProductDetail.probationLikeNum));
			mZan.setImageResource(R.drawable.zanyizan);
			break;
		}
	}

	private void setProbationReportsData(ProbationReports pReports) {
		if (pReports != null && pReports.probationReports != null){
			reportInfoList.addAll(pReports.probationReports);
		}

		if (mAdapter == null) {
			mAdapter = new ProbationReportsAdapter(reportInfoList, this);
			// The header is added before setAdapter, which older ListView versions require; later
			// calls only notify.
			mListView.addHeaderView(mHeadView);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		// The header is refilled only on a first or refreshed load, never while paging.
		if (!isLoadMore && pReports != null) {
			mZanCount
					.setText(""
							+ pReports.betterProductDetail.probationLikeNum);
			// Only the liked icon is set here; the unliked look is whatever the layout starts
			// with.
			if (pReports.betterProductDetail.likesStatus != 0) {
				mZan.setImageResource(R.drawable.zaned);
			}
			productURL = pReports.betterProductDetail.productDetailUrl;
			probationId = pReports.betterProductDetail.probationId;

			mProbationTitle
					.setText(pReports.betterProductDetail.probationName == null ? "妙品"
							: pReports.betterProductDetail.probationName);
			// The intro is parsed as HTML behind a dark label, so any tags in the intro text
			// render as well.
			Spanned text = android.text.Html
					.fromHtml("<font color=#050505>小编导语:</font>"
							+ pReports.betterProductDetail.probationIntroduction);
			mProbationDes.setText(text);

			mShare_Title = pReports.betterProductDetail.probationName;
			mShare_Content= pReports.betterProductDetail.probationIntroduction;
			mShare_imageurl=pReports.betterProductDetail.coverPicture;
			imageLoader.displayImage(
					pReports.betterProductDetail.coverPicture, mProbationBg,
					options_big);
			
				// Text items overwrite each other, so the last one wins; picture items fill slots
				// in order and any beyond three are skipped. Example: text, pic, pic, pic, pic
				// shows three pictures and leaves index at 3.
				for (int i = 0; i < pReports.productStory.size(); i++) {
					ProductStory productStory = pReports.productStory
							.get(i);
					if (1 == productStory.isText) {
						mProbationStory
								.setText(productStory.productStoryText);
					} else {
						if (index<3){
						imageLoader.displayImage(
								productStory.productStoryPicture,
								mProbationStoryIVs[index], options);
						index++;
						}
					}
				}
				// With zero or one picture the more icon is hidden; index is then put back to 0 so
				// the next fill starts at the first slot.
				if (index <= 1) {//图片不超过1张时隐藏查看更多图标
					imageMore.setVisibility(View.INVISIBLE);
				}
					index=0;
				
			// Read from prbaProbationReports, which is the same object as pReports when called
			// from onSuccess.
			groupId = prbaProbationReports.betterProductDetail.groupId;
			logger.v("groupId:" + groupId);
			if(!TextUtils.isEmpty(groupId)){
				// Fetching the group from the server blocks, so it runs on a worker thread; the
				// user counts as a member when the current chat user is in the member list, and
				// the badge is then updated on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							group = EMGroupManager.getInstance().getGroupFromServer(
									groupId);
							if (!group.getMembers().contains(
									EMChatManager.getInstance().getCurrentUser())) {
								logger.i("没有加入讨论组");
								isInGroup = false;
							} else {
								logger.i("已经加入");
								isInGroup = true;
							}
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// For a member the badge shows the unread count capped at
									// "99+": 150 shows "99+", 7 shows "7", and 0 hides the badge.
									if (isInGroup) {
										iv_hongpao.setVisibility(View.GONE);
										EMConversation conversation = EMChatManager.getInstance()
												.getConversation(groupId);
										int unreadMsgCount = conversation
												.getUnreadMsgCount();
										logger.v("unreadMsgCount:"+unreadMsgCount);
										if (unreadMsgCount !=0){
											if (unreadMsgCount>99){
											unReadCount.setText("99+");
											}else{
												unReadCount.setText(""+unreadMsgCount);
											}
											unReadCount.setVisibility(View.VISIBLE);
										}else{
											unReadCount.setVisibility(View.INVISIBLE);
										}
									}else{
										unReadCount.setVisibility(View.INVISIBLE);
									}
								}
							});
						} catch (EaseMobException e) {
							// A failed fetch leaves isInGroup and the badge as they were.
							e.printStackTrace();
						}
					}
				}).start();
		}
	}
	}

	@Override
	public void onFailure(int msg, final BaseResult error) {
		// Only a failed load-more rolls the page back: if page 3 fails, pageNo returns to 2 and
		// the next onLoadMore asks for 3 again. A toast appears only when the error carries a
		// message.
		hideProgressBar();
		isLoading = false;
		if (msg == GET_PROBATION_REPORTS && isLoadMore) {
			mListView.stopLoadMore();
			pageNo--; // 失败的一页下次重新加载
		}
		if (error == null || TextUtils.isEmpty(error.msg)) {
			return;
		}
		Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			pageNo = 1;
			isAllowLoadMore = true;
			isLoading = true;
		}

	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			pageNo++;
			isLoading = true;
			isLoadMore = true;
			loadProbationReports(pageNo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_probation_des:
		case R.id.tv_probation_detail:
			// The detail page needs the product and shop ids from the loaded data.
			if (prbaProbationReports == null) {
				return;
			}
			int productId = prbaProbationReports.betterProductDetail.productId;
			int shopwebId = prbaProbationReports.betterProductDetail.shopwebId;
			logger.v("productId:" + productId + "--shopwebId" + shopwebId);
			// When both ids are nonzero and a user id is known (the stored one, else the one saved
			// from the web page), the ids and user go as JSON, are encrypted with DESHelper and
			// added to a login link; without a user the plain product URL is used. Any exception
			// drops the navigation silently.
			if (productId != 0 && shopwebId != 0) {
				try {
					Intent intent = new Intent(this, WebViewActivity.class);
					String userid = FileUtils.getString("userid", "");
					String userid_h5 = FileUtils.getString("userid_form_h5",
							null);
					if (TextUtils.isEmpty(userid)) {
						userid = userid_h5;
					}
					if (!TextUtils.isEmpty(userid)) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userid", userid);
						jsonObject.put("type", 3);
						jsonObject.put("gid", productId);
						jsonObject.put("shopweb_id", shopwebId);

						String edata = DESHelper.encrypt(
								jsonObject.toString(),
								"YOUR_KEY");

						intent.putExtra(
								"url",
								"http://www.shop.example/index.php/Account/Miaopin/loginToHTML/edata/"
										+ edata);
					} else {
						intent.putExtra("url", productURL);
					}
					intent.putExtra("productUrl", productURL);
					intent.putExtra("productId", productId);
					intent.putExtra("shopwebId", shopwebId);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			// Reached when either id is zero: opens the product URL without login data.
			Intent descIntent = new Intent(this, WebViewActivity.class);
			descIntent.putExtra("url", productURL);
			startActivity(descIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.probation_story_rl:
			Intent storyIntent=new Intent(this,ProductStoryActivity.class);
			// After the first load this is the server's probation id.
			storyIntent.putExtra("probationId", probationId);
			startActivity(storyIntent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.toolbarback:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.report_detail_chat:
			// Needs a logged-in user; a non-member first joins the group on a worker thread, then
			// on the UI thread is marked as a member and taken into chat, while a member goes
			// straight in.
			if (AppUtil.needLogin(this)) {
				return;
			}
			if (!isInGroup){
				showProgressBar();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMGroupManager
							  .getInstance()
							  .joinGroup(groupId);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideProgressBar();
									iv_hongpao.setVisibility(View.GONE);
									isInGroup = true;
									// touches views, so it must run on the UI thread
									enterChatActivity();
								}
							});
						} catch (EaseMobException e) {
							hideProgressBar();
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				enterChatActivity();
			}
			
			break;
		case R.id.report_detail_share:
			if (prbaProbationReports == null) {
				return;
			}
			String shareurl = prbaProbationReports.betterProductDetail.shareLink;
			// Adds a size suffix only to URLs ending in jpg or png in either case; once added, the
			// URL ends in "w", so a second tap does not add it again.
			if (mShare_imageurl.endsWith("JPG") || mShare_imageurl.endsWith("jpg")
                    || mShare_imageurl.endsWith("png") || mShare_imageurl.endsWith("PNG")) {
				mShare_imageurl += "@240h_240w";
            }
			logger.v("shareurl:"+shareurl);
			logger.v("mShare_Content:"+mShare_Content);
			logger.v("mShare_imageurl:"+mShare_imageurl);
			logger.v("mShare_Title:"+mShare_Title);
			  ShareUtil.showShare(imageLoader, this, false, null, null, null, shareurl, mShare_Content, mShare_imageurl, mShare_Title,null,null);
			break;
		case R.id.report_detail_like:
		case R.id.zanyixia:
			if (AppUtil.needLogin(this)) {
				return;
			}
			if (prbaProbationReports != null) {
				showProgressBar();
				// The current likesStatus decides the toggle: 0 sends a like, anything else a
				// cancel; the callback hides the progress bar.
				if (prbaProbationReports.betterProductDetail.likesStatus == 0) {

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

	/**
	 * Same parameters as addZanReq; on success the USER_CANCEL_LIKES branch lowers the count.
	 */
	private void cancelZan() {
		RequestParams params = new RequestParams();
		params.put("userId", FileUtils.getString("userid", ""));
		params.put("likeObjectId", probationId);
		params.put("likeObjectType", "8");
		CancelLikeRequest request = new CancelLikeRequest(this, params, this,
				USER_CANCEL_LIKES);
		HttpManager.getInstance().post(request);
	}

	/**
	 * Holds the row's views in the convertView tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView reportTitle;
		public TextView reportDes;
		public TextView userName;
		public TextView reportLike;
		public TextView reportReply;
		public TextView userAuth;
		public RoundImageView userHead;
		public ImageView reportBg;
	}

	public class ProbationReportsAdapter extends
			BaseListAdapter<SingleProbationReport> {

		public ProbationReportsAdapter(List<SingleProbationReport> list,
				Context c) {
			super(list, c);
		}

		@Override
		public void onListItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			logger.v("click pos:");
			// The first two positions are not report rows and are ignored; the rest are shifted by
			// two, so position 2 opens item 0.
			if (pos == 0 || pos == 1) {
				return;
			}
			SingleProbationReport singleProbationReport = (SingleProbationReport) getItem(pos - 2);
			Intent intent = new Intent(ProbationReportsActivity.this,
					ProbationReportDetailActivity.class);
			intent.putExtra("reportId", singleProbationReport.reportId);
			// When the detail screen returns isRefresh, onResume reloads page 1.
			startActivityForResult(intent, REQUEST_REFRESH_REPLY);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleProbationReport singleProbationReport = (SingleProbationReport) getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.finegoods_detail_item, null);
				viewHolder.reportBg = (ImageView) convertView
						.findViewById(R.id.iv_report_cover_bg);
				viewHolder.userHead = (RoundImageView) convertView
						.findViewById(R.id.iv_user_head);
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.tv_user_nick);
				viewHolder.userAuth = (TextView) convertView
						.findViewById(R.id.tv_authentication);
				viewHolder.reportTitle = (TextView) convertView
						.findViewById(R.id.tv_report_title);
				viewHolder.reportDes = (TextView) convertView
						.findViewById(R.id.tv_report_des);
				viewHolder.reportReply = (TextView) convertView
						.findViewById(R.id.tv_comment_count); // 评论数
				viewHolder.reportLike = (TextView) convertView
						.findViewById(R.id.tv_like_count);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.reportTitle
					.setText(singleProbationReport.reportTitle);

			// A bitmap span replaces the four-character placeholder "icon" (range 0 to 4) to put
			// an icon before the tab and description; an empty description clears the text so a
			// recycled row shows nothing stale.
			if (!TextUtils.isEmpty(singleProbationReport.reportDescription)) {
				 Bitmap b = BitmapFactory.decodeResource(getResources(),
				 R.drawable.reports_item_desc);
				 VerticalImageSpan imgSpan = new
				 VerticalImageSpan(ProbationReportsActivity.this, b);
				
				SpannableString spanString = new SpannableString("icon");
				spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.reportDes.setText(spanString);
				
				viewHolder.reportDes.append("\t"+singleProbationReport.reportDescription);
			} else {
				viewHolder.reportDes
						.setText("");
			}

			viewHolder.reportReply.setText(singleProbationReport.replyNum);
			viewHolder.reportLike.setText(singleProbationReport.likeNum);
			viewHolder.userName.setText(singleProbationReport.nickName);
			if (!TextUtils.isEmpty(singleProbationReport.authenticateName)) {
				viewHolder.userAuth
						.setText(singleProbationReport.authenticateName);
				viewHolder.userAuth.setVisibility(View.VISIBLE);
			} else {
				viewHolder.userAuth.setVisibility(View.GONE);
			}
			imageLoader.displayImage(singleProbationReport.userHeadImage,
					viewHolder.userHead, options);
			imageLoader.displayImage(singleProbationReport.coverPicture,
					viewHolder.reportBg, options_big);
			// The video button's listener is set again on every bind and opens the player without
			// extras.
			View v = convertView.findViewById(R.id.storyvideo);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProbationReportsActivity.this,
							VideoPlayerActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	private void enterChatActivity() {
		// When the stored flag says the chat login has not succeeded, AppUtil.loginHuanXin is
		// called before opening chat.
		boolean successHuanXin = FileUtils.getBoolean("hx_success", false);
		if (!successHuanXin){
			AppUtil.loginHuanXin();
		}
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", groupId);
		intent.putExtra("isInGroup", isInGroup);
		// The badge is hidden when entering chat; the chat screen's result updates membership in
		// onActivityResult.
		unReadCount.setVisibility(View.INVISIBLE);
		startActivityForResult(intent, REQUEST_CHAT);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume, so the flags set here are acted on in the
		// onResume that follows.
		switch (requestCode) {
        case REQUEST_REFRESH_REPLY:
            if(data!=null){
            	isRefresh = data.getBooleanExtra("isRefresh", isRefresh);
            	isGoneUnreadCount=data.getBooleanExtra("isGoneUnreadCount", false);
            }
            break;
        case REQUEST_CHAT:
        	 if(data!=null){
             	// When the chat screen returns data without the "isIngroup" extra, membership is
             	// taken as true.
             	isInGroup = data.getBooleanExtra("isIngroup", true);
             }
        	break;
		}
	}
	private boolean isRefresh=false;
	@Override
    protected void onResume() {
        super.onResume();
        logger.v("isRefresh:"+isRefresh+"  isGoneUnreadCount:"+isGoneUnreadCount);
        // Reloads page 1 as a fresh load: load-more is turned back on and isLoadMore is cleared,
        // so onSuccess empties the list and refills the header.
        if (isRefresh) {
        	showProgressBar();
        	pageNo = 1;
        	mListView.setPullLoadEnable(true);
        	loadProbationReports(1);
        	isRefresh =false;
        	isLoadMore = false;
        }

        // The flag is cleared only when it actually hid a visible badge; otherwise it stays set
        // for a later resume.
        if (isGoneUnreadCount) {
            if (unReadCount.getVisibility() == View.VISIBLE) {
            	unReadCount.setVisibility(View.INVISIBLE);
            	isGoneUnreadCount =false;
            }
        }
    }
}
