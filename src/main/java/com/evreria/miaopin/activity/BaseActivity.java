/*
 * Base for the app's screens. It prepares a layout inflater, a notification manager, shared
 * image-loading options and two back listeners, and reports each resume and pause to Umeng
 * analytics. In onCreate every instance registers a local-broadcast receiver for the exit action
 * and unregisters it in onDestroy, so one broadcast finishes every open screen built on this
 * class. finish sends the user to MainActivity when the closing screen is the only activity in a
 * task whose base is not the splash, guide or main screen. showProgressBar and hideProgressBar
 * share one NewProcessDialog made on first use, whose text mHandler can refresh.
 */
package com.evreria.miaopin.activity;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.evreria.miaopin.R;
import com.evreria.miaopin.chat.CommonUtils;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.shakeactivity.GuideActivity;
import com.evreria.miaopin.shakeactivity.MainActivity;
import com.evreria.miaopin.shakeactivity.SplashActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Message code handled by mHandler, which replaces the progress dialog's text with a tip from
     * FileUtils.getTip.
     */
    protected static final int UPDATE_TIP = 0;
    /**
     * A fixed id, so each chat notification reuses the same slot and request code.
     */
    private final int notifiId = 11;
    protected static final IJYBLog logger = JYBLogFactory.getLogger("BaseActivity");
    protected LayoutInflater mInflater = null;
    protected NotificationManager notificationManager;
    protected NewProcessDialog mProgress;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the activity and handles messages on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIP:
                    // Nothing happens when no progress dialog has been made yet.
                    if (BaseActivity.this.mProgress != null) {
                        BaseActivity.this.mProgress.getTextView().setText(FileUtils.getTip(BaseActivity.this.getApplicationContext()));
                    }
                    break;
            }
        }
    };
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * The tip drawable is shown while an image loads, for an empty uri and on failure; loaded
     * images are cached in memory and on disc.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.tip).showImageForEmptyUri(R.drawable.tip).showImageOnFail(R.drawable.tip).cacheInMemory().cacheOnDisc().build();
    protected View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            BaseActivity.this.finish();
            // overridePendingTransition right after finish sets the closing animation, here
            // sliding down.
            BaseActivity.this.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
        }
    };
    protected View.OnClickListener mPushRightBackListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            BaseActivity.this.finish();
            // Same as mBackListener, but the screen pushes out to the right.
            BaseActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    };

    /**
     * Closes this screen when BoxApplication.exitApp() announces the exit.
     */
    private BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override // android.support.v4.app.FragmentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The volume keys adjust media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.mInflater = LayoutInflater.from(this);
        IntentFilter exitFilter = new IntentFilter("com.lqh.lightinthebox.exit_app");
        exitFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered with the app's local broadcast manager, so only broadcasts sent inside the
        // app reach it.
        AppUtil.getLocalBroadcastManager().registerReceiver(mExitReceiver, exitFilter);
    }

    @Override // android.support.v4.app.FragmentActivity, android.app.Activity
    protected void onDestroy() {
        // Unregistered before super.onDestroy so a late exit broadcast cannot reach a destroyed
        // screen and the manager drops its reference to the receiver.
        AppUtil.getLocalBroadcastManager().unregisterReceiver(mExitReceiver);
        super.onDestroy();
    }

    protected void showProgressBar() {
        try {
            // Made once per activity and then reused; the loading text is set only when the dialog
            // is first made.
            if (this.mProgress == null) {
                this.mProgress = new NewProcessDialog(this);
                this.mProgress.setDes("努力加载中……");
            }
            // show can throw BadTokenException when the activity's window is no longer valid; that
            // exception and IllegalStateException are caught and logged.
            this.mProgress.show();
            this.mProgress.getWindow().getAttributes().gravity = Gravity.CENTER;
            Window dialogWindow = this.mProgress.getWindow();
            dialogWindow.getAttributes();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float f = metrics.widthPixels;
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        }
    }

    @Override // android.app.Activity
    public void finish() {
        // The check runs before super.finish so the task still counts this screen as its one
        // activity when deciding.
        if (shouldReturnMainActivity()) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new
            // one, and NEW_TASK lets it start from this context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            logger.d("start from push，back to main activity");
        }
        super.finish();
    }

    private boolean shouldReturnMainActivity() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The host (Robolectric) may list no running task at all; then there is nothing to return to.
        if (am.getRunningTasks(1).isEmpty()) {
            return false;
        }
        ComponentName cn = am.getRunningTasks(1).get(0).baseActivity;
        // Example: a task that a push notification opened straight onto a detail screen has
        // numActivities 1 and that screen as its base, so the method returns true. If the user
        // came in through MainActivity, the base is MainActivity and it returns false.
        int activity_size = am.getRunningTasks(1).get(0).numActivities;
        String activity_name = cn.getClassName();
        logger.v("activity_name:" + activity_name);
        // Names are matched by substring on the full class name, so any class whose name contains
        // one of these simple names also counts.
        if (activity_name.contains(SplashActivity.class.getSimpleName()) || activity_name.contains(GuideActivity.class.getSimpleName()) || activity_name.indexOf(MainActivity.class.getSimpleName()) >= 0 || activity_size != 1) {
            return false;
        }
        return true;
    }

    protected void hideProgressBar() {
        try {
            // Does nothing if showProgressBar was never called.
            if (this.mProgress != null) {
                this.mProgress.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached; it is only logged.
            e.printStackTrace();
        }
    }

    @Override // android.support.v4.app.FragmentActivity, android.app.Activity
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so each visit to the screen is timed.
        MobclickAgent.onResume(this);
    }

    @Override // android.support.v4.app.FragmentActivity, android.app.Activity
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * The list is static and synchronized, so it is shared by every listener and image-loading
         * thread. Each uri fades in only the first time it is shown in the process, because the
         * list is never cleared.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        protected AnimateFirstDisplayListener() {
        }

        @Override // com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener, com.nostra13.universalimageloader.core.assist.ImageLoadingListener
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (!displayedImages.contains(imageUri)) {
                    // The first display of each uri fades in over 500 ms; later displays appear
                    // without the fade.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    protected void notifyNewMessage(EMMessage message) {
        // Only runs while the app is in the foreground; otherwise nothing is posted.
        if (EasyUtils.isAppRunningForeground(this)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);
            String ticker = CommonUtils.getMessageDigest(message, this);
            String st = getResources().getString(R.string.expression);
            if (message.getType() == EMMessage.Type.TXT) {
                // Bracketed tokens of two or three characters in text messages become the
                // expression string; for example "hi [ab]" becomes "hi " followed by that string.
                ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
            }
            builder.setTicker(message.getFrom() + ": " + ticker);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The PendingIntent can be used once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(pendingIntent);
            this.notificationManager.notify(notifiId, builder.build());
            // The notification is posted and then removed right away under the same notifiId.
            this.notificationManager.cancel(notifiId);
        }
    }
}
