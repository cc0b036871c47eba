// Stand-in for the outside share SDK: only the members the app calls, plus the record of the last
// share, which a test reads.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    /** The platform name and the parameters of the last share. */
    public static String lastPlatform;
    public static Platform.ShareParams lastShared;

    /**
     * Does nothing here, while the real call must run first to start the SDK.
     */
    public static void initSDK(Context context) {
    }

    /** A platform by name, or null for a name this stand-in does not know. */
    public static Platform getPlatform(Context context, String name) {
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        return null;
    }
}
