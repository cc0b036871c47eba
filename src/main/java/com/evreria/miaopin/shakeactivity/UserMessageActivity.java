/*
 * Builds the user's message screen: a list header of up to three group-chat rows taken from the
 * local chat SDK, above a paged list of reply, like and system messages fetched from the server.
 * onCreate starts both loads together: group rows are gathered on a worker thread and handed to
 * the UI thread, while each message page goes out through HttpManager and returns in onSuccess or
 * onFailure. The shared flags loadingGroups and isSuccess decide which finished load hides the
 * progress bar and fills the header. Tapping a row opens the matching chat, comment, report,
 * probation, identity or web screen, and leaving the screen returns isRefresh to the caller.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.JinyuanbaoAlertDialog;
import com.evreria.miaopin.activity.JinyuanbaoAlertDialog.Builder;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.GetMiaoPinMessageRequest;
import com.evreria.miaopin.buisnessrequest.UpdateSystemMessageStatusRequest;
import com.evreria.miaopin.chat.ChatActivity;
import com.evreria.miaopin.chat.CommonUtils;
import com.evreria.miaopin.chat.SmileUtils;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.GroupMessage;
import com.evreria.miaopin.model.UserMessageInfo;
import com.evreria.miaopin.model.UserMessageInfo.MessageCenter;
import com.evreria.miaopin.model.UserMessageInfo.UserMessage;
import com.evreria.miaopin.request.AbsBusinessRequest.BaseResult;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSListView;
import com.evreria.miaopin.view.IOSListView.IOSListViewListener;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户消息界面
 * 
 */
