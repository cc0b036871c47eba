/*
 * Shows the groups the user has joined and lets them open a group chat or leave a group.
 * loadGroupData runs loadGroupMessage on a worker thread, and loadGroupMessage builds rows from
 * the chat SDK's groups and conversations. Each load posts two UI-thread tasks in order: first the
 * row list is swapped into mGroupMessages, then the adapter is created or notified. The adapter
 * holds mGroupMessages by reference, so that one list is shared state. Opening a chat or leaving a
 * group sets a flag, and both flags go back to the caller in the result intent when the screen is
 * closed.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.chat.ChatActivity;
import com.evreria.miaopin.chat.CommonUtils;
import com.evreria.miaopin.chat.SmileUtils;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.GroupMessage;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已加入的组列表页面
 */
public class MoreGroupActivity extends TranslateAnimationActivity implements
		View.OnClickListener, IOSListView.IOSListViewListener {
	protected static final IJYBLog logger = JYBLogFactory
			.getLogger("MoreGroupActivity");
	private IOSListView mListView;
	private GroupAdapter mAdapter;
	/**
	 * The adapter is built over this same instance, and it is only ever cleared and refilled,
	 * never reassigned, so the adapter always sees the current rows.
	 */
	private List<GroupMessage> mGroupMessages = new ArrayList<GroupMessage>();
	/**
	 * Set once any group chat has been opened from this screen, and returned to the caller as
	 * "isRefreshUserCenter".
	 */
	private boolean isRefreshUserCenter;// 是否刷新用户中心
	/**
	 * Set after a successful exit from a group, and returned to the caller as "isRefreshGroup".
	 */
	private boolean isRefreshGroup; // 是否刷新群组列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_group);
		findViewById(R.id.iv_back_group).setOnClickListener(this);

		// 加入的讨论组列表
		mListView = (IOSListView) findViewById(R.id.lv_group);
		mListView.setIOSListViewListener(this);
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// List position 0 is not a group row, so it is skipped; the group for list
						// position n is adapter item n-1.
						if (position != 0) {
							logger.v("position:" + position);
							GroupMessage groupMessage = (GroupMessage) mAdapter
									.getItem(position - 1);
							displayExit(groupMessage.groupId);
						}
						return true;
					}
				});
		showProgressBar();
		loadGroupData();
	}

	/**
	 * 退出讨论组提示框
	 * 
	 * @param groupId
	 */
	protected void displayExit(final String groupId) {
		logger.v("groupId:" + groupId);
		NewAppAlertDialog.Builder dialogBuilder = new NewAppAlertDialog.Builder(this);
		final NewAppAlertDialog dialog = dialogBuilder.create(true);
		String title = "退出讨论组";
		dialogBuilder.setDialogTitle(title);
		dialogBuilder.setBottomTextColor(this.getResources().getColor(R.color.nine_three_color));
		dialogBuilder.setPositiveBut("退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showProgressBar();
						// exitFromGroup runs on a worker thread, and its result is handed back to
						// the UI thread through runOnUiThread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									EMGroupManager.getInstance().exitFromGroup(
											groupId);
									if (!isRefreshGroup)
										isRefreshGroup = true;
									// loadGroupMessage posts its list swap before the runnable
									// below is posted, so setListViewData sees the list without
									// the group that was just left.
									loadGroupMessage();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											setListViewData();
											hideProgressBar();
										}
									});
								} catch (EaseMobException e) {
									// On failure the list and isRefreshGroup stay unchanged; only
									// the progress bar is hidden and a toast is shown.
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											hideProgressBar();
											Toast.makeText(MoreGroupActivity.this, "退出讨论组失败，请稍候再试", Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						}).start();
					}
				});
		dialogBuilder.setNegativeBut("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/*
	 * 获取已加入的讨论组列表
	 */
	private void loadGroupData() {
		showProgressBar();
		// The first load and pull-to-refresh share this path, so stopRefresh also ends the refresh
		// indicator started by onRefresh.
		new Thread(new Runnable() {
			public void run() {
				loadGroupMessage();
				runOnUiThread(new Runnable() {
					public void run() {
						hideProgressBar();
						mListView.stopRefresh();
						setListViewData();
					}
				});
			}
		}).start();
	}

	// 刷新listview
	private void setListViewData() {
		// The first call creates the adapter and also makes it the item-click listener. Later
		// calls only notify it, because the list it holds was already refilled in place.
		if (mAdapter == null) {
			mAdapter = new GroupAdapter(mGroupMessages, this);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载所有群组信息
	 */
	protected void loadGroupMessage() {
		// If this stored flag is false, nothing is loaded and no swap is posted, so the screen
		// keeps its previous rows (none on the first load).
		boolean successHuanXin = FileUtils.getBoolean("hx_success", false);
		if (successHuanXin) {
			try {
				final List<GroupMessage> list = new ArrayList<GroupMessage>();
				List<EMGroup> allGroups = EMGroupManager.getInstance()
						.getAllGroups();
				for (EMGroup group : allGroups) {
					EMConversation conversation = EMChatManager.getInstance()
							.getConversation(group.getGroupId());
					EMMessage lastMessage = conversation.getLastMessage();

					// The row preview is the last message's digest, run through SmileUtils so it
					// can be shown as spannable text.
					Spannable smiledText = SmileUtils.getSmiledText(this,
							CommonUtils.getMessageDigest(lastMessage, this));
					
					String groupName = group.getGroupName();
					String groupId = group.getGroupId();
					int unreadMsgCount = conversation.getUnreadMsgCount();

					// The unread count is stored as a string, and getView hides the badge only
					// when it is exactly "0".
					GroupMessage groupMessage = new GroupMessage(groupName, "",
							unreadMsgCount+"", groupId, smiledText);
					list.add(groupMessage);
				}
				// 在UI线程换上新列表，先于调用者随后post的刷新
				runOnUiThread(new Runnable() {
					public void run() {
						mGroupMessages.clear();
						mGroupMessages.addAll(list);
					}
				});
			} catch (Exception e) {
				// Any exception drops the whole batch, so the previous rows stay in place; the
				// caller still posts its refresh.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_group:
			Intent intent = new Intent();
			// Carries both refresh flags back to the caller, just as the back-key path in
			// onKeyDown does.
			intent.putExtra("isRefreshGroup", isRefreshGroup);
			intent.putExtra("isRefreshUserCenter", isRefreshUserCenter);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	// 刷新
	@Override
	public void onRefresh() {
		loadGroupData();
	}

	// 加载更多
	@Override
	public void onLoadMore() {
	}

	/**
	 * listview adapter
	 */
	private class GroupAdapter extends BaseListAdapter<GroupMessage> {
		public GroupAdapter(List<GroupMessage> list, Context context) {
			super(list, context);
		}

		@Override
		public void onListItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			logger.v("group click:" + position);
			// Uses the same offset by one as the long-click handler: list position 0 is ignored
			// and position n maps to item n-1.
			if (position != 0) {
				GroupMessage groupMessage = (GroupMessage) getItem(position - 1);
				if (!isRefreshUserCenter)
					isRefreshUserCenter = true;
				Intent intent = new Intent(MoreGroupActivity.this,
						ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId", groupMessage.groupId);
				intent.putExtra("isInGroup", true);

				// Hides the badge on the clicked row only; the stored unread count is unchanged
				// until the next reload rebuilds the rows.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				viewHolder.unreadCount.setVisibility(View.INVISIBLE);
				startActivity(intent);

				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_message_group, null);
				viewHolder.groupImage = (ImageView) convertView
						.findViewById(R.id.iv_group_image);
				viewHolder.groupName = (TextView) convertView
						.findViewById(R.id.tv_group_name);
				viewHolder.lastMessage = (TextView) convertView
						.findViewById(R.id.tv_last_message);
				viewHolder.unreadCount = (TextView) convertView
						.findViewById(R.id.tv_unread_count_group);
				viewHolder.line = convertView.findViewById(R.id.group_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// getView receives adapter positions, which start at 0, so no offset by one is applied
			// here.
			GroupMessage groupMessage = (GroupMessage) getItem(position);

			viewHolder.groupName.setText(groupMessage.groupName);
			viewHolder.lastMessage.setText(groupMessage.smiledText,
					TextView.BufferType.SPANNABLE);
			if ("0".equals(groupMessage.unreadCount)) {
				viewHolder.unreadCount.setVisibility(View.INVISIBLE);
			} else {
				// 复用的行可能已被隐藏
				viewHolder.unreadCount.setVisibility(View.VISIBLE);
				viewHolder.unreadCount.setText(groupMessage.unreadCount);
			}
			// A recycled row gets its own icon back.
			viewHolder.groupImage.setImageResource(position % 2 == 1 ? R.drawable.group2 : R.drawable.sdk_group);
			// Hides the divider only on the final row; for example, with a count of 3 only
			// position 2 has no line.
			if(getCount() - position==1){
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView groupImage;
		TextView groupName;
		TextView lastMessage;
		TextView unreadCount;
		View line;
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first key event of a press, so holding the key does not run finish more
		// than once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("isRefreshGroup", isRefreshGroup);
			intent.putExtra("isRefreshUserCenter", isRefreshUserCenter);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}
}
