/*
 * Process-wide application object. On start it stores itself, its context, a main-thread handler
 * and the main thread's id in static fields, then sets up chat, the shared image loader and an
 * install/upgrade record. The static getters hand those values to code that has no context of its
 * own, and they return null or 0 before onCreate has run. The upgrade record is a JSON string
 * holding the previous and current version names; getVersionInfo reads it and updateVersionInfo
 * writes it.
 */
package com.evreria.miaopin.application;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.frontia.FrontiaApplication;
import com.evreria.miaopin.chat.ChatHelper;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONObject;

public class BoxApplication extends FrontiaApplication implements IRequestResultListener {

    public static final int BIND_PUSH_RECEIVER = 5;
    // 程序单例
    private static BoxApplication sInstance = null;
    private static Context sContext;
    private static Handler sMainThreadHandler;
    private static int sMainThreadID;

    private static ChatHelper mHelper;

    @Override
    public void onCreate() {
        // The statics are set before super.onCreate, so anything started during the parent's setup
        // can already reach them.
        sInstance = this;
        sContext = this;
        // Created on the main thread, so this handler posts to the main looper.
        sMainThreadHandler = new Handler();
        // Kept so other code can compare a thread id against the main thread's.
        sMainThreadID = android.os.Process.myTid();
        super.onCreate();
        mHelper = new ChatHelper(this);
        mHelper.onInit();
        initImageLoader(getApplicationContext());
        checkUpgrade();
    }

    public static void initImageLoader(Context context) {
        // The memory cache is a quarter of the maximum heap, for example 64 MB of a 256 MB heap.
        // Only one size per image is kept in memory, disk files are named by the MD5 of the URI,
        // and the most recently queued loads run first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * On first run, the current name is stored as both the old and the new name. When the name has
     * changed, the stored new name moves to old: a stored {old 1.0, new 1.1} with the app at 1.2
     * becomes {old 1.1, new 1.2}. An unchanged name leaves the record as it is.
     */
    public void checkUpgrade() {
        VersionInfo versionInfo = getVersionInfo();
        String newVersionName = AppUtil.getAppVersion(getApplicationContext());
        if (versionInfo == null) {
            // 第一次安装运行
            updateVersionInfo(newVersionName, newVersionName);
        } else {
            if (newVersionName.equals(versionInfo.newVersionName)) {
                // do nothing
                return;
            } else {
                // 升级安装
                updateVersionInfo(versionInfo.newVersionName, newVersionName);
            }
        }
    }

    /**
     * Only receivers registered with the local broadcast manager for this action see the request;
     * nothing here closes activities itself.
     */
    public static void exitApp() {
        final Intent intent = new Intent();
        intent.setAction("com.lqh.lightinthebox.exit_app");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        AppUtil.getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onSuccess(int tag, Object data) {

        // No tag, including BIND_PUSH_RECEIVER, triggers any action on success or on failure.
        switch (tag) {
        case BIND_PUSH_RECEIVER:
            break;
        default:
            break;
        }

    }

    @Override
    public void onFailure(int tag, AbsBusinessRequest.BaseResult result) {

        switch (tag) {
        case BIND_PUSH_RECEIVER:
            break;
        default:
            break;
        }

    }

    /**
     * An empty stored string means a first install and gives null, and a JSON parse failure also
     * gives null. A failure after the object is built returns it with only the fields read so far.
     * For example, a missing newVersionName leaves that field null, which checkUpgrade then treats
     * as an upgrade.
     */
    private VersionInfo getVersionInfo() {
        VersionInfo versionInfo = null;
        try {
            String versionInfoStr = FileUtils.getString("com.lqh.music.installinfo", "");
            if (!TextUtils.isEmpty(versionInfoStr)) {
                JSONObject jsonObj = new JSONObject(versionInfoStr);
                versionInfo = new VersionInfo();
                versionInfo.oldVersionName = jsonObj.getString("oldVersionName");
                versionInfo.newVersionName = jsonObj.getString("newVersionName");
            } else {
                return null;
            }
            return versionInfo;
        } catch (Exception e) {
            return versionInfo;
        }
    }

    /**
     * Write failures are ignored, so the next start reads the earlier record again.
     */
    private void updateVersionInfo(String oldVersionName, String newVersionName) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("oldVersionName", oldVersionName);
            jsonObj.put("newVersionName", newVersionName);
            FileUtils.saveString("com.lqh.music.installinfo", jsonObj.toString());
        } catch (Exception e) {
        }
    }

    /**
     * In-memory form of the stored install record.
     */
    public static class VersionInfo {
        public String oldVersionName;
        public String newVersionName;
    }

    public static BoxApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sContext;
    }

    // Not named getMainThreadHandler: ContextWrapper has an instance method of that name since API 28.
    public static Handler getMainHandler() {
        return sMainThreadHandler;
    }

    public static int getMainThreadID() {
        return sMainThreadID;
    }

}
