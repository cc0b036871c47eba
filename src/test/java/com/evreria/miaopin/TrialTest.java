/*
 * Robolectric tests that drive the trial screen (ApplyTryingActivity) and the screens it leads to
 * against StubServer data, which TestSupport.server() installs before each test. They assert what
 * the screens show, which intents they start and what the server data holds afterward. The helpers
 * open a trial through its probationId extra and block until its detail, applicants and story have
 * all arrived. They also find the apply dialog by its title and pick entries from the latest list
 * AlertDialog. Tests change server data inside synchronized(StubServer.class), and loginAs picks
 * the user whose state later assertions read back through user() and find().
 */
package com.evreria.miaopin;

import static com.evreria.miaopin.TestSupport.find;
import static com.evreria.miaopin.TestSupport.loginAs;
import static com.evreria.miaopin.TestSupport.text;
import static com.evreria.miaopin.TestSupport.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.model.ApplyUsers;
import com.evreria.miaopin.server.StubServer;
import com.evreria.miaopin.shakeactivity.ApplyTryingActivity;
import com.evreria.miaopin.shakeactivity.HisProbationsActivity;
import com.evreria.miaopin.shakeactivity.ProbationReportDetailActivity;
import com.evreria.miaopin.shakeactivity.ProbationUserDataActivity;
import com.evreria.miaopin.shakeactivity.ProductStoryActivity;
import com.evreria.miaopin.shakeactivity.UserCenterActivity;
import com.evreria.miaopin.shakeactivity.UserInfoActivity;
import com.evreria.miaopin.shakeactivity.WebViewActivity;
import com.evreria.miaopin.view.RewriteGridView;
import com.evreria.miaopin.view.RewriteListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** A trial's page, like, apply, the applicant data form, story, trial history, applicants. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

	@Before
	public void setUp() {
		// Runs before every test, so every test starts with the server data that the trial ids
		// (2001–2009) and user ids (10001–10005) below refer to.
		TestSupport.server();
	}

	// ---- helpers ----

	/** Opens a trial as its callers do (extra probationId) and waits for detail, applicants and story. */
	private static ApplyTryingActivity openTrial(String probationId) {
		// The Intent names its component, so the activity is built exactly as its callers start
		// it, with the id as a String extra.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ApplyTryingActivity.class)
				.putExtra("probationId", probationId);
		// setup() takes the activity through create, start and resume, so its requests are already
		// in flight when the wait below begins.
		ApplyTryingActivity a = Robolectric.buildActivity(ApplyTryingActivity.class, i).setup().get();
		// All three conditions are needed because the detail, the applicant list and the story
		// come back as separate responses in no fixed order. A test that waited only for the title
		// could read the grid or the story rows before they are filled.
		TestSupport.waitFor(() -> ((RewriteGridView) a.findViewById(R.id.applyusers)).getAdapter() != null
				&& ((LinearLayout) a.findViewById(R.id.product_story_ll)).getChildCount() > 0
				&& ((TextView) a.findViewById(R.id.productTitle)).length() > 0);
		return a;
	}

	/** The latest shown apply dialog whose title is the given one. */
	private static NewAppAlertDialog waitForDialog(String title) {
		// A one-element array lets the lambda store its match, because a captured local must be
		// effectively final.
		NewAppAlertDialog[] found = new NewAppAlertDialog[1];
		TestSupport.waitFor(() -> {
			// Every dialog shown so far is scanned and the last one that is still showing with a
			// matching title wins. A dismissed dialog with the same title is therefore skipped,
			// and the newest match is returned.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof NewAppAlertDialog && d.isShowing() && title.equals(text(d, R.id.title)))
					found[0] = (NewAppAlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The apply button first checks the user's qualification, and the answer decides which dialog
	 * opens. The caller names the title it expects, and the wait lasts until a dialog with that
	 * title shows.
	 */
	private static NewAppAlertDialog applyDialog(ApplyTryingActivity a, String title) {
		a.findViewById(R.id.applytry).performClick();
		return waitForDialog(title);
	}

	private static void pick(String item) {
		// Only the latest AlertDialog is read, so call this right after the click that opens the
		// picker. The item must be one of its entries, matched by exact text.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(d).getItems());
		shadowOf(d).clickOnItem(items.indexOf(item));
	}

	// ---- one test a job ----

	@Test
	public void viewsAnEndedTrial() {
		// Trial 2002 is an ended trial. The counts below come from its record: two gallery images
		// with one dot each, three rule items, four flow steps, three story rows and two
		// applicants.
		ApplyTryingActivity a = openTrial("2002");
		assertEquals("新疆阿克苏苹果", text(a, R.id.productTitle));
		assertEquals("新疆阿克苏苹果，产地直发，新鲜美味。", text(a, R.id.productName));
		assertEquals(": ￥68.0", text(a, R.id.oldprice));
		assertEquals("36", text(a, R.id.report_detail_like));
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.gallery_point)).getChildCount());
		assertEquals(2, ((android.support.v4.view.ViewPager) a.findViewById(R.id.image_gallery)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.ll_ruleitems)).getChildCount());
		assertEquals(4, ((LinearLayout) a.findViewById(R.id.liuchengitems)).getChildCount());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.product_story_ll)).getChildCount());
		assertEquals("(2)", text(a, R.id.applyusers_num_tv));
		// ended: no applying, the rule tab lists the successful users
		Button apply = a.findViewById(R.id.applytry);
		assertEquals("申请结束", apply.getText().toString());
		assertFalse(apply.isEnabled());
		assertEquals("成功试用名单", text(a, R.id.rule));
		RewriteListView success = a.findViewById(R.id.success_probation_userlist);
		TestSupport.waitFor(() -> success.getAdapter() != null);
		assertEquals(2, success.getAdapter().getCount());

		// The detail button opens WebViewActivity with a product page url built from the trial's
		// product id, 4002.
		a.findViewById(R.id.detail).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.shop-api.example/h5/product/4002", web.getStringExtra("url"));

		a.findViewById(R.id.report_detail_share).performClick();
		// Sharing is checked only by waiting for a notification posted under
		// OnekeyShare.NOTIFICATION_ID.
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> shadowOf(nm).getNotification(OnekeyShare.NOTIFICATION_ID) != null);
	}

	@Test
	public void likesAndUnlikesATrial() {
		// User 10001 is not in trial 2001's likedBy list at first, so the first tap likes (12 →
		// 13) and the second unlikes (13 → 12).
		loginAs("10001");
		ApplyTryingActivity a = openTrial("2001");
		ImageView heart = a.findViewById(R.id.zanyixia);
		assertEquals("12", text(a, R.id.report_detail_like));

		heart.performClick();
		TestSupport.waitFor(() -> "13".equals(text(a, R.id.report_detail_like)));
		// The heart is checked by the drawable resource it was created from: zaned after a like,
		// zanyizan after an unlike.
		assertEquals(R.drawable.zaned, shadowOf(heart.getDrawable()).getCreatedFromResId());
		// The server record is checked as well, so the change has to reach the backend and not
		// only the label.
		assertTrue(find("trials", "probationId", "2001").getAsJsonArray("likedBy").toString().contains("10001"));

		heart.performClick();
		TestSupport.waitFor(() -> "12".equals(text(a, R.id.report_detail_like)));
		assertEquals(R.drawable.zanyizan, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertEquals("[]", find("trials", "probationId", "2001").getAsJsonArray("likedBy").toString());
	}

	@Test
	public void appliesForATrial() {
		loginAs("10003");
		// User 10003 may apply to trial 2005. The flow is a confirm dialog, then a success dialog
		// with a single button, and then the apply button locked in the applied state.
		ApplyTryingActivity a = openTrial("2005");
		Button apply = a.findViewById(R.id.applytry);
		assertEquals("申请免费试用", apply.getText().toString());

		NewAppAlertDialog confirm = applyDialog(a, "确认申请");
		assertEquals("取消", text(confirm, R.id.cancelbut));
		confirm.findViewById(R.id.okbut).performClick();

		NewAppAlertDialog done = waitForDialog("申请成功");
		assertEquals("我知道了", text(done, R.id.okbut));
		assertEquals(View.GONE, done.findViewById(R.id.cancelbut).getVisibility());
		assertEquals("已申请，待公布结果", apply.getText().toString());
		assertFalse(apply.isEnabled());
		// The user's integral on the server must read 50 after the application.
		assertEquals(50, user("10003").get("integral").getAsInt());

		// the stand-in keeps the application: a new view of the trial shows it
		ApplyTryingActivity again = openTrial("2005");
		assertEquals("已申请，待公布结果", text(again, R.id.applytry));
		assertFalse(again.findViewById(R.id.applytry).isEnabled());
	}

	@Test
	public void fillsTheApplicantDataForm() {
		// User 10004 already has a saved profile that prefills the form. This class does not call
		// regionsCached, so the form has to fetch the region list before it can name the province
		// and city.
		loginAs("10004");
		ProbationUserDataActivity a = Robolectric.buildActivity(ProbationUserDataActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProbationUserDataActivity.class)).setup().get();
		Button next = a.findViewById(R.id.tryoutuser_data_nextbtn);
		// prefilled from the server; with no cached regions they are fetched first
		TestSupport.waitFor(() -> "成都市".equals(text(a, R.id.tryoutuser_address_city)));
		assertEquals("四川省", text(a, R.id.tryoutuser_address_province));
		assertEquals("1985年", text(a, R.id.tryoutuser_age_et));
		assertEquals("餐饮", text(a, R.id.tryoutuser_occupation_et));
		assertTrue(next.isEnabled());

		// another province drops the old city until one of its own is chosen
		a.findViewById(R.id.tryoutuser_address_province).performClick();
		pick("广东省");
		assertEquals("", text(a, R.id.tryoutuser_address_city));
		assertFalse(next.isEnabled());
		a.findViewById(R.id.tryoutuser_address_city).performClick();
		pick("深圳市");
		a.findViewById(R.id.tryoutuser_age_et).performClick();
		pick("1990");
		assertTrue(next.isEnabled());

		// The first tap moves to the tag step and relabels the button to finish; the tag grid
		// fills after its own request.
		next.performClick();
		assertEquals("完成", next.getText().toString());
		GridView tags = a.findViewById(R.id.tryout_userinfo_daren_gridview);
		TestSupport.waitFor(() -> tags.getAdapter() != null);
		assertEquals(6, tags.getAdapter().getCount());
		// The profile already holds one tag, so these two taps make three. The tap at position 3
		// would be a fourth and only shows a refusal toast.
		tags.performItemClick(null, 1, 1);
		tags.performItemClick(null, 2, 2);
		// a fourth tag is refused
		tags.performItemClick(null, 3, 3);
		assertEquals("最多选择三个个性标签", ShadowToast.getTextOfLatestToast());

		// The second tap submits. The form finishes with RESULT_OK, and the server holds the
		// picked province, city, year and three tag ids.
		next.performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("信息提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject u = user("10004");
		assertEquals(440000, u.get("provinceId").getAsInt());
		assertEquals(440300, u.get("cityId").getAsInt());
		assertEquals(1990, u.get("birthday").getAsInt());
		assertEquals("[\"1\",\"2\",\"3\"]", u.get("characterIds").toString());
	}

	@Test
	public void theApplicantFormWaitsForItsRegionsAndHasNoTagsToFinishWith() throws Exception {
		loginAs("10004");
		// Replacing the tag list with an empty array leaves step two with nothing to choose.
		synchronized (StubServer.class) {
			StubServer.data().add("tags", new JsonArray());
		}
		ProbationUserDataActivity a;
		// Holding the StubServer monitor while the activity starts keeps the server from
		// answering, so all the startup requests are queued before any response is handled.
		synchronized (StubServer.class) { // nothing is answered while the form starts
			a = Robolectric.buildActivity(ProbationUserDataActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ProbationUserDataActivity.class)).setup().get();
		}
		// answer by answer up to the saved profile; the region list it then asks for is not in yet
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		while (!"1985年".equals(text(a, R.id.tryoutuser_age_et))) {
			assertTrue(System.currentTimeMillis() < end);
			if (looper.isIdle()) Thread.sleep(10);
			else looper.runOneTask();
		}
		// With the profile shown but no region list yet, the city picker refuses and asks for a
		// province first.
		a.findViewById(R.id.tryoutuser_address_city).performClick();
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());

		// with the regions in, step one is complete; with no tags, step two can't finish
		Button next = a.findViewById(R.id.tryoutuser_data_nextbtn);
		// Once the regions arrive the saved city appears and step one is complete. Because the tag
		// list is empty, the finish button on step two stays disabled.
		TestSupport.waitFor(() -> "成都市".equals(text(a, R.id.tryoutuser_address_city)) && next.isEnabled());
		next.performClick();
		assertEquals("完成", next.getText().toString());
		assertFalse(next.isEnabled());
	}

	@Test
	public void showsAStoryAndAnotherUsersTrialHistory() {
		// The story screen reads probationId from a bare Intent; trial 2001's story has three
		// rows.
		ProductStoryActivity story = Robolectric.buildActivity(ProductStoryActivity.class,
				new Intent().putExtra("probationId", "2001")).setup().get();
		ListView storyList = story.findViewById(R.id.product_story_imglist);
		TestSupport.waitFor(() -> storyList.getAdapter() != null);
		assertEquals(3, storyList.getAdapter().getCount());

		// hisUserId is passed as a long. Tapping the row at position 1 starts report 3001's
		// detail.
		HisProbationsActivity his = Robolectric.buildActivity(HisProbationsActivity.class,
				new Intent().putExtra("hisUserId", 10001L)).setup().get();
		ListView hisList = his.findViewById(R.id.lv_his_probations);
		TestSupport.waitFor(() -> hisList.getAdapter() != null);
		hisList.performItemClick(null, 1, 1);
		Intent detail = shadowOf(his).getNextStartedActivity();
		assertEquals(ProbationReportDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3001", detail.getStringExtra("reportId"));
	}

	@Test
	public void aStoryRowReusedForAnotherPictureDropsTheOldOne() {
		// Appending a picture-only entry to trial 2001's story gives the list pictures at
		// positions 1 and 3.
		synchronized (StubServer.class) {
			JsonObject picture = new JsonObject();
			picture.addProperty("isText", 0);
			picture.addProperty("productStoryPicture", "http://www.shop-api.example/img/story_mushroom_2.png");
			find("trials", "probationId", "2001").getAsJsonArray("story").add(picture);
		}
		ProductStoryActivity story = Robolectric.buildActivity(ProductStoryActivity.class,
				new Intent().putExtra("probationId", "2001")).setup().get();
		ListView list = story.findViewById(R.id.product_story_imglist);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// getView is called directly, first with a null convertView to inflate a new row, then
		// with that row as convertView to mimic recycling.
		View row = list.getAdapter().getView(1, null, list);
		ImageView picture = row.findViewById(R.id.storyimg);
		TestSupport.waitFor(() -> picture.getBackground() != null);
		// scrolled on, the row is reused for the second picture: the first is gone while it loads
		list.getAdapter().getView(3, row, list);
		// The reused row must drop the earlier picture as soon as it is rebound, before the new
		// image has loaded.
		assertNull(picture.getBackground());
		TestSupport.waitFor(() -> picture.getBackground() != null);
	}

	@Test
	public void aTappedSuccessfulUserOpensTheirPageOrMine() {
		loginAs("10001");
		// In trial 2004's success list, seen as user 10001, position 1 is user 10004 and opens
		// UserInfoActivity with that id. Position 0 is the viewer, which opens UserCenterActivity
		// instead.
		ApplyTryingActivity a = openTrial("2004");
		RewriteListView success = a.findViewById(R.id.success_probation_userlist);
		TestSupport.waitFor(() -> success.getAdapter() != null);

		success.performItemClick(null, 1, 1);
		Intent other = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(10004, other.getIntExtra("userId", -1));
		success.performItemClick(null, 0, 0);
		assertEquals(UserCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// the applicants grid: another applicant opens their page, oneself my center
		RewriteGridView applicants = a.findViewById(R.id.applyusers);
		TestSupport.waitFor(() -> applicants.getAdapter() != null && applicants.getAdapter().getCount() > 1);
		// Each applicant is tapped, and the expected screen is derived from its userId: the
		// logged-in 10001 goes to the user center, anyone else to UserInfoActivity.
		for (int i = 0; i < applicants.getAdapter().getCount(); i++) {
			int userId = ((ApplyUsers.ApplyUser) applicants.getAdapter().getItem(i)).userId;
			applicants.performItemClick(null, i, i);
			Intent opened = shadowOf(a).getNextStartedActivity();
			assertEquals(userId == 10001 ? UserCenterActivity.class.getName() : UserInfoActivity.class.getName(),
					opened.getComponent().getClassName());
		}

		// a row recycled from a user without badges shows the next user's auth and 达人 badges
		View row = success.getAdapter().getView(1, null, success);
		assertEquals(View.GONE, row.findViewById(R.id.successuser_daren).getVisibility());
		success.getAdapter().getView(0, row, success);
		assertEquals(View.VISIBLE, row.findViewById(R.id.successuser_auth).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.successuser_daren).getVisibility());
	}

	// ---- rules ----

	@Test
	public void theApplyDialogFollowsTheQualificationStatus() {
		// 0: too few 妙豆 -> "how to earn" opens the FAQ page
		loginAs("10005");
		// Lowering 10005's integral to 5 under the server lock gives the not-enough status for
		// trial 2009. The ok button in that dialog opens the FAQ web page.
		synchronized (StubServer.class) {
			user("10005").addProperty("integral", 5);
		}
		ApplyTryingActivity poor = openTrial("2009");
		NewAppAlertDialog d0 = applyDialog(poor, "妙豆不足");
		assertEquals("再逛逛", text(d0, R.id.cancelbut));
		assertEquals("如何攒妙豆", text(d0, R.id.okbut));
		d0.findViewById(R.id.okbut).performClick();
		Intent faq = shadowOf(poor).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
		assertEquals("常见问题", faq.getStringExtra("title"));

		// 1: a 达人-only trial for a plain user -> "FAQ" / "look around"
		loginAs("10004");
		// User 10004 is a plain user and trial 2003 is 达人-only. Cancel only closes the dialog and
		// starts nothing.
		ApplyTryingActivity plain = openTrial("2003");
		NewAppAlertDialog d1 = applyDialog(plain, "达人专享");
		assertEquals("常见问题", text(d1, R.id.okbut));
		d1.findViewById(R.id.cancelbut).performClick();
		assertFalse(d1.isShowing());
		assertNull(shadowOf(plain).getNextStartedActivity());

		// 2: applicant data missing -> "fill in" opens the form
		loginAs("10002");
		// User 10002 has no applicant data, so the ok button opens ProbationUserDataActivity.
		ApplyTryingActivity fresh = openTrial("2001");
		NewAppAlertDialog d2 = applyDialog(fresh, "完善试客信息");
		assertEquals("去填写", text(d2, R.id.okbut));
		d2.findViewById(R.id.okbut).performClick();
		assertEquals(ProbationUserDataActivity.class.getName(),
				shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailShareAndLikeWaitForTheTrialsDetail() {
		loginAs("10001");
		// With the server down the detail never arrives. Detail, share and like must then do
		// nothing: no activity starts and the screen stays open.
		StubServer.setDown(true);
		ApplyTryingActivity a = Robolectric.buildActivity(ApplyTryingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ApplyTryingActivity.class).putExtra("probationId", "2001"))
				.setup().get();
		a.findViewById(R.id.detail).performClick();
		a.findViewById(R.id.report_detail_share).performClick();
		a.findViewById(R.id.zanyixia).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}
}
