/*
 * Checks push notices and sharing. push sends a broadcast shaped like the push SDK's to the app's
 * own package, and the app posts a notification that tap then opens. Notifications are read from
 * the shadow NotificationManager. tap cancels them all, so the next push is again at index 0.
 * Share results are read from ShareSDK.lastShared and lastPlatform, and the notice each share
 * posts is checked in the same notification list.
 */
package com.evreria.miaopin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evreria.miaopin.server.StubServer;
import com.evreria.miaopin.shakeactivity.ApplyTryingActivity;
import com.evreria.miaopin.shakeactivity.GuideActivity;
import com.evreria.miaopin.shakeactivity.MainActivity;
import com.evreria.miaopin.shakeactivity.ProbationReportDetailActivity;
import com.evreria.miaopin.util.FileUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** Push notices through the real receiver, and sharing through ShareUtil and the share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushShareTest {

	private static List<Notification> notifications() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Returns null when the extra is absent, so a missing title or text fails the equality check
	 * instead of throwing.
	 */
	private static String text(Notification n, String key) {
		CharSequence s = n.extras.getCharSequence(key);
		return s == null ? null : s.toString();
	}

	/** A push message as the push SDK hands it to the app's receiver. */
	private static void push(String payload) {
		Application app = RuntimeEnvironment.getApplication();
		Bundle extras = new Bundle();
		extras.putInt("action", 10001);
		extras.putByteArray("payload", payload.getBytes());
		extras.putString("taskid", "t1");
		extras.putString("messageid", "m1");
		// The payload bytes carry the JSON the receiver parses, and setPackage keeps the broadcast
		// to this app. Idling afterwards runs the receiver, so its notification exists when push
		// returns.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.app01").setPackage(app.getPackageName()).putExtras(extras));
		TestSupport.idle();
	}

	/** The screen the only new notice opens when tapped. */
	private static Intent tap() throws Exception {
		List<Notification> all = notifications();
		// Exactly one notice must be up. Sending its content intent records the started activity,
		// and cancelAll clears the list for the next case.
		assertEquals(1, all.size());
		all.get(0).contentIntent.send();
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startBindsThePushClientIdToTheUser() {
		TestSupport.server();
		FileUtils.saveString("userid", "10001");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Both the saved bind_client_id and the server's clientId for 10001 must appear before the
		// two are compared.
		TestSupport.waitFor(() -> FileUtils.getString("bind_client_id", null) != null && clientIdOf("10001") != null);
		assertEquals(FileUtils.getString("bind_client_id", null), clientIdOf("10001"));
	}

	private static String clientIdOf(String userId) {
		// Read under the StubServer.class lock that the tests take when touching server data; null
		// when the user has no clientId yet.
		synchronized (StubServer.class) {
			JsonObject u = TestSupport.user(userId);
			return u.has("clientId") ? u.get("clientId").getAsString() : null;
		}
	}

	@Test
	public void eachOpentypeOpensItsScreenAndABadPayloadPostsNothing() throws Exception {
		// Each case holds an opentype, a JSON fragment appended after msg, and the simple name of
		// the screen expected in the shakeactivity package. Types 2, 5 and 12 appear both with and
		// without customcontent, and each still opens its screen.
		String[][] cases = {
				{"0", "", "MainActivity"}, {"1", "", "UserProbationsActivity"}, {"3", "", "UserMessageActivity"},
				{"4", "", "UserProbationsActivity"}, {"9", "", "UserMessageActivity"}, {"11", "", "UserProbationsActivity"},
				{"10", "", "MainActivity"}, {"2", ",\"customcontent\":{\"probationId\":\"2001\"}", "ApplyTryingActivity"},
				{"12", ",\"customcontent\":{\"link\":\"http://mp.shop.example/h5/a\"}", "WebViewActivity"},
				{"5", ",\"customcontent\":{\"reportId\":\"3001\"}", "ProbationReportDetailActivity"},
				{"2", "", "ApplyTryingActivity"}, {"5", "", "ProbationReportDetailActivity"}, {"12", "", "WebViewActivity"}};
		for (String[] c : cases) {
			push("{\"opentype\":" + c[0] + ",\"msg\":\"你的报告已通过审核\"" + c[1] + "}");
			Notification n = notifications().get(0);
			assertEquals("妙品", text(n, Notification.EXTRA_TITLE));
			assertEquals("你的报告已通过审核", text(n, Notification.EXTRA_TEXT));
			// The message names the opentype and the fragment, so a failing case can be told
			// apart.
			assertEquals("opentype " + c[0] + c[1], "com.evreria.miaopin.shakeactivity." + c[2],
					tap().getComponent().getClassName());
		}

		// Two notices for the same screen keep their own targets.
		push("{\"opentype\":2,\"msg\":\"a\",\"customcontent\":{\"probationId\":\"2001\"}}");
		Notification first = notifications().get(0);
		push("{\"opentype\":2,\"msg\":\"b\",\"customcontent\":{\"probationId\":\"2002\"}}");
		// The first notice is sent after the second was posted, and it still carries probationId
		// 2001.
		first.contentIntent.send();
		assertEquals("2001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("probationId"));
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

		// A payload that is not JSON posts no notification.
		push("not json");
		assertEquals(0, notifications().size());
	}

	@Test
	public void trialShareCarriesItsContentAndShowsTheOutcome() {
		TestSupport.server();
		ApplyTryingActivity trial = Robolectric.buildActivity(ApplyTryingActivity.class,
				new Intent().putExtra("probationId", "2001")).setup().get();
		TextView title = trial.findViewById(R.id.productTitle);
		// The title filling in shows that the trial has loaded, so the share has content to send.
		TestSupport.waitFor(() -> title.length() > 0);
		trial.findViewById(R.id.report_detail_share).performClick();

		Platform.ShareParams shared = ShareSDK.lastShared;
		assertEquals("云南野生菌礼盒", shared.title);
		// The shared text is the description, a newline, then the probation page address, which is
		// also the url.
		assertEquals("云南野生菌礼盒，产地直发，新鲜美味。\nhttp://www.shop-api.example/h5/probation/2001", shared.text);
		assertEquals("http://www.shop-api.example/h5/probation/2001", shared.url);
		assertEquals("http://www.shop-api.example/img/trial_mushroom.png", shared.imageUrl);
		Notification n = notifications().get(0);
		assertEquals("妙品", text(n, Notification.EXTRA_TITLE));
		assertEquals("分享成功", text(n, Notification.EXTRA_TEXT));
	}

	@Test
	public void guideSharesToMomentsAndItsNoticeStaysTwoSeconds() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((ViewPager) guide.findViewById(R.id.colum_contains)).setCurrentItem(2);
		// Moving to page 2 and idling lets the pager settle before the checkbox and enter button
		// are used.
		TestSupport.idle();
		((CheckBox) guide.findViewById(R.id.share_friend)).setChecked(true);
		guide.findViewById(R.id.iv_enter).performClick();

		assertEquals("WechatMoments", ShareSDK.lastPlatform);
		Platform.ShareParams shared = ShareSDK.lastShared;
		assertEquals("妙品", shared.text);
		assertEquals("http://mp.sample-host.example/h5/", shared.url);
		assertEquals(4, shared.shareType);
		assertTrue(shared.title.startsWith("妙品是一个免费试用的APP"));
		assertEquals("分享成功", text(notifications().get(0), Notification.EXTRA_TEXT));
		// Advancing the main looper by two seconds removes the share notice.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, notifications().size());
	}
}
