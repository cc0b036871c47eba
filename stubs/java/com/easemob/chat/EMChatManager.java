// Stand-in for the outside chat SDK: only the members the app calls. Sign-in is not rebuilt: a
// non-empty user and password are accepted. Conversations live in memory: a group's is shared by
// its members, a one-to-one one belongs to each of the two users; a message sent (sendMessage) is
// stored as unread for its receivers and announced by an ordered broadcast.
package com.easemob.chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.util.EasyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private EMChatOptions options = new EMChatOptions();
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    synchronized void reset() {
        conversations.clear();
        connectionListeners.clear();
        options = new EMChatOptions();
        currentUser = null;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Answers at once, on the caller's thread. */
    public void login(String username, String password, EMCallBack callback) {
        // Unlike here, the real SDK checks both with its server and calls back later from a thread
        // of its own.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(-1005, "invalid user or password");
            return;
        }
        currentUser = username;
        for (EMConnectionListener l : connectionListeners) {
            l.onConnected();
        }
        callback.onSuccess();
    }

    /**
     * The callback runs at once on the caller's thread, where the real logout signs out in the
     * background and calls back afterwards.
     */
    public void logout(EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Null when nobody is logged in. */
    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Does nothing: conversations are kept in memory only, where the real call loads them from the
     * device's storage.
     */
    public void loadAllConversations() {
    }

    /** The group's conversation, or the current user's conversation with that user. */
    public synchronized EMConversation getConversation(String username) {
        // A group id not yet known to EMGroupManager is taken as a user name, so the group must be
        // asked for first.
        return conversation(EMGroupManager.getInstance().has(username) ? username : currentUser + "/" + username);
    }

    private synchronized EMConversation conversation(String key) {
        EMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public EMConversation getConversation(String username, boolean isGroup) {
        return getConversation(username);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg." + packageName();
    }

    public String getAckMessageBroadcastAction() {
        return "easemob.ackmsg." + packageName();
    }

    public String getCmdMessageBroadcastAction() {
        return "easemob.cmdmsg." + packageName();
    }

    /**
     * Sends as the current user, who must be in the group of a group message: the message is
     * stored as unread in the conversation of its group, or in the receiver's conversation with
     * the sender (and, read, in the sender's with the receiver), announced by an ordered
     * broadcast, and, while no screen of the app is started, shown as a notification built by the
     * chat options.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        if (currentUser == null) {
            callback.onError(-1001, "not logged in");
            return;
        }
        if (message.getChatType() == EMMessage.ChatType.GroupChat
                && !EMGroupManager.getInstance().getGroup(message.getTo()).has(currentUser)) {
            callback.onError(-1002, "not in the group");
            return;
        }
        message.setFrom(currentUser);
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            conversation(message.getTo()).addMessage(message, true);
        } else {
            conversation(currentUser + "/" + message.getTo()).addMessage(message, false);
            conversation(message.getTo() + "/" + currentUser).addMessage(message, true);
        }
        callback.onSuccess();
        // The sender's own app gets this broadcast; the real SDK broadcasts a message on the
        // receiver's device when it arrives.
        broadcast(message);
        Context context = EMChat.getInstance().context;
        if (context != null && !EasyUtils.isAppRunningForeground(context)
                && options.notifyListener != null && options.clickListener != null) {
            Intent intent = options.clickListener.onNotificationClick(message);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int id = message.getMsgId().hashCode();
            String ticker = options.notifyListener.onNewMessageNotify(message);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon).setTicker(ticker)
                    .setContentText(ticker).setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        }
    }

    private void broadcast(EMMessage message) {
        Context context = EMChat.getInstance().context;
        if (context == null) {
            return;
        }
        Intent intent;
        if (message.getType() == EMMessage.Type.CMD) {
            intent = new Intent(getCmdMessageBroadcastAction());
            intent.putExtra("message", message);
        } else {
            intent = new Intent(getNewMessageBroadcastAction());
            intent.putExtra("from", message.getFrom());
        }
        intent.putExtra("msgid", message.getMsgId());
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    private String packageName() {
        Context context = EMChat.getInstance().context;
        return context == null ? "" : context.getPackageName();
    }
}
