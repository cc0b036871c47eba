// Stand-in for the outside chat SDK: only the members the app calls.
package com.easemob.util;

import com.easemob.chat.EMChat;

import android.content.Context;

public class EasyUtils {
    /** True while one of the app's activities is started (counted by EMChat since init). */
    public static boolean isAppRunningForeground(Context context) {
        // Decided by EMChat's count of started activities, not by asking the system which app is
        // in front, as the SDK does.
        return EMChat.getInstance().startedActivities > 0;
    }
}
