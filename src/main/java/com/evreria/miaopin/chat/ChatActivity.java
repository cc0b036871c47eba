/*
 * Loads a chat-SDK conversation into a ListView and keeps it current along three paths, which all
 * end in refresh: onResume, the new-message broadcast, and a successful send. The receiver is
 * registered in onCreate and unregistered in onDestroy. Messages that arrive while the screen is
 * paused therefore still refresh the list and mark it read. The static activityInstance is set
 * only between onResume and onPause, so other code can tell whether this screen is in front. Group
 * membership is read again on each call to isInGroup, including the one finish makes.
 */
package com.evreria.miaopin.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.BaseActivity;
import com.evreria.miaopin.shakeactivity.GroupDataActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation: a group chat (extra chatType 2 with groupId, and isInGroup) or a single chat
 * (chatType 1 with userId, from a notification). Shows its messages, sends text, clears its unread
 * count, and returns "isIngroup" (whether the user is still in the group) to its caller.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of the "chatType" intent extra; any value other than CHATTYPE_GROUP is treated as a
	 * single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/** The screen while it is shown, or null. */
	public static ChatActivity activityInstance;

	private int chatType;
	private String toChatUsername;
	private boolean isInGroup;
	/**
	 * Fetched once in onCreate for toChatUsername; refresh reads and resets it.
	 */
	private EMConversation conversation;
	/**
	 * The list the adapter draws; refresh clears and refills it rather than replacing it, so the
	 * adapter keeps its reference.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter mAdapter;
	private ListView mListView;
	private EditText mInput;

	/**
	 * New messages. MainActivity (higher priority) lets those of this conversation through.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries only the message id, so the message itself is looked up in the
			// chat manager; an unknown id is ignored.
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			if (message == null) {
				return;
			}
			// A group message is keyed by its recipient (the group id) and a single-chat message
			// by its sender, matching how toChatUsername is chosen in onCreate.
			String username = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo()
					: message.getFrom();
			if (toChatUsername.equals(username)) {
				// Stops this ordered broadcast here, so lower-priority receivers never see a
				// message that is already on screen.
				abortBroadcast();
				refresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
		}
		// Defaults to true when the caller passes nothing; isInGroup overwrites it once chat is
		// logged in.
		isInGroup = getIntent().getBooleanExtra("isInGroup", true);
		((TextView) findViewById(R.id.chat_title)).setText(chatType == CHATTYPE_GROUP
				? EMGroupManager.getInstance().getGroup(toChatUsername).getGroupName() : toChatUsername);
		View groupInfo = findViewById(R.id.chat_group_info);
		groupInfo.setVisibility(chatType == CHATTYPE_GROUP ? View.VISIBLE : View.GONE);
		groupInfo.setOnClickListener(this);
		findViewById(R.id.chat_back).setOnClickListener(mPushRightBackListener);
		findViewById(R.id.chat_send).setOnClickListener(this);
		mInput = (EditText) findViewById(R.id.chat_input);
		mListView = (ListView) findViewById(R.id.chat_list);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 2 places this receiver in the ordered new-message broadcast, ahead of every
		// receiver with a lower priority.
		filter.setPriority(2);
		registerReceiver(msgReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityInstance = this;
		refresh();
	}

	@Override
	protected void onPause() {
		activityInstance = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	/** Shows every message of the conversation and marks them read. */
	private void refresh() {
		// Clears the unread count first, so a message shown on screen is never still counted as
		// unread.
		conversation.resetUnreadMsgCount();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		mAdapter.notifyDataSetChanged();
		// Scrolls to the newest message, which is the last entry.
		mListView.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_send:
			// Surrounding spaces are trimmed, so input made only of spaces sends nothing.
			sendText(mInput.getText().toString().trim());
			break;
		case R.id.chat_group_info:
			Intent intent = new Intent(this, GroupDataActivity.class);
			intent.putExtra("groupId", toChatUsername);
			// Passes the freshly checked membership, not the stored field.
			intent.putExtra("isInGroup", isInGroup());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	private void sendText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// A new message is a single chat by default, so only the group case has to set the chat
		// type.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		message.addBody(new TextMessageBody(text));
		// The SDK calls back off the UI thread, which is why both outcomes post their work with
		// runOnUiThread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						// The input is cleared only after the send succeeds, so text that failed
						// to send stays in the box to retry.
						mInput.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * Whether the user is in the group now; the caller's word while chat is not logged in.
	 */
	public boolean isInGroup() {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (chatType == CHATTYPE_GROUP && user != null) {
			// Updates the field as well, so a later call made while chat is logged out returns the
			// last known answer.
			isInGroup = EMGroupManager.getInstance().getGroup(toChatUsername).getMembers().contains(user);
		}
		return isInGroup;
	}

	@Override
	public void finish() {
		// Every way out (back key, back view) answers the caller.
		Intent data = new Intent();
		// The key "isIngroup" differs in case from the "isInGroup" extra this screen reads;
		// callers must read it exactly as spelled here.
		data.putExtra("isIngroup", isInGroup());
		setResult(RESULT_OK, data);
		super.finish();
	}

	/** The group id in a group chat, the other user's id in a single chat. */
	public String getToChatUsername() {
		return toChatUsername;
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a row only when the ListView has none to recycle; a recycled row has
				// every field set again below.
				convertView = mInflater.inflate(R.layout.chat_item, parent, false);
			}
			EMMessage message = messages.get(position);
			// A message is "mine" when its sender is the logged-in chat user; these rows are
			// right-aligned and all others left-aligned.
			boolean mine = message.getFrom() != null
					&& message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.chat_item_from)).setText(message.getFrom());
			((TextView) convertView.findViewById(R.id.chat_item_content)).setText(
					SmileUtils.getSmiledText(ChatActivity.this, CommonUtils.getMessageDigest(message, ChatActivity.this)),
					TextView.BufferType.SPANNABLE);
			return convertView;
		}
	}
}
