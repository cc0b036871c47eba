/*
 * Builds share requests for several social platforms through ShareSDK, either as an OnekeyShare
 * panel or as a direct share with no panel. The two public showShare variants fill a panel with
 * text, image, title and link fields and attach a callback that rewrites the parameters once a
 * platform is chosen. The per-platform share methods instead fetch one Platform, attach a listener
 * that posts a status notification, fill that platform's ShareParams and call share.
 * shareSinaWeibo goes through the private showShare overload. The notification helper reuses one
 * id, so each new status replaces the last one and is removed after a delay.
 */
package com.evreria.miaopin.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evreria.miaopin.R;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class ShareUtil extends FakeActivity {
	
	private static final String FILE_NAME = "pic_beauty_on_sofa.jpg";
	public static String TEST_IMAGE;

	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	private static final IJYBLog logger = JYBLogFactory
			.getLogger("ShareUtil");

	/**
	 * Opens the share panel. Fields set on oks apply to every platform, and the customize callback
	 * then overrides them for the platform the user picks. Note that ctx is read for its strings
	 * before the later null check.
	 */
	public static void showShare(ImageLoader imageLoader,final Context ctx, boolean silent, String platform,
			View.OnClickListener Edit, String edittitle, final String shareurl, final String content, String imageurl,
			String title, View.OnClickListener preview, String pretitle) {
		OnekeyShare oks = new OnekeyShare();
		oks.setOnEditListener(Edit, edittitle);
		oks.setOnPreviewListener(preview, pretitle);
		oks.setNotification(R.drawable.pushicon, ctx.getString(R.string.app_name));
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {
				// Qzone gets the bare content as its text, so the link appended in the default
				// text is left out there and goes in the URL fields instead.
				if (QZone.NAME.equals(platform.getName())) {
					paramsToShare.setText(content);
					paramsToShare.setSiteUrl(shareurl);
					paramsToShare.setUrl(shareurl);
					paramsToShare.setTitleUrl(shareurl);
					paramsToShare.setSite(content);
					
				} else if (Wechat.NAME.equals(platform.getName())) {
					paramsToShare.setShareType(4);
					paramsToShare.setSiteUrl(shareurl);
					paramsToShare.setUrl(shareurl);
					paramsToShare.setTitleUrl(shareurl);
					
				} else if (WechatMoments.NAME.equals(platform.getName())) {
					paramsToShare.setShareType(4);
					paramsToShare.setSiteUrl(shareurl);
					paramsToShare.setUrl(shareurl);
					paramsToShare.setTitleUrl(shareurl);
					
				}else if (QQ.NAME.equals(platform.getName())) {
					logger.v("share_Url===" + shareurl);
					paramsToShare.setSiteUrl(shareurl);
					paramsToShare.setUrl(shareurl);
					paramsToShare.setTitleUrl(shareurl);
					
				}else if (SinaWeibo.NAME.equals(platform.getName())) {
					// Weibo gets the link inside its text, e.g. content "Hi" and link "L" give
					// "Hi\nL".
					paramsToShare.setText(content + "\n"+ shareurl);
					paramsToShare.setSiteUrl(shareurl);
					paramsToShare.setUrl(shareurl);
					paramsToShare.setTitleUrl(shareurl);
				}
			}
		});
		
		// Default text for any platform the callback leaves alone, such as Wechat, which keeps
		// this combined content-plus-link string.
		oks.setText(content + "\n"+ shareurl);
		// A null or empty image URL falls back to the fixed logo image, so a picture is always set
		// here.
		if (!TextUtils.isEmpty(imageurl)) {
			oks.setImageUrl(imageurl);
		} else {
			oks.setImageUrl("http://img.example/app_logo.png");
		}
		logger.v("title="+title+"==content=="+ content);
		logger.v(" imageurl = "+ imageurl + "=share url  === " + shareurl);
		oks.setTitle(title); // 分享应用时使用，新浪微博和腾讯微博不需要填写
		oks.setUrl(shareurl);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareurl);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareurl);
		oks.setSite("妙品"); // 网站
		oks.setVenueName(ctx.getString(R.string.app_name)); // 分享地址
		oks.setSilent(silent);

		// With a null platform the panel lets the user choose; otherwise the share goes to that
		// named platform.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		if (ctx != null) {
			// Any failure while showing is printed and swallowed, so the caller gets no signal
			// that nothing was shown.
			try {
				oks.show(ctx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same panel setup as showShare, with fewer overrides: only Qzone text and the Wechat share
	 * type are changed per platform, and the image is set only when imageurl is non-null, with no
	 * logo fallback.
	 */
	public static void showShare_EWM(ImageLoader imageLoader,final Context ctx, boolean silent, String platform,
			View.OnClickListener Edit, String edittitle, final String shareurl, final String content, String imageurl,
			String title, View.OnClickListener preview, String pretitle) {
		OnekeyShare oks = new OnekeyShare();
		oks.setOnEditListener(Edit, edittitle);
		oks.setOnPreviewListener(preview, pretitle);
		oks.setNotification(R.drawable.pushicon, ctx.getString(R.string.app_name));
		
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {
				logger.v("share type set==================");
				if (Wechat.NAME.equals(platform.getName())) {
					paramsToShare.setShareType(4);
				} else if (WechatMoments.NAME.equals(platform.getName())) {
					paramsToShare.setShareType(4);
				}
			}
		});
		
		oks.setText(content + "\n"+ shareurl);
		
		// 替换前面设置的回调
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {
				// Qzone again drops the link from the text built just above and keeps only the
				// content.
				if (QZone.NAME.equals(platform.getName())) {
					paramsToShare.setText(content);
				}
				if (Wechat.NAME.equals(platform.getName())) {
					paramsToShare.setShareType(4);
				} else if (WechatMoments.NAME.equals(platform.getName())) {
					paramsToShare.setShareType(4);
				}
			}
		});
		logger.v("sina text=="+ oks.getText().toString());

		logger.v(" imageurl === " + imageurl);
		// Only null is filtered here; an empty string is still passed to the panel.
		if(imageurl != null){
			oks.setImageUrl(imageurl);
		}
		// This local path is only logged and feeds no setter.
		String localpicturePath = "";
		logger.v(" local path ==== "+ localpicturePath);
		oks.setTitle(title); // 分享应用时使用，新浪微博和腾讯微博不需要填写

		logger.v(" share url  === "+ shareurl);
		
		oks.setTitle(title); // 分享应用时使用，新浪微博和腾讯微博不需要填写
		oks.setUrl(shareurl);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareurl);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareurl);
		oks.setSite("妙品"); // 网站
		oks.setVenueName(ctx.getString(R.string.app_name)); // 分享地址
		oks.setSilent(silent);

		if (platform != null) {
			oks.setPlatform(platform);
		}

		if (ctx != null) {
			try {
				oks.show(ctx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shares straight to Wechat Moments without a panel. If the platform lookup returns null, no
	 * listener is attached and the share call is skipped, though the parameters are still built.
	 */
	public static void shareWechatMoments(final Context ctx, String title, String url,
			String content, String imageUrl) {
		Platform plat = ShareSDK.getPlatform(ctx, WechatMoments.NAME);
		if (plat != null) {
			plat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onComplete(Platform plat, int action,
						HashMap<String, Object> res) {
					// Each outcome posts a status notification that removes itself after 2000 ms.
					showNotification(ctx, 2000, "分享成功");
				}

				@Override
				public void onError(Platform palt, int action, Throwable t) {
					t.printStackTrace();
					showNotification(ctx, 2000, "分享失败");
				}

				@Override
				public void onCancel(Platform palt, int action) {
					showNotification(ctx, 2000, "分享已取消");
				}
			});
		}
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		// The arguments cross over: content fills the title field and title fills the text field.
		sp.title = content;
		sp.url = url;
		sp.text = title;
		sp.shareType = 4;
		if (!TextUtils.isEmpty(imageUrl)) {
			 sp.setImageUrl(imageUrl);
		} else {
			String shareImgUrl = "http://img.example/app_logo.png";
			sp.setImageUrl(shareImgUrl);
		}
		if (plat != null) {
			plat.share(sp);
		}
	}

	/**
	 * Direct Wechat share; a missing platform ends the call before any listener or parameters are
	 * set.
	 */
	public static void shareWechat(final Context ctx, String title, String url,
			String content, String imageUrl) {
		Platform plat = ShareSDK.getPlatform(ctx, Wechat.NAME);
		if (plat == null) {
			return;
		}
		logger.v("Platform===" + plat);
		logger.v("share wchat ===" + title + url + content + imageUrl);
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				showNotification(ctx, 2000, "分享成功");
			}

			@Override
			public void onError(Platform palt, int action, Throwable t) {
				t.printStackTrace();
				showNotification(ctx, 2000, "分享失败");
			}

			@Override
			public void onCancel(Platform palt, int action) {
				showNotification(ctx, 2000, "分享已取消");
			}
		});
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = content;
		sp.url = url;
		sp.text = title;
		sp.shareType = 4;
		if (!TextUtils.isEmpty(imageUrl)&&imageUrl.startsWith("http://")) {
			sp.imageUrl = imageUrl;
		} else {
			String shareImgUrl = "http://img.example/app_logo.png";
			sp.imageUrl = shareImgUrl;
		}
		plat.share(sp);
	}

	/**
	 * Weibo goes through the panel overload, preset to Weibo and not silent, so no notification
	 * listener is attached on this path.
	 */
	public static void shareSinaWeibo(Context ctx, String title, String url,
			String content, String imageUrl) {
		showShare(ctx, false, SinaWeibo.NAME, false, title, url, content,
				imageUrl);
	}

	/**
	 * Direct Qzone share; the one link fills both the site URL and the title URL, and the fixed
	 * site name is sent with it.
	 */
	public static void shareQZone(final Context ctx, String title, String url,
			String content, String imageUrl) {
		Platform plat = ShareSDK.getPlatform(ctx, QZone.NAME);
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onCancel(Platform plat, int action) {
				showNotification(ctx, 2000, "分享已取消");

			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				showNotification(ctx, 2000, "分享成功");
			}

			@Override
			public void onError(Platform plat, int action, Throwable t) {
				t.printStackTrace();
				showNotification(ctx, 2000, "分享失败");
			}
		});
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.title = title;
		sp.site = "妙品";
		sp.siteUrl = url;
		sp.titleUrl = url;
		sp.text = content;
		if (!TextUtils.isEmpty(imageUrl)) {
			sp.imageUrl = imageUrl;
		} else {
			String shareImgUrl = "http://img.example/app_logo.png";
			sp.imageUrl = shareImgUrl;
		}
		plat.share(sp);
	}

	/**
	 * Direct QQ share; only the title link carries the URL, with no site fields.
	 */
	public static void shareQQ(final Context ctx, String title, String url,
			String content, String imageUrl) {
		Platform plat = ShareSDK.getPlatform(ctx, QQ.NAME);
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onCancel(Platform plat, int action) {
				showNotification(ctx, 2000, "分享已取消");

			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				showNotification(ctx, 2000, "分享成功");
			}

			@Override
			public void onError(Platform plat, int action, Throwable t) {
				t.printStackTrace();
				showNotification(ctx, 2000, "分享失败");
			}
		});
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.title = title;
		sp.titleUrl = url;
		sp.text = content;
		if (!TextUtils.isEmpty(imageUrl)) {
			sp.imageUrl = imageUrl;
		} else {
			String shareImgUrl = "http://img.example/app_logo.png";
			sp.imageUrl = shareImgUrl;
		}
		plat.share(sp);
	}

	/** 显示提示 */
	private static void showNotification(Context context, long cancelTime,
			String text) {
		try {
			// The application context is used for the service lookup and the PendingIntent, so the
			// notification does not depend on the caller's context.
			Context app = context.getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// One fixed id for every status, so cancelling it first and notifying again replaces
			// any earlier message instead of stacking them.
			final int id = 165191050;
			nm.cancel(id);
			long when = System.currentTimeMillis();
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(),
					0);
			Notification notification = new Notification.Builder(app).setSmallIcon(R.drawable.pushicon)
					.setTicker(text).setWhen(when).setContentTitle("妙品").setContentText(text).setContentIntent(pi).build();
			// Plain assignment replaces any flags the builder set, leaving only auto-cancel, so a
			// tap removes the notice.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);
			/** 自动取消: after cancelTime ms, so the notice can be seen */
			if (cancelTime > 0 && nm != null) {
				// The delayed cancel works by id, so if a newer status was posted within the
				// delay, this timer removes that newer one as well.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						nm.cancel(id);
					}
				}, cancelTime);
			}
		} catch (Exception e) {
			// Any failure, such as a missing service, is printed and ignored; the caller is not
			// told.
			e.printStackTrace();
		}
	}

	/** 一键分享 */
	private static void showShare(Context context, boolean silent,
			String platform, boolean captureView, String title, String url,
			String content, String imageUrl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.pushicon, "妙品");

		// No separate URL or title fields are set on this path, so the link reaches the platform
		// only inside this text.
		oks.setText(content + "\n" + url);
		if (!TextUtils.isEmpty(imageUrl)) {
			oks.setImageUrl(imageUrl);
		} else {
			String shareImgUrl = "http://img.example/app_logo.png";
			oks.setImageUrl(shareImgUrl);
		}

		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// A null context means the panel is never shown; errors while showing are printed and
		// swallowed.
		if (context != null) {
			try {
				oks.show(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
