// Stand-in for the outside chat SDK: only the members the app calls. All chat data lives in
// memory for the life of the process; init starts it afresh.
package com.easemob.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class EMChat {
    private static final EMChat instance = new EMChat();
    Context context;
    /** Activities of the app now started; read by EasyUtils.isAppRunningForeground. */
    public int startedActivities;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        startedActivities = 0;
        EMChatManager.getInstance().reset();
        EMGroupManager.getInstance().reset();
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityStarted(Activity a) { startedActivities++; }
                public void onActivityStopped(Activity a) { startedActivities--; }
                public void onActivityCreated(Activity a, Bundle b) {}
                public void onActivityResumed(Activity a) {}
                public void onActivityPaused(Activity a) {}
                public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                public void onActivityDestroyed(Activity a) {}
            });
        }
    }

    public void setDebugMode(boolean debug) {
    }

    /**
     * Ignored: nothing signs in at startup here, unlike the real flag, which logs the saved user
     * back in.
     */
    public void setAutoLogin(boolean autoLogin) {
    }

    public void setAppInited() {
    }
}
