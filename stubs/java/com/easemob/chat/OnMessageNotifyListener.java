// Stand-in for the outside chat SDK: only the members the app calls.
package com.easemob.chat;

public interface OnMessageNotifyListener {
    String onNewMessageNotify(EMMessage message);

    String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

    int onSetSmallIcon(EMMessage message);

    String onSetNotificationTitle(EMMessage message);
}