public class UserMessageActivity extends TranslateAnimationActivity implements OnClickListener,
		IRequestResultListener, IOSListViewListener {
	/**
	 * Group rows for the header. It is replaced only on the UI thread, inside loadGroupMessage's
	 * posted runnable, and is read by fillHeadViewData.
	 */
	private List<GroupMessage> mGroupMessages = new ArrayList<GroupMessage>();
	private IOSListView mListView;
	private UserMessageAdapter mAdapter;
	/**
	 * True when the last message request was a load-more. onSuccess uses it to choose between
	 * appending and replacing, and onFailure uses it to choose which list indicator to stop.
	 */
	private boolean isLoadMore = false;
	/**
	 * One-based page of the last requested message page. onLoadMore raises it, onFailure lowers it
	 * after a failed load-more, and onRefresh resets it to 1.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private boolean isFirst = true;
	/**
	 * Backing list handed to the adapter. onSuccess clears it and appends to it in place, so the
	 * adapter keeps the same reference across pages.
	 */
	private List<UserMessage> list = new ArrayList<UserMessage>();
	private View fengeLineView;
	/**
	 * Header view that holds the group rows. fillHeadViewData removes it from the list when there
	 * are no groups.
	 */
	private View head;
	private LinearLayout mGroupMessageContainer;
	private TextView moreGroup;
	/**
	 * Request code for MoreGroupActivity, matched in onActivityResult.
	 */
	protected static final int REQUEST_MORE_GROUP = 9;
	private View moreBottomLineView;
	/**
	 * Set when a chat or message row is opened, or when MoreGroupActivity asks for it. It is
	 * returned as the "isRefresh" result extra when the screen is left.
	 */
	private boolean isRefresh;
	/**
	 * Set from MoreGroupActivity's result. onResume reloads the groups once and then clears it.
	 */
	private boolean isRefreshGroup;
	private boolean loadingGroups;
	/**
	 * Becomes true once the first message page has been shown. Until then fillHeadViewData never
	 * removes the header, and the group thread never hides the progress bar.
	 */
	private boolean isSuccess;

	/**
	 * Codes compared with messageCenter.targetType in onListItemClick, where the literal codes 10,
	 * 11 and 12 are also handled.
	 */
	public static final int MESSAGE_TARGET_ID_DEFAULT = 0;// 默认
	public static final int MESSAGE_TARGET_ID_MYPROBATION = 1;// 使用成功回复(我的试用)
	public static final int MESSAGE_TARGET_ID_PROBATION_END = 2;// 申请试用通过，请在24小时以内使用
	public static final int MESSAGE_TARGET_ID_USER_IDENTITY = 3;// 用户身份认证
	public static final int MESSAGE_TARGET_ID_PROBATIONS = 4;// 申请试用
	public static final int MESSAGE_TARGET_ID_REPORT = 5;// 违规举报
	public static final int MESSAGE_TARGET_ID_COMMENT = 6;// 新消息 回复了你
	public static final int MESSAGE_TARGET_ID_COMMENT_LIKE = 7;// 新消息 赞了你
	public static final int MESSAGE_TARGET_ID_WELCOME = 8;// 欢迎页面

	/**
	 * 获取秒拼举报以及评论消息
	 */
	public static final int MSG_GET_MIAOPIN = 100;
	/**
	 * Request code for the read-status update. Neither onSuccess nor onFailure has a case for it,
	 * so its replies go unhandled.
	 */
	private static final int REQUEST_UPDATE_MESSAGE_STAUTS = 10;// 更新消息已读状态

	protected final static IJYBLog logger = JYBLogFactory.getLogger("UserMessageActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if it is called
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_usermessage);
		// Views and the header must exist before loading starts, because the load callbacks touch
		// mListView and the header rows.
		initView();

		// The bar stays up until both the group load and the first message page have finished.
		showProgressBar();
		loadMessageData(pageNo);
	}

	/**
	 * The header is added here, before setMiaoPinList later sets the adapter.
	 */
	private void initView() {
		findViewById(R.id.iv_back_message).setOnClickListener(this);
		mListView = (IOSListView) findViewById(R.id.lv_message);
		mListView.setIOSListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		addHeadView();
	}

	/**
	 * Starts the group load and the message page request in parallel. The pageNo parameter shadows
	 * the field of the same name.
	 */
	private void loadMessageData(final int pageNo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// loadingGroups stays true while the group list loads off the UI thread. onSuccess checks
				// it so that whichever of the two loads finishes last hides the progress bar and
				// fills the header.
				loadingGroups = true;
				// loadGroupMessage posts its list swap to the UI thread first. The fill posted
				// just below comes later from the same thread, so it runs after the swap and sees
				// the new groups.
				loadGroupMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fillHeadViewData();
						loadingGroups = false;
						if (isSuccess) {
							hideProgressBar();
						}
					}
				});
			}
		}).start();
		loadUserMessageData(pageNo);
	}

	/**
	 * Posts one page request; the reply arrives in onSuccess or onFailure tagged MSG_GET_MIAOPIN.
	 * Both values are sent as strings, for example page 2 is sent as "2" with "10" for the page
	 * size.
	 */
	private void loadUserMessageData(int pageNo) {
		RequestParams params = new RequestParams();
		params.put("pageNo", "" + pageNo);
		params.put("pageSize", "" + pageSize);
		GetMiaoPinMessageRequest request = new GetMiaoPinMessageRequest(this, params, this, MSG_GET_MIAOPIN);
		HttpManager.getInstance().post(request);
	}

	private void addHeadView() {
		head = View.inflate(this, R.layout.group_message, null);
		fengeLineView = head.findViewById(R.id.group_fenge_lineview);
		moreBottomLineView = head.findViewById(R.id.tv_moregroup_bottomline);
		mGroupMessageContainer = (LinearLayout) head.findViewById(R.id.ll_group_message_container);
		moreGroup = (TextView) head.findViewById(R.id.tv_more_group);
		moreGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserMessageActivity.this, MoreGroupActivity.class);
				startActivityForResult(intent, REQUEST_MORE_GROUP);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Exactly three row views are created once and reused. fillHeadViewData addresses them by
		// index 0 to 2.
		for (int i = 0; i < 3; i++) {
			View view = View.inflate(this, R.layout.item_message_group, null);
			mGroupMessageContainer.addView(view);
		}
		// The header is added before any adapter is set, because older ListView versions reject
		// addHeaderView once an adapter is present.
		mListView.addHeaderView(head);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both extras default to true, so a result without them still triggers a refresh. A null
		// intent leaves both flags unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_MORE_GROUP:
			if (data != null) {
				isRefreshGroup = data.getBooleanExtra("isRefreshGroup", true);
				isRefresh = data.getBooleanExtra("isRefreshUserCenter", true);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Android calls onActivityResult before onResume, so a flag set there is acted on here.
		super.onResume();
		if (isRefreshGroup) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadGroupMessage();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fillHeadViewData();
						}
					});
				}
			}).start();
			// Cleared right after the thread starts, so each result triggers one reload.
			isRefreshGroup = false;
		}
	}

	private void fillHeadViewData() {
		// With no groups, the header is removed only after the message list has loaded. Otherwise
		// rows are filled by count: with 2 groups, rows 0 and 1 are filled, hideView(1) hides row
		// 2, and row 1 loses its divider because size - i == 1.
		if (mGroupMessages.size() == 0) {
			logger.v("remove head view   " + mListView.getHeaderViewsCount());
			if (head != null && isSuccess) {// isSuccess标记列表是否已加载完成
				if (mListView.getHeaderViewsCount() > 0) {
					mListView.removeHeaderView(head);
				}
			}
		} else {
			// Three rows are shown at most, so the "more" link and its line show only when groups
			// are left over.
			if (mGroupMessages.size() <= 3) {
				moreGroup.setVisibility(View.GONE);
				moreBottomLineView.setVisibility(View.GONE);
			} else {
				moreGroup.setVisibility(View.VISIBLE);
				moreBottomLineView.setVisibility(View.VISIBLE);
			}
			// With one group, rows 1 and 2 are hidden and row 0 is filled. With more than three
			// groups, only the first three are shown and the rest are reached through the "more"
			// link.
			if (mGroupMessages.size() == 1) {
				View view = mGroupMessageContainer.getChildAt(0);
				logger.v("view:" + view);
				hideView(0);
				headViewFindViewById(view, 0, 1);
			} else if (mGroupMessages.size() == 2) {
				for (int i = 0; i < 2; i++) {
					View view = mGroupMessageContainer.getChildAt(i);
					logger.v("view:" + view);
					headViewFindViewById(view, i, 2);
				}
				hideView(1);
			} else if (mGroupMessages.size() >= 3) {
				for (int i = 0; i < 3; i++) {
					View view = mGroupMessageContainer.getChildAt(i);
					logger.v("view:" + view);
					headViewFindViewById(view, i, 3);
				}
			}
		}
	}

	/**
	 * Hides every row whose index is greater than i and leaves rows up to i as they are; with
	 * three rows, i = 1 hides only row 2.
	 */
	private void hideView(int i) {
		for (int j = 0; j < mGroupMessageContainer.getChildCount(); j++) {
			if (j > i) {
				mGroupMessageContainer.getChildAt(j).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds group i into the given row. size is the number of rows shown and is used only to drop
	 * the divider under the last one, for example i = 2 with size = 3.
	 */
	private void headViewFindViewById(View view, final int i, int size) {
		final GroupMessage groupMessage = mGroupMessages.get(i);
		ImageView groupImage = (ImageView) view.findViewById(R.id.iv_group_image);
		TextView groupName = (TextView) view.findViewById(R.id.tv_group_name);
		TextView lastMessage = (TextView) view.findViewById(R.id.tv_last_message);
		final TextView unreadCount = (TextView) view.findViewById(R.id.tv_unread_count_group);
		View line = view.findViewById(R.id.group_line);

		// The three rows are reused across refreshes, so each filled row is shown again.
		view.setVisibility(View.VISIBLE);
		groupName.setText(groupMessage.groupName);
		lastMessage.setText(groupMessage.smiledText, BufferType.SPANNABLE);
		// unreadCount is the string built in loadGroupMessage, so "0" means no unread messages and
		// counts above 99 arrive as "99+".
		if ("0".equals(groupMessage.unreadCount)) {
			unreadCount.setVisibility(View.INVISIBLE);
		} else {
			unreadCount.setText(groupMessage.unreadCount);
			unreadCount.setVisibility(View.VISIBLE);
		}
		if (size - i == 1) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		// Only the second row gets the group2 image; the other rows keep the image from their
		// layout.
		if (i == 1) {
			groupImage.setImageResource(R.drawable.group2);
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.v("view is click");
				// Tells the calling screen to refresh when this one is left.
				isRefresh = true;
				// 跳转群聊页面
				Intent intent = new Intent(UserMessageActivity.this, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId", groupMessage.groupId);
				intent.putExtra("isInGroup", true);
				// The badge is hidden at once; the real count is read again on the next
				// loadGroupMessage.
				unreadCount.setVisibility(View.INVISIBLE);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});
		// Returning true consumes the long press, so the click listener does not also fire.
		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				displayExit(groupMessage.groupId, i);
				return true;
			}

		});
	}

	private void loadGroupMessage() {
		// When the "hx_success" flag is false, nothing is loaded and mGroupMessages keeps its old
		// contents. Callers run this on worker threads.
		boolean successHuanXin = FileUtils.getBoolean("hx_success", false);
		if (successHuanXin) {
			// This runs on a worker thread and fills a new list, which the UI thread puts in place
			// before the header fill the caller posts next. If an exception is thrown part way, the
			// list keeps only the groups added so far.
			final List<GroupMessage> groups = new ArrayList<GroupMessage>();
			try {
				List<EMGroup> allGroups = EMGroupManager.getInstance().getAllGroups();
				for (EMGroup group : allGroups) {
					EMConversation conversation = EMChatManager.getInstance().getConversation(group.getGroupId());
					logger.i("conversation.getMsgCount():" + conversation.getMsgCount());
					EMMessage lastMessage = conversation.getLastMessage();
					// The conversation's last message is turned into digest text, with smileys
					// rendered as a Spannable.
					Spannable smiledText = SmileUtils.getSmiledText(this,
							CommonUtils.getMessageDigest(lastMessage, this));
					String groupName = group.getGroupName();
					String groupId = group.getGroupId();
					int unreadMsgCount = conversation.getUnreadMsgCount();
					String count = unreadMsgCount + "";
					// For example, 150 unread messages show as "99+", while 5 shows as "5".
					if (unreadMsgCount > 99) {
						count = "99+";
					}
					GroupMessage groupMessage = new GroupMessage(groupName, "", count, groupId, smiledText);
					groups.add(groupMessage);
					logger.v("end:" + groups.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The swap happens on the UI thread, so fillHeadViewData never sees a
					// half-filled list.
					mGroupMessages.clear();
					mGroupMessages.addAll(groups);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_message:
			// The result is the same as for the back key in onKeyDown.
			Intent intent = new Intent();
			intent.putExtra("isRefresh", isRefresh);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新消息已读状态
	 */
	public void updateMessageStauts(int messageCenterId) {
		// The id is sent as a string. The reply comes back tagged REQUEST_UPDATE_MESSAGE_STAUTS.
		RequestParams params = new RequestParams();
		params.put("messageCenterId", messageCenterId + "");
		UpdateSystemMessageStatusRequest request = new UpdateSystemMessageStatusRequest(this, params, this,
				REQUEST_UPDATE_MESSAGE_STAUTS);
		HttpManager.getInstance().post(request);
	}

	@Override
	public void onSuccess(int msg, Object result) {
		switch (msg) {
		case MSG_GET_MIAOPIN:
			// The bar is hidden here only if the group load has already finished; otherwise the
			// group thread hides it.
			if (!loadingGroups) {
				hideProgressBar();
			}
			UserMessageInfo userMessageInfo = (UserMessageInfo) result;
			List<UserMessage> messages = userMessageInfo.getMyMessages;
			// Both indicators are stopped whichever action started the request.
			mListView.stopLoadMore();
			mListView.stopRefresh();
			// A load-more that returns nothing turns off pull-to-load. A refresh turns it on again
			// and clears the list in place before adding page 1.
			if (isLoadMore) {
				if (messages == null || messages.size() == 0) {
					mListView.setPullLoadEnable(false);
				}
			} else {
				mListView.setPullLoadEnable(true);
				list.clear();
			}
			// A null page appends nothing; after a refresh this leaves the list empty.
			if (messages != null) {
				logger.v(messages.toString());
				list.addAll(messages);
			}
			setMiaoPinList(list);
			break;
		default:
			break;
		}
	}

	private void setMiaoPinList(List<UserMessage> list) {
		logger.v("" + list.size());
		// The separator line is hidden when there are no messages to show.
		if (list == null || list.size() <= 0) {
			fengeLineView.setVisibility(View.GONE);
		}
		// The first call creates the adapter over the shared list and registers it as the item
		// click listener. Later calls only notify it of changes.
		if (mAdapter == null) {
			mAdapter = new UserMessageAdapter(list, this);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// From here on, fillHeadViewData may remove an empty header.
		isSuccess = true;
		// If the groups are still loading, the group thread's UI runnable fills the header
		// instead.
		if (!loadingGroups) {
			fillHeadViewData();
		}
	}

	@Override
	public void onFailure(int msg, BaseResult error) {
		// The bar is hidden even if the group load is still running.
		hideProgressBar();
		switch (msg) {
		case MSG_GET_MIAOPIN:
			if (!isLoadMore) {
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				// For example, a failed load of page 2 sets pageNo back to 1, so the next pull
				// asks for page 2 again.
				pageNo--; // 失败的一页下次重新加载
			}
			// The server's message is shown briefly; when there is none, a generic busy notice is
			// shown for longer.
			if (error != null && !TextUtils.isEmpty(error.msg)) {
				Toast.makeText(this, error.msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "服务器或网络有点忙，请稍候再试", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Only the message list is reloaded here, not the groups. onSuccess then clears the list
		// and turns pull-to-load back on.
		pageNo = 1;
		isLoadMore = false;
		loadUserMessageData(pageNo);
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request; onFailure rolls it back.
		pageNo++;
		isLoadMore = true;
		loadUserMessageData(pageNo);
	}

	/**
	 * Cached child views of one item_message_user row, stored as the row's tag.
	 */
	class ViewHolder {
		ImageView messageType;
		ImageView userImage;
		TextView userName;
		TextView messageTypeTV;
		TextView message;
		ImageView isRead;
		View line;
	}

	private class UserMessageAdapter extends BaseListAdapter<UserMessage> {

		public UserMessageAdapter(List<UserMessage> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new holder is built only when convertView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_message_user, null);
				holder.messageType = (ImageView) convertView.findViewById(R.id.iv_message_type_image);
				holder.userImage = (ImageView) convertView.findViewById(R.id.iv_user_image);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.messageTypeTV = (TextView) convertView.findViewById(R.id.tv_message_type);
				holder.message = (TextView) convertView.findViewById(R.id.tv_message_content);
				holder.isRead = (ImageView) convertView.findViewById(R.id.iv_isread);
				holder.line = convertView.findViewById(R.id.user_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserMessage uMessage = mList.get(position);
			// isLike chooses the content: 0 is a reply, 1 is a like, 2 is a system message with
			// its text taken from messageCenter.
			switch (uMessage.isLike) {
			case 0:
				holder.messageType.setImageResource(R.drawable.message);
				holder.messageTypeTV.setText("回复了你");
				holder.message.setText(uMessage.commentContent);
				break;
			case 1:
				holder.messageType.setImageResource(R.drawable.zan);
				holder.messageTypeTV.setText("赞了你");
				// A like on object type "7" shows its text as is; type "9" is wrapped in << >>.
				// Other types set no text here.
				if ("7".equals(uMessage.likeObjectType)) {
					holder.message.setText(uMessage.likeContent);
				} else if ("9".equals(uMessage.likeObjectType)) {
					holder.message.setText("<<" + uMessage.likeContent + ">>");
				}
				break;
			case 2:
				holder.messageType.setImageResource(R.drawable.system_message_icon);
				// A recycled reply or like row must not keep its type text.
				holder.messageTypeTV.setText("");
				MessageCenter messageCenter = uMessage.messageCenter;
				holder.message.setText(messageCenter.msgContent);
				break;
			default:
				break;
			}

			logger.v("read:" + uMessage.read);
			// Only "1" hides the unread dot; any other value, null included, shows it.
			if ("1".equals(uMessage.read)) {
				holder.isRead.setVisibility(View.GONE);
			} else {
				holder.isRead.setVisibility(View.VISIBLE);
			}

			// imageLoader and options are fields inherited by this activity.
			UserMessageActivity.this.imageLoader.displayImage(uMessage.headImgUrl, holder.userImage,
					UserMessageActivity.this.options);
			holder.userName.setText(uMessage.nickName);
			return convertView;
		}

		@Override
		public void onListItemClick(AdapterView<?> parent, View view, final int pos, long id) {
			isRefresh = true;
			// pos counts header rows, so the header count is subtracted to get the list index;
			// taps on the header itself are ignored. With one header, pos 3 maps to item 2.
			int count = mListView.getHeaderViewsCount();
			logger.v("click:" + pos + "HeaderViewsCount:" + count);
			if (pos >= count) {
				UserMessage userMessage = (UserMessage) getItem(pos - count);
				// The message is marked read locally and its dot hidden without a server call.
				// System messages may still send one below.
				userMessage.read = "1";
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				viewHolder.isRead.setVisibility(View.INVISIBLE);
				switch (userMessage.isLike) {
				case 0:
				case 1:
					// A like on object type "9" opens the report detail. Every other reply or like
					// opens the comment list, with messageType 0 or 1.
					if (1 == userMessage.isLike && "9".equals(userMessage.likeObjectType)) {
						Intent intent = new Intent(UserMessageActivity.this, ProbationReportDetailActivity.class);
						intent.putExtra("reportId", userMessage.reportId);
						intent.putExtra("updateStauts", true);
						intent.putExtra("likeId", userMessage.likeId);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						Intent intent = new Intent(UserMessageActivity.this, CommnetListActivity.class);
						intent.putExtra("messageType", userMessage.isLike);
						intent.putExtra("reportId", userMessage.reportId);
						intent.putExtra("likeId", userMessage.likeId);
						intent.putExtra("reportContentType", userMessage.reportContentType);
						intent.putExtra("reportCommentId", userMessage.reportCommentId);
						logger.v("targetUserId:" + userMessage.targetUserId);
						intent.putExtra("targetUserId", userMessage.targetUserId);
						intent.putExtra("updateStauts", true);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}

					break;
				// 系统消息
				case 2:
					// Codes 0 and 10 only mark the message read. Codes 1, 4 and 11 mark it read
					// and open the probation list. Code 12 marks it read and opens the link.
					switch (userMessage.messageCenter.targetType) {
					case MESSAGE_TARGET_ID_DEFAULT:
						// 默认
					case 10:
						updateMessageStauts(userMessage.messageCenter.messageCenterId);
						break;
					case MESSAGE_TARGET_ID_MYPROBATION:
						// 使用成功回复(我的试用)
					case MESSAGE_TARGET_ID_PROBATIONS:
						// 申请试用
					case 11:
						updateMessageStauts(userMessage.messageCenter.messageCenterId);
						Intent intent = new Intent(UserMessageActivity.this, UserProbationsActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case MESSAGE_TARGET_ID_PROBATION_END:// 申请试用通过24小时之内跳转申请试用页面
						updateMessageStauts(userMessage.messageCenter.messageCenterId);
						// If targetParam cannot be parsed, no screen opens, but the read update
						// has already been sent.
						try {
							String param = userMessage.messageCenter.targetParam;
							JSONObject jsonObject = new JSONObject(param);
							Intent apply = new Intent(UserMessageActivity.this, ApplyTryingActivity.class);
							apply.putExtra("probationId", jsonObject.optString("probationId"));
							startActivity(apply);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MESSAGE_TARGET_ID_USER_IDENTITY:// 用户认证审核通知跳转认证页面
						updateMessageStauts(userMessage.messageCenter.messageCenterId);
						Intent user = new Intent(UserMessageActivity.this, IdentityAuthActivity.class);
						startActivity(user);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case MESSAGE_TARGET_ID_REPORT:
						// This case sends no read update itself. It passes messageCenterId and
						// updateSystemMessage to the detail screen, and a parse failure opens
						// nothing.
						try {
							// {"reportId":"id"}
							String param = userMessage.messageCenter.targetParam;
							JSONObject jsonObject = new JSONObject(param);
							String reportId = jsonObject.optString("reportId");
							Intent repoer = new Intent(UserMessageActivity.this, ProbationReportDetailActivity.class);
							repoer.putExtra("reportId", reportId);
							repoer.putExtra("messageCenterId", userMessage.messageCenter.messageCenterId);
							repoer.putExtra("updateSystemMessage", true);
							startActivity(repoer);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case MESSAGE_TARGET_ID_WELCOME:
						// Unlike code 12, no read update is sent here; the id and flag travel to
						// the web screen as extras.
						Intent webintent = new Intent(getApplicationContext(), WebViewActivity.class);
						webintent.putExtra("url", userMessage.messageCenter.link);
						webintent.putExtra("isUpdateMessageStauts", true);
						webintent.putExtra("messageCenterId", userMessage.messageCenter.messageCenterId);
						startActivity(webintent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 12:
						updateMessageStauts(userMessage.messageCenter.messageCenterId);
						Intent webIntent = new Intent(getApplicationContext(), WebViewActivity.class);
						webIntent.putExtra("url", userMessage.messageCenter.link);
						webIntent.putExtra("isUpdateMessageStauts", true);
						webIntent.putExtra("messageCenterId", userMessage.messageCenter.messageCenterId);
						startActivity(webIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent EVENT) {
		// Only the first, non-repeated back press sets the result and finishes, the same way as
		// the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK && EVENT.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("isRefresh", isRefresh);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}

	/**
	 * Asks before leaving group groupId. The positive slot holds the cancel button and the
	 * negative slot holds the exit action.
	 */
	private void displayExit(final String groupId, final int i) {
		logger.v("groupId:" + groupId);
		Builder builder = new Builder(this);
		builder.setDialogTitle("退出讨论组");
		builder.setDialogMessage(null);
		final JinyuanbaoAlertDialog mDialog = builder.create(false);
		builder.setPositiveBut("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		builder.setNegativeBut("退出", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving the group and reloading run off the UI thread. Any exception shows a
				// toast and leaves the header as it was.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMGroupManager.getInstance().exitFromGroup(groupId);// 退出群聊
							// After leaving, the groups are reloaded and the header is refilled
							// the same way as in onResume.
							loadGroupMessage();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									fillHeadViewData();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(UserMessageActivity.this, "退出讨论组失败，请稍候再试", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();

			}
		});
		mDialog.show();
	}
}
