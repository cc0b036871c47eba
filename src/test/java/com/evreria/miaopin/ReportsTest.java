/*
 * Robolectric tests drive the trial report list, the report detail and the comment list screens
 * against StubServer, checking what is shown and what the server stores. setUp starts the server
 * and signs in before every test. The helpers build an activity, then block in TestSupport.waitFor
 * until the asynchronous answers have filled the views. Rows are read through the adapter with
 * header positions skipped. Tests that rewrite the server's JSON data do so inside a block
 * synchronized on StubServer.class.
 */
package com.evreria.miaopin;

import static com.evreria.miaopin.TestSupport.find;
import static com.evreria.miaopin.TestSupport.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.evreria.miaopin.server.StubServer;
import com.evreria.miaopin.shakeactivity.CommnetListActivity;
import com.evreria.miaopin.shakeactivity.ProbationReportDetailActivity;
import com.evreria.miaopin.shakeactivity.ProbationReportsActivity;
import com.evreria.miaopin.shakeactivity.ProductStoryActivity;
import com.evreria.miaopin.shakeactivity.UserInfoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A trial's reports, one report, its comments, likes of all three. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * Runs before every test; later checks depend on the signed-in user being 10005, for example a
	 * posted reply is expected to be credited to her name.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.loginAs("10005"); // 米粒, no reports of her own
	}

	/** The list's rows between its headers and its footer (the IOSListView adds one of each). */
	private static int rows(ListView lv, int headers) {
		// A missing adapter yields -1, so conditions such as rows > 0 or rows == 2 stay false
		// until the activity has set one; with 2 headers and an adapter count of 5, 5 - 2 - 1
		// gives 2 rows.
		ListAdapter a = lv.getAdapter();
		return a == null ? -1 : a.getCount() - headers - 1;
	}

	private static View row(ListView lv, int headers, int i) {
		// Passing null as convertView asks the adapter for a new view bound to its current data,
		// and i is shifted by the header count so that i = 0 is the first data row.
		return lv.getAdapter().getView(headers + i, null, lv);
	}

	private static ActivityController<ProbationReportDetailActivity> openReport(String reportId) {
		// setup() takes the activity through create, start and resume; a non-empty title is the
		// sign that the report's answer has been bound.
		ActivityController<ProbationReportDetailActivity> c = Robolectric.buildActivity(
				ProbationReportDetailActivity.class, new Intent().putExtra("reportId", reportId)).setup();
		TestSupport.waitFor(() -> text(c.get().getWindow().getDecorView(), R.id.tv_probation_report_title_detail).length() > 0);
		return c;
	}

	private static CommnetListActivity openComments(String type) {
		// Comments are always opened for report 3001 and target user 10001, and type selects the
		// section whose comments are listed.
		Intent i = new Intent().putExtra("reportId", "3001").putExtra("reportContentType", type)
				.putExtra("targetUserId", "10001");
		CommnetListActivity a = Robolectric.buildActivity(CommnetListActivity.class, i).setup().get();
		ListView lv = a.findViewById(R.id.lv_comment);
		// The comment list has one header, so a positive row count means the first page has
		// arrived.
		TestSupport.waitFor(() -> rows(lv, 1) > 0);
		return a;
	}

	private static JsonObject lastComment() {
		// Reads the newest stored comment on the assumption that the server appends posts at the
		// end of the array.
		JsonArray cs = StubServer.data().getAsJsonArray("comments");
		return cs.get(cs.size() - 1).getAsJsonObject();
	}

	@Test
	public void browsesATrialsReportsAndLikesTheTrial() {
		// Clearing the label of user 10001 is what makes the second report's row hide
		// tv_authentication below.
		synchronized (StubServer.class) { // the second report's author (小妙) without an auth label
			for (com.google.gson.JsonElement u : StubServer.data().getAsJsonArray("users"))
				if (u.getAsJsonObject().get("userId").getAsInt() == 10001)
					u.getAsJsonObject().addProperty("authenticateName", "");
		}
		ProbationReportsActivity a = Robolectric.buildActivity(ProbationReportsActivity.class,
				new Intent().putExtra("probationId", "2002")).setup().get();
		ListView lv = a.findViewById(R.id.lv_probation_reports);
		// Position 0 is the list view's own header and position 1 the trial header, which is why
		// two headers are skipped and the trial header is fetched at index 1.
		TestSupport.waitFor(() -> rows(lv, 2) == 2);
		View head = lv.getAdapter().getView(1, null, lv);
		assertEquals("新疆阿克苏苹果", text(head, R.id.tv_probation_title));
		View first = row(lv, 2, 0);
		assertEquals("做了苹果派", text(first, R.id.tv_report_title));
		assertEquals("烘焙达人", text(first, R.id.tv_authentication));
		// a row recycled from a report whose author has no auth label shows the next one's again
		View second = row(lv, 2, 1);
		assertEquals(View.GONE, second.findViewById(R.id.tv_authentication).getVisibility());
		// Rebinding the first report (position 2) into the second row's view checks that getView
		// sets the label back to VISIBLE rather than keeping the recycled GONE.
		lv.getAdapter().getView(2, second, lv);
		assertEquals(View.VISIBLE, second.findViewById(R.id.tv_authentication).getVisibility());

		// Clicking position 2 must start the detail screen for report 3002, so that report is the
		// list's first row.
		lv.performItemClick(first, 2, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ProbationReportDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3002", detail.getStringExtra("reportId"));
		head.findViewById(R.id.probation_story_rl).performClick();
		assertEquals(ProductStoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		TextView likes = a.findViewById(R.id.report_detail_like);
		String before = likes.getText().toString();
		a.findViewById(R.id.zanyixia).performClick();
		// The expected text is the earlier count plus one, e.g. "5" becomes "6"; parseInt would
		// throw if the label were not a plain number.
		TestSupport.waitFor(() -> likes.getText().toString().equals(String.valueOf(Integer.parseInt(before) + 1)));
		// The image's resource id shows the liked icon is in place after the answer.
		assertEquals(R.drawable.zaned, shadowOf(((ImageView) a.findViewById(R.id.zanyixia)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backFromAReportHidesTheChatsUnreadBadge() throws Exception {
		// 甜甜 (10003) writes in the trial's group, which 米粒 (10005) is in
		TestSupport.incoming("g2002", "苹果到了");
		EMGroupManager.getInstance().joinGroup("g2002");

		ActivityController<ProbationReportsActivity> c = Robolectric.buildActivity(ProbationReportsActivity.class,
				new Intent().putExtra("probationId", "2002")).setup();
		ProbationReportsActivity a = c.get();
		TextView badge = a.findViewById(R.id.report_detail_chat_num);
		TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		ListView lv = a.findViewById(R.id.lv_probation_reports);
		TestSupport.waitFor(() -> rows(lv, 2) == 2);
		lv.performItemClick(row(lv, 2, 0), 2, 0);
		Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
		// The result is delivered as onActivityResult, followed by the pause and resume that
		// returning from the detail screen brings; the badge is checked only after both.
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("isGoneUnreadCount", true));
		c.pause().resume();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void readsAReportLikesItAndTellsTheListToRefresh() {
		ActivityController<ProbationReportDetailActivity> c = openReport("3001");
		ProbationReportDetailActivity a = c.get();
		assertEquals("脆甜多汁的冰糖心", text(a.getWindow().getDecorView(), R.id.tv_probation_report_title_detail));
		// The rating is compared with a tolerance of 0.01.
		assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.ratingbar_probation_detail)).getRating(), 0.01f);
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_report_des)).getChildCount());
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_app_report_detail)).getChildCount());
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_probation_product_experience)).getChildCount());
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.ll_tip_1)).getChildCount());

		a.findViewById(R.id.zanyixia).performClick();
		TestSupport.waitFor(() -> text(a.findViewById(android.R.id.content), R.id.report_detail_like).equals("3"));

		// A comment screen with a post reloads the report once, without doubling its highlights;
		// one left without posting keeps the like's refresh for the list.
		a.findViewById(R.id.iv_probation_report_reply_app).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals("2", comments.getStringExtra("reportContentType"));
		// Raising likeNum on the server to 7 means the wait for "7" can only pass if the report is
		// fetched again, not incremented locally.
		find("reports", "reportId", "3001").addProperty("likeNum", 7);
		shadowOf(a).receiveResult(comments, Activity.RESULT_OK, new Intent().putExtra("isRefresh", true));
		c.pause().resume();
		TestSupport.waitFor(() -> text(a.findViewById(android.R.id.content), R.id.report_detail_like).equals("7"));
		// Still two children after the reload shows the description section is rebuilt rather than
		// appended to.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_report_des)).getChildCount());
		// A later result without a post must not cancel the refresh that the like asked for, as
		// the back button's result intent shows.
		shadowOf(a).receiveResult(comments, Activity.RESULT_OK, new Intent().putExtra("isRefresh", false));

		a.findViewById(R.id.toolbarback).performClick();
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isRefresh", false));
	}

	@Test
	public void tapsBeforeTheAnswersArriveDoNothing() {
		ActivityController<ProbationReportDetailActivity> c;
		// Every tap in this block lands before the report is loaded, so none of them may start an
		// activity or fail.
		synchronized (StubServer.class) { // the stand-in answers only after this block
			ProbationReportsActivity list = Robolectric.buildActivity(ProbationReportsActivity.class,
					new Intent().putExtra("probationId", "2002")).setup().get();
			list.findViewById(R.id.report_detail_share).performClick();
			c = Robolectric.buildActivity(ProbationReportDetailActivity.class,
					new Intent().putExtra("reportId", "3001")).setup();
			ProbationReportDetailActivity a = c.get();
			for (int id : new int[] {R.id.zanyixia, R.id.report_detail_share, R.id.probation_report_detail_user_head,
					R.id.iv_probation_report_reply_app})
				a.findViewById(id).performClick();
			assertEquals(null, shadowOf(a).getNextStartedActivity());
		}
		ProbationReportDetailActivity a = c.get();
		// Once the title has arrived the screen is loaded, and a tap on like now takes effect.
		TestSupport.waitFor(() -> text(a.findViewById(android.R.id.content), R.id.tv_probation_report_title_detail).length() > 0);
		a.findViewById(R.id.zanyixia).performClick();
		// Reaching the same "3" as in readsAReportLikesItAndTellsTheListToRefresh shows the early
		// tap on like did not register.
		TestSupport.waitFor(() -> text(a.findViewById(android.R.id.content), R.id.report_detail_like).equals("3"));
	}

	@Test
	public void aFailedGroupJoinTakesTheProgressAway() {
		// Leaves the app session in place while the chat side is signed out, so the group join
		// fails.
		EMChatManager.getInstance().logout(null); // signed in to the app, but not to the chat
		ProbationReportDetailActivity a = openReport("3001").get();
		a.findViewById(R.id.report_detail_qun_layout).performClick();
		// The dialog shown by the tap must be dismissed on failure, and no chat screen may be
		// started.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pagesCommentsPostsOneAndLikesOne() {
		CommnetListActivity a = openComments("1");
		ListView lv = a.findViewById(R.id.lv_comment);
		// The seeded data gives two comments in section 1.
		assertEquals(2, rows(lv, 1));
		assertEquals("小妙 回复 甜甜:真的很甜，推荐", text(row(lv, 1, 0), R.id.tv_comment_content_item));

		((TextView) a.findViewById(R.id.et_sendmessage_comment)).setText("想试试");
		a.findViewById(R.id.tv_send_comment).performClick();
		// After a post the list holds three rows and the new comment sits at row 0, so comments
		// are listed newest first.
		TestSupport.waitFor(() -> rows(lv, 1) == 3);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("想试试", text(row(lv, 1, 0), R.id.tv_comment_content_item));

		// Row 2 is the oldest seeded comment once the new one is on top.
		View seed = row(lv, 1, 2); // 甜甜's comment, liked once by 小妙
		assertEquals("1", text(seed, R.id.tv_zan_item));
		seed.findViewById(R.id.comment_zan_rel).performClick();
		// The row is fetched anew because the view held in seed is not rebound when the adapter's
		// data changes.
		TestSupport.waitFor(() -> text(row(lv, 1, 2), R.id.tv_zan_item).equals("2"));

		seed.findViewById(R.id.iv_user_head_item).performClick();
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		// The user id travels as an int extra, so the default of 0 would mean it was missing.
		assertEquals(10003, user.getIntExtra("userId", 0));
	}

	@Test
	public void aRefreshWithoutCommentsEmptiesTheList() {
		CommnetListActivity a = openComments("1");
		ListView lv = a.findViewById(R.id.lv_comment);
		synchronized (StubServer.class) { // the user sections' comments are gone
			JsonArray cs = StubServer.data().getAsJsonArray("comments");
			for (int i = cs.size() - 1; i >= 0; i--)
				if ("1".equals(cs.get(i).getAsJsonObject().get("reportContentType").getAsString()))
					cs.remove(i);
		}
		// A one-element array lets the anonymous observer increment a count the test can read.
		int[] told = {0};
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		});
		// Calls the pull-to-refresh callback directly instead of simulating a drag.
		a.onRefresh();
		TestSupport.waitFor(() -> rows(lv, 1) == 0);
		// At least one onChanged must reach the observer, or the list view would keep drawing rows
		// the adapter no longer has.
		assertTrue(told[0] > 0); // the list view is told its rows are gone
	}

	@Test
	public void aCommentWithAmpersandAndEqualsSignIsSentWhole() {
		CommnetListActivity a = openComments("1");
		ListView lv = a.findViewById(R.id.lv_comment);
		((TextView) a.findViewById(R.id.et_sendmessage_comment)).setText("甜度=满分&还想再吃");
		a.findViewById(R.id.tv_send_comment).performClick();
		TestSupport.waitFor(() -> rows(lv, 1) == 3);
		assertEquals("甜度=满分&还想再吃", text(row(lv, 1, 0), R.id.tv_comment_content_item));
	}

	@Test
	public void keepsCommentsAndLikesAcrossReloads() {
		CommnetListActivity list = openComments("1");
		((TextView) list.findViewById(R.id.et_sendmessage_comment)).setText("收藏了");
		list.findViewById(R.id.tv_send_comment).performClick();
		// Waits on the success toast, since this test never reads the comment list's rows.
		TestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

		ProbationReportDetailActivity a = openReport("3001").get();
		// The reply count on the detail screen includes the comment just posted on the list
		// screen.
		assertEquals("3", text(a.findViewById(android.R.id.content), R.id.probation_report_reply_count));
		a.findViewById(R.id.zanyixia).performClick();
		TestSupport.waitFor(() -> text(a.findViewById(android.R.id.content), R.id.report_detail_like).equals("3"));

		// A second detail screen loads the report afresh, so the count and the liked icon must
		// come from what the server stored.
		ProbationReportDetailActivity again = openReport("3001").get();
		assertEquals("3", text(again.findViewById(android.R.id.content), R.id.report_detail_like));
		assertEquals(R.drawable.zaned, shadowOf(((ImageView) again.findViewById(R.id.zanyixia)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void refusesAnEmptyCommentAndSendsAReplyToItsComment() {
		CommnetListActivity a = openComments("1");
		ListView lv = a.findViewById(R.id.lv_comment);
		// The stored count is taken before the blank send so any stored post would show as a
		// change.
		int stored = StubServer.data().getAsJsonArray("comments").size();
		((TextView) a.findViewById(R.id.et_sendmessage_comment)).setText("   ");
		a.findViewById(R.id.tv_send_comment).performClick();
		assertEquals("回复内容不能为空！", ShadowToast.getTextOfLatestToast());
		// Runs pending tasks first, so a request the blank send might have queued would already
		// have reached the server before the count is compared.
		TestSupport.idle();
		assertEquals(stored, StubServer.data().getAsJsonArray("comments").size());

		// The reply button on the second row targets that row's comment and puts its author into
		// the input's hint.
		row(lv, 1, 1).findViewById(R.id.comment_apply_rel).performClick(); // 甜甜's comment 6001
		TextView input = a.findViewById(R.id.et_sendmessage_comment);
		assertEquals("回复甜甜: ", input.getHint().toString());
		input.setText("同感");
		a.findViewById(R.id.tv_send_comment).performClick();
		TestSupport.waitFor(() -> rows(lv, 1) == 3);
		// The server records the parent comment and the replied-to user, and the new row shows the
		// sender's name, then the target's, then the text.
		assertEquals("6001", lastComment().get("parentCommentId").getAsString());
		assertEquals("10003", lastComment().get("replyUserId").getAsString());
		assertEquals("米粒 回复 甜甜:同感", text(row(lv, 1, 0), R.id.tv_comment_content_item));
	}
}
