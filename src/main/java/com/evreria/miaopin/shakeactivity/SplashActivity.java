/*
 * Routes each launch to the guide or the main screen from two stored values, then finishes at once
 * so Back never returns to it.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Intent;
import android.os.Bundle;

import com.evreria.miaopin.activity.BaseActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;

/**
 * Launcher: opens the guide on a first run or after an update to a newer version code (the keys
 * GuideActivity writes when it is left), otherwise the main screen, then closes.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        // For example, with show_new_guid set and last_version 3 on an install whose version code
        // is 4, the guide opens. A missing last_version reads as 0, which also opens the guide.
        if (!FileUtils.getBoolean("show_new_guid", false)
                || FileUtils.getInt("last_version", 0) < AppUtil.getAppVersionCode(this)) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
