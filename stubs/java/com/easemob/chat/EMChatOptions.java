// Stand-in for the outside chat SDK: only the members the app calls.
package com.easemob.chat;

public class EMChatOptions {
    OnNotificationClickListener clickListener;
    OnMessageNotifyListener notifyListener;

    /**
     * Ignored; this stub keeps no roster.
     */
    public void setUseRoster(boolean useRoster) {
    }

    public void setOnNotificationClickListener(OnNotificationClickListener listener) {
        clickListener = listener;
    }

    public void setNotifyText(OnMessageNotifyListener listener) {
        notifyListener = listener;
    }
}
