// Stand-in for the outside push SDK: only the members the app calls. initialize() hands the app a
// client id the way its manifest registers the receiver: a broadcast with the action
// "com.igexin.sdk.action." + the PUSH_APPID meta-data, to the app's own package, carrying the
// extras action=10002 and clientid. Feedback and tags are accepted.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    /**
     * A random id made once per JVM, not one the push service assigns.
     */
    private static final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (metaData == null || metaData.getString("PUSH_APPID") == null) {
            return;
        }
        Intent intent = new Intent("com.igexin.sdk.action." + metaData.getString("PUSH_APPID"));
        intent.setPackage(context.getPackageName());
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", clientId);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    /**
     * Always true; unlike the real SDK, nothing is reported.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }

    /**
     * Returns 0, the success code, and keeps no tags.
     */
    public int setTag(Context context, Tag[] tags) {
        return 0;
    }
}
