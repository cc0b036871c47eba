/*
 * Sets up the Easemob chat SDK once per helper instance. onInit first checks that it runs in the
 * app's main process, then initialises EMChat, applies chat options and registers a connection
 * listener. The options send notification clicks to ChatActivity and build the status-bar text for
 * new messages. The sdkInited flag is the only guard against repeating this setup.
 */
package com.evreria.miaopin.chat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * @Description:环信相关
 */
public class ChatHelper {
	/**
	 * Set only after a complete init, so a call from another process leaves it false and the next
	 * call checks the process again.
	 */
	private boolean sdkInited = false;
	private Context context;
	protected EMConnectionListener connectionListener = null;

	protected static final IJYBLog logger = JYBLogFactory.getLogger("ChatHelper");

	public ChatHelper(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * 环信初始化方法
	 */

	public boolean onInit() {
		logger.i("初始化环信start");
		// Returning early also keeps initListener from registering a second connection listener.
		if (sdkInited) {
			return true;
		}
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 只有主进程运行的时候才需要初始化
		if (processAppName == null ||!processAppName.equalsIgnoreCase("com.evreria.miaopin")) {
			return false;
		}
		EMChat.getInstance().init(context);
		// 关闭sdk调试模式
		EMChat.getInstance().setDebugMode(false); 

		// Options and the listener are applied only after EMChat init in the same call, so a false
		// return means none of them were set.
		initHXOptions();
		initListener();
		sdkInited = true;
		logger.i("初始化环信end");
		return true;
	}

	protected void initHXOptions() {
		// 获取到EMChatOptions进行参数相关的设置
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// 不使用环信的好友关系列表
		options.setUseRoster(false);
		// 设置Notification提示和点击事件
		options.setOnNotificationClickListener(getNotificationClickListener());
		options.setNotifyText(getMessageNotifyListener());
	}

	/**
	 * 
	 * 设置环信Notification被点击的监听
	 */
	protected OnNotificationClickListener getNotificationClickListener() {
		return new OnNotificationClickListener() {
			@Override
			public Intent onNotificationClick(EMMessage message) {
				// A single chat passes the sender as "userId". Every other chat type is treated as
				// a group and passes the recipient, the group id, as "groupId".
				Intent intent = new Intent(context, ChatActivity.class);
				EMMessage.ChatType chatType = message.getChatType();
				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
					intent.putExtra("userId", message.getFrom());
					intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
				} else { // 群聊信息
					// message.getTo()为群聊id
					intent.putExtra("groupId", message.getTo());
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				}

				return intent;
			}
		};
	}

	/**
	 * 
	 * 设置环信Notification更新
	 */

	protected OnMessageNotifyListener getMessageNotifyListener() {
		return new OnMessageNotifyListener() {
			@Override
			public String onNewMessageNotify(EMMessage message) {
				// 设置状态栏的消息提示，文本消息中的表情替换为[表情]
				String ticker = CommonUtils.getMessageDigest(message, context);
				if (message.getType() == EMMessage.Type.TXT) {
					// Replaces any bracketed token of two or three characters, so "hi [ab]"
					// becomes "hi [表情]".
					ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
				}
				// The notification text takes the form "sender: digest".
				return message.getFrom() + ": " + ticker;
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				// No custom text is supplied here. The icon and title overrides below likewise
				// return 0 and null.
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return 0;
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return null;
			}
		};
	}

	private void initListener() {
		// Kept in a field so the registered listener instance stays reachable from the helper.
		connectionListener = new EMConnectionListener(){
			@Override
			public void onDisconnected(int error) {
				// Two specific codes each get their own log line and any other code gets a default
				// line. No reconnect or logout happens here.
				if (error == -1023) {
					logger.i("helper--用户被删除");
				} else if (error == -1014) {
					logger.i("helper--其他设备登陆错误");
				} else {
					logger.i("helper--默认不处理错误");
				}
			}

			@Override
			public void onConnected() {
				logger.i("helper--初始化，保持连接");
			}

		};
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/**
	 * 
	 * 根据进程id得到进程名
	 */

	private String getAppName(int pID) {
		String processName = null;
		// Scans the running processes in order for the entry whose pid matches and returns its
		// name, or null when none matches.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					processName = info.processName;
					break;
				}
			} catch (Exception e) {
				continue;
			}
		}
		return processName;
	}
}
