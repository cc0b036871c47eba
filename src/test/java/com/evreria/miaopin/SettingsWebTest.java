/*
 * Robolectric tests drive the in-app browser, the settings, about and video screens, and the
 * update download against StubServer, which setUp reseeds before every test so that one test's
 * server edits never reach another. Robolectric's WebView loads nothing, so page loads, link taps
 * and downloads are fired by hand through the callbacks stored on its shadow. Asynchronous results
 * such as server writes, files, toasts and started intents are polled with TestSupport.waitFor,
 * which idles the main looper between tries. Several helpers consume the application's queue of
 * started activities, so the order in which a test checks intents matters.
 */
package com.evreria.miaopin;

import static com.evreria.miaopin.TestSupport.shownAlert;
import static com.evreria.miaopin.TestSupport.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.activity.NewProcessDialog;
import com.evreria.miaopin.server.StubServer;
import com.evreria.miaopin.shakeactivity.AboutUsActivity;
import com.evreria.miaopin.shakeactivity.ProductDetailsActivity;
import com.evreria.miaopin.shakeactivity.QAActivity;
import com.evreria.miaopin.shakeactivity.SettingActivity;
import com.evreria.miaopin.shakeactivity.VideoPlayerActivity;
import com.evreria.miaopin.shakeactivity.WebViewActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.HostUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** In-app browser, web login capture, settings and about, update download, video. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWebTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() runs create, start and resume, so the activity has already handed its URL to the
	 * WebView when this returns and tests can read getLastLoadedUrl at once.
	 */
	private static WebViewActivity openWeb(Intent intent) {
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webviewshow);
	}

	/** The page load the real WebView would report for its last URL, with the page's title. */
	private static void loadPage(WebView w, String pageTitle) {
		// The URL passed on is the one the activity last loaded, so URL-based handlers see their
		// own page, and the title arrives between start and finish as it does in a real load.
		String url = shadowOf(w).getLastLoadedUrl();
		shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, pageTitle);
		shadowOf(w).getWebViewClient().onPageFinished(w, url);
	}

	/** The next started activity with the given action, skipping others. */
	private static Intent started(String action) {
		// Intents with other actions are taken off the queue and dropped, not put back, so a later
		// call can never find them; null means the queue ran out.
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	private static Intent waitForStarted(String action) {
		// A one-element array lets the lambda hand out the intent it found, since captured locals
		// must be effectively final; each poll consumes queued intents, so any non-matching ones
		// are lost.
		Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> (found[0] = started(action)) != null);
		return found[0];
	}

	@Test
	public void browserShowsTheCallersTitleOrThePagesAndSendsLinksOut() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.changjianqa).performClick();
		// The intent that SettingActivity started is replayed into a new WebViewActivity, so the
		// extras the settings screen set reach the browser.
		WebViewActivity a = openWeb(shadowOf(setting).getNextStartedActivity());
		assertEquals("http://mp.shop.example/h5/qa", shadowOf(web(a)).getLastLoadedUrl());
		loadPage(web(a), "FAQ");
		// The heading keeps the caller's text even after the page reports its own title, "FAQ".
		assertEquals("常见问题", text(a, R.id.huodongtitle));

		WebViewActivity untitled = openWeb(new Intent().putExtra("url", "www.shop-api.example/h5/activity?id=1"));
		WebView w = web(untitled);
		assertEquals("http://www.shop-api.example/h5/activity?id=1", shadowOf(w).getLastLoadedUrl());
		loadPage(w, "春季试吃节");
		assertEquals("春季试吃节", text(untitled, R.id.huodongtitle));

		// True means the activity took over the tel: link itself, and the ACTION_VIEW intent it
		// started carries the same URI.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:010-55501234"));
		assertEquals("tel:010-55501234", started(Intent.ACTION_VIEW).getDataString());

		// the app's refresh broadcast reloads the page as the income page
		AppUtil.getLocalBroadcastManager().sendBroadcast(new Intent("action.webview.refresh"));
		// LocalBroadcastManager delivers through the main looper, so idling lets the refresh
		// receiver run before the URL is checked; only the HOST prefix and path are compared.
		TestSupport.idle();
		assertTrue(shadowOf(w).getLastLoadedUrl().startsWith(HostUtil.HOST + "AppIncomeview/index/eData/"));

		// an APK link is downloaded to the sdcard and handed to the installer
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1000 blocks of 1000 bytes, total, free and available, for the sdcard, so a
		// free-space check before the download passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// downloads older than 7 days are cleared from that folder after it
		File folder = new File(FileUtils.getSdcardRoot(), "miaopin/apk");
		folder.mkdirs();
		// Files are named android_<millis>.apk; one is backdated 8 days (8 × 86 400 000 ms) and
		// one 1 day, which brackets the 7-day cutoff, so only the first may be deleted.
		long day = 24 * 60 * 60 * 1000L;
		File expired = new File(folder, "android_" + (System.currentTimeMillis() - 8 * day) + ".apk");
		File recent = new File(folder, "android_" + (System.currentTimeMillis() - day) + ".apk");
		assertTrue(expired.createNewFile() && recent.createNewFile());
		// Empty user agent, empty content disposition and length 0; only the URL and the package
		// mime type carry information.
		shadowOf(w).getDownloadListener().onDownloadStart("http://www.shop-api.example/apk/miaopin-1.1.0.apk", "", "", "application/vnd.android.package-archive", 0);
		Intent install = waitForStarted(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getName().startsWith("android_"));
		// The file is complete, 65 536 bytes, by the time the installer intent is seen.
		assertEquals(64 * 1024, apk.length());
		// The cleanup happens after the install intent, so it is awaited on its own rather than
		// checked right away.
		TestSupport.waitFor(() -> !expired.exists());
		assertTrue(recent.exists());

		// a mail link on a device without a mail app leaves the page as it is
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "mailto:service@shop-api.example"));
		assertFalse(untitled.isFinishing());
	}

	@Test
	public void openingAMessageLinkMarksTheMessageRead() {
		// The two extras ask the browser to report message 4 as read once it opens.
		openWeb(new Intent().putExtra("url", "http://www.shop-api.example/h5/activity?id=2")
				.putExtra("isUpdateMessageStauts", true).putExtra("messageCenterId", 4));
		// Reads StubServer's data under its class lock until message 4's unread counter drops to
		// 0; if the entry were missing the loop would keep polling until the 15 s timeout.
		TestSupport.waitFor(() -> {
			synchronized (StubServer.class) {
				for (com.google.gson.JsonElement m : StubServer.data().getAsJsonArray("messages")) {
					JsonObject c = m.getAsJsonObject().getAsJsonObject("messageCenter");
					if (c != null && c.get("messageCenterId").getAsInt() == 4) {
						return c.get("unread").getAsInt() == 0;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Sets a maimai cookie holding the URL-encoded JSON {"customer":{"id":…}} on the cart URL
	 * before opening it, then completes a page load so the activity can read the cookie.
	 * CookieManager is process-wide, so a later call with another id overwrites the value for the
	 * same URL.
	 */
	private static WebViewActivity cartPageWithCustomer(String customerId) throws Exception {
		String url = "http://www.shop.example/index.php/shopwebview/ajaxShowCart";
		CookieManager.getInstance().setCookie(url,
				"maimai=" + URLEncoder.encode("{\"customer\":{\"id\":\"" + customerId + "\"}}", "UTF-8"));
		WebViewActivity a = openWeb(new Intent().putExtra("url", url));
		loadPage(web(a), "购物车");
		return a;
	}

	@Test
	public void aCartPageLogsInTheShopCustomer() throws Exception {
		cartPageWithCustomer("10001");
		// userid is written asynchronously, so it is polled rather than read right after the page
		// load.
		TestSupport.waitFor(() -> "10001".equals(FileUtils.getString("userid", null)));
		assertEquals("小妙", FileUtils.getString("user_nick", null));
		assertEquals("小妙", FileUtils.getString("username", null)); // sent as nickName when applying
		// hx_success is set separately from userid and gets its own wait; hx_id then matches the
		// customer id.
		TestSupport.waitFor(() -> FileUtils.getBoolean("hx_success", false));
		assertEquals("10001", FileUtils.getString("hx_id", null));

		// a customer unknown to the app is kept as a web user who must fill in a profile
		cartPageWithCustomer("88888");
		// For an id the server does not know, userid ends up empty, not null, and the id goes to
		// userid_form_h5 together with the profile flag.
		TestSupport.waitFor(() -> FileUtils.getBoolean("need_enter_edituserinfo", false));
		assertEquals("88888", FileUtils.getString("userid_form_h5", null));
		assertEquals("", FileUtils.getString("userid", null));

		// the product page captures the web login the same way
		String cart = "http://www.shop.example/index.php/shopwebview/HtmlCartToOrder";
		// The cookie is set on the product activity's own URL, because that is the URL whose page
		// finish is replayed.
		CookieManager.getInstance().setCookie(cart,
				"maimai=" + URLEncoder.encode("{\"customer\":{\"id\":\"10003\"}}", "UTF-8"));
		ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class,
				new Intent().putExtra("url", cart).putExtra("productId", 4001).putExtra("shopwebId", 501)).setup().get();
		// Only onPageFinished is replayed here, and that alone is enough for the login to be
		// captured.
		shadowOf(web(product)).getWebViewClient().onPageFinished(web(product), cart);
		TestSupport.waitFor(() -> "10003".equals(FileUtils.getString("userid", null)));
		assertEquals("甜甜", FileUtils.getString("username", null));
	}

	@Test
	public void settingsOpenTheirScreensAndLogOut() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.feedback).performClick();
		assertEquals(QAActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.aboutus).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Both login states are seeded so the logout can be shown to clear each of them.
		FileUtils.saveString("userid", "10001");
		FileUtils.saveString("userid_form_h5", "10001");
		FileUtils.saveBoolean("need_enter_edituserinfo", true);
		// A one-element array lets the anonymous receiver record the broadcast for the assertion
		// below.
		boolean[] loggedOut = new boolean[1];
		IntentFilter filter = new IntentFilter("action.user.logout");
		// An intent's categories must all appear in the filter, so adding CATEGORY_DEFAULT lets
		// this receiver match the logout intent whether or not it carries that category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		AppUtil.getLocalBroadcastManager().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loggedOut[0] = true;
			}
		}, filter);
		a.findViewById(R.id.logout).performClick();
		// Delivers the local logout broadcast, which is queued on the main looper.
		TestSupport.idle();
		assertTrue(loggedOut[0]);
		assertNull(FileUtils.getString("userid", null));
		assertNull(FileUtils.getString("userid_form_h5", null));
		// The read defaults to true, so false proves a false value was actually written, not
		// merely that the key is absent.
		assertFalse(FileUtils.getBoolean("need_enter_edituserinfo", true));
		assertEquals("退出账号成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/**
	 * The check sends a request, and the dialog appears only when the answer arrives, hence the
	 * wait; dismissed dialogs are skipped because shownAlert requires isShowing.
	 */
	private static NewAppAlertDialog checkForUpdate(AboutUsActivity a) {
		a.findViewById(R.id.new_version_jiance_layout).performClick();
		TestSupport.waitFor(() -> shownAlert() != null);
		return shownAlert();
	}

	@Test
	public void aboutChecksForAnOptionalOrForcedUpdateOrNone() {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("版本 V1.0", text(a, R.id.text_version));
		NewAppAlertDialog optional = checkForUpdate(a);
		assertEquals("发现新版本 1.1.0", text(optional, R.id.title));
		assertEquals(View.VISIBLE, optional.findViewById(R.id.cancelbut).getVisibility());
		assertTrue(shadowOf(optional).isCancelable());
		optional.findViewById(R.id.cancelbut).performClick();
		assertFalse(optional.isShowing());

		// Edits StubServer's version entry under its class lock, so the next check sees
		// forceUpgrade "1" and the dialog hides cancel and refuses to be cancelled.
		synchronized (StubServer.class) {
			StubServer.data().getAsJsonObject("version").addProperty("forceUpgrade", "1");
		}
		NewAppAlertDialog forced = checkForUpdate(a);
		assertEquals(View.GONE, forced.findViewById(R.id.cancelbut).getVisibility());
		assertFalse(shadowOf(forced).isCancelable());
		// Dismissing it keeps shownAlert from returning this dialog during the next check.
		forced.dismiss();

		// With no newer version the check ends in a toast, which is polled because the answer is
		// asynchronous.
		StubServer.setNewVersion(false);
		a.findViewById(R.id.new_version_jiance_layout).performClick();
		TestSupport.waitFor(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutCallsSupportAfterConfirming() {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		a.findViewById(R.id.kefu_layout).performClick();
		// Unlike the update check, the support dialog is showing straight after the click, so it
		// is read without waiting.
		NewAppAlertDialog d = shownAlert();
		assertEquals("欢迎联系妙品客服", text(d, R.id.title));
		d.findViewById(R.id.okbut).performClick();
		assertEquals("tel:010-55501234", started(Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void upgradingDownloadsTheApkIntoTheInstaller() {
		// Free space is registered for the internal files directory, where this download goes,
		// unlike the sdcard folder the browser download uses.
		ShadowStatFs.registerStats(app().getFilesDir(), 1000, 1000, 1000);
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		checkForUpdate(a).findViewById(R.id.okbut).performClick();
		Intent install = waitForStarted(Intent.ACTION_VIEW);
		// The APK is saved under a fixed name in the files directory, and the installer intent
		// must point at exactly that path.
		File apk = new File(app().getFilesDir(), "LightInTheBox.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(64 * 1024, apk.length());

		// the download notification's broadcast opens the installer from outside any task
		app().sendBroadcast(new Intent("com.bixude.todayonsale.downloadpak.intall").putExtra("filename", "LightInTheBox.apk"));
		// Robolectric delivers the global broadcast to registered receivers on the main looper, so
		// idling runs the receiver before the queue is read.
		TestSupport.idle();
		install = started(Intent.ACTION_VIEW);
		assertNotNull(install);
		assertEquals(apk.getPath(), install.getData().getPath());
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
		// context such as a broadcast receiver.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void videoPlayerPreparesItsVideo() {
		VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
		VideoView v = (VideoView) a.findViewById(R.id.videowiew);
		// Built without an intent, so the asserted URI is the one the activity uses when it is
		// given none.
		assertEquals("http://203.0.113.10/Better/resource/20150416_142142.mp4", shadowOf(v).getVideoURIString());
		// The latest dialog is the progress dialog shown while the video prepares; Robolectric
		// never prepares media, so onPrepared is fired by hand with a null player, and that must
		// hide it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof NewProcessDialog && progress.isShowing());
		shadowOf(v).getOnPreparedListener().onPrepared(null);
		assertFalse(progress.isShowing());
	}
}
