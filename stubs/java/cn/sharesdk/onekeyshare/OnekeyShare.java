// Stand-in for the outside share SDK's one-key share: only the members the app calls. It shows no
// platform grid: show() shares through the platform set by setPlatform (or SinaWeibo, the first
// one), lets the customize callback adjust the parameters, and posts the outcome as a notification
// with the icon and title given to setNotification.
package cn.sharesdk.onekeyshare;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class OnekeyShare {
    /** The id of the outcome notification. */
    public static final int NOTIFICATION_ID = 0x5ea4e;
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private int notifyIcon;
    private String notifyTitle;
    private ShareContentCustomizeCallback callback;

    /**
     * Ignored, as is setOnPreviewListener: no page is shown here for either listener to act on.
     */
    public void setOnEditListener(View.OnClickListener listener, String title) {
    }

    public void setOnPreviewListener(View.OnClickListener listener, String title) {
    }

    public void setNotification(int icon, String title) {
        notifyIcon = icon;
        notifyTitle = title;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void setText(String text) {
        params.text = text;
    }

    public String getText() {
        return params.text;
    }

    public void setImageUrl(String imageUrl) {
        params.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        params.title = title;
    }

    public void setUrl(String url) {
        params.url = url;
    }

    public void setSiteUrl(String siteUrl) {
        params.siteUrl = siteUrl;
    }

    public void setTitleUrl(String titleUrl) {
        params.titleUrl = titleUrl;
    }

    public void setSite(String site) {
        params.site = site;
    }

    public void setVenueName(String venueName) {
    }

    /**
     * Ignored: show() never opens an editing page here, while the real flag skips the SDK's editor
     * and shares at once.
     */
    public void setSilent(boolean silent) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(final Context context) {
        Platform plat = ShareSDK.getPlatform(context, platform != null ? platform : SinaWeibo.NAME);
        if (callback != null) {
            callback.onShare(plat, params);
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                notifyOutcome(context, "分享成功");
            }

            public void onError(Platform platform, int action, Throwable t) {
                notifyOutcome(context, "分享失败");
            }

            public void onCancel(Platform platform, int action) {
                notifyOutcome(context, "分享已取消");
            }
        });
        plat.share(params);
    }

    private void notifyOutcome(Context context, String text) {
        Context app = context.getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app).setSmallIcon(notifyIcon)
                .setContentTitle(notifyTitle).setContentText(text).setTicker(text).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent(), 0));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
