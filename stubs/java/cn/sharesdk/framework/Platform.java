// Stand-in for the outside share SDK: only the members the app calls. share() hands nothing to a
// network: it records the share (ShareSDK.lastPlatform/lastShared) and reports the outcome to the
// listener at once: done when there is a title or text to share, an error otherwise.
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_SHARE = 9;
    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        ShareSDK.lastPlatform = name;
        ShareSDK.lastShared = params;
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.text)) {
            // The listener is called on the caller's thread before share returns; the real SDK
            // calls it later from a thread of its own, off the main thread.
            listener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
        } else {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public String imageUrl;
        public String site;
        public String siteUrl;
        public String titleUrl;
        public int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
