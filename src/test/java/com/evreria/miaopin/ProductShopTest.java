/*
 * Drives the product page, the shop owner's warehouse list, the feedback screen and two screens
 * nothing else opens, against the server that TestSupport.server() prepares before each test. Each
 * test builds its activity with Robolectric and acts on its views. It then checks both the screen
 * and the server data, read through find or StubServer.data(). Product tests reach a loaded page
 * through openProduct, and most tests save a user id with FileUtils before the activity starts.
 * Where a test edits server data, it holds the StubServer.class lock while doing so.
 */
package com.evreria.miaopin;

import static com.evreria.miaopin.TestSupport.find;
import static com.evreria.miaopin.TestSupport.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.evreria.miaopin.server.StubServer;
import com.evreria.miaopin.shakeactivity.ProductActivity;
import com.evreria.miaopin.shakeactivity.ProductDetailsActivity;
import com.evreria.miaopin.shakeactivity.QAActivity;
import com.evreria.miaopin.shakeactivity.RegistActivity;
import com.evreria.miaopin.shakeactivity.ShangjiaProductActivity;
import com.evreria.miaopin.shakeactivity.UserShopActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.activity.NewProcessDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Product page, shop owner's warehouse, feedback, the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class ProductShopTest {
	/**
	 * Product 4001 of shop 501. openProduct passes it as both url and productUrl, and the first
	 * test checks that it is the address the WebView loads.
	 */
	private static final String PRODUCT_URL = "http://www.shop-api.example/h5/product/4001";

	@Before
	public void setUp() {
		TestSupport.server();
	}

	// ---- helpers ----

	/** Opens the product page as a market row does and lets the page reach the product itself. */
	private static ActivityController<ProductDetailsActivity> openProduct() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
				.putExtra("url", PRODUCT_URL).putExtra("productUrl", PRODUCT_URL)
				.putExtra("productId", 4001).putExtra("shopwebId", 501);
		ActivityController<ProductDetailsActivity> c = Robolectric.buildActivity(ProductDetailsActivity.class, i).setup();
		ProductDetailsActivity a = c.get();
		// The like count reads 3 only once the product has come back from the server, so callers
		// start from a loaded page. The controller is returned so a caller can pause and resume
		// the activity.
		TestSupport.waitFor(() -> "3".equals(text(a, R.id.tv_product_like)));
		return c;
	}

	/**
	 * True while any NewProcessDialog that has been shown is still up. The feedback and like tests
	 * use it to check that the progress dialog never opens, or does not stay open.
	 */
	private static boolean progressShowing() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof NewProcessDialog && d.isShowing()) return true;
		return false;
	}

	/** A real tap (down, up), which a view that isn't clickable ignores. */
	private static void tap(View v) {
		// Down and up belong to one press at (1, 1), 10 ms apart. Unlike performClick, this goes
		// through the view's touch handling, so a view that isn't clickable gets no click;
		// feedbackNeedsText relies on that.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		TestSupport.idle();
	}

	// ---- one test a job ----

	@Test
	public void productPageLikesSharesAndWalksBack() {
		// With user 10001 saved first, the like goes to the server rather than to the login
		// screen, as it does in likingNeedsLoginAndAFailedLikeClosesTheProgress.
		FileUtils.saveString("userid", "10001");
		List<Intent> told = new ArrayList<>();
		// Collects every refresh_his_product broadcast, so the like and the unlike can each be
		// checked for the count and status they announce.
		AppUtil.getLocalBroadcastManager().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent);
			}
		}, new IntentFilter("refresh_his_product"));
		ProductDetailsActivity a = openProduct().get();
		WebView web = a.findViewById(R.id.webviewshow);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertEquals(PRODUCT_URL, shadowOf(web).getLastLoadedUrl());
		// the first page start shows the loading view; a finished product page shows like and share
		client.onPageStarted(web, PRODUCT_URL, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.errorview).getVisibility());
		client.onPageFinished(web, PRODUCT_URL);
		assertEquals(View.GONE, a.findViewById(R.id.errorview).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.product_like).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tv_back).getVisibility());

		View like = a.findViewById(R.id.product_like);
		like.performClick();
		// One like takes the count from 3 to 4. The server's likedBy list then holds 10001, and
		// one broadcast carries likeNumber 4 and likeStatus 1.
		TestSupport.waitFor(() -> "4".equals(text(a, R.id.tv_product_like)));
		assertEquals(R.drawable.zaned, shadowOf(like.getBackground()).getCreatedFromResId());
		assertTrue(find("products", "productId", "4001").getAsJsonArray("likedBy").toString().contains("10001"));
		TestSupport.waitFor(() -> told.size() == 1);
		assertEquals(4, told.get(0).getIntExtra("likeNumber", -1));
		assertEquals(1, told.get(0).getIntExtra("likeStatus", -1));
		// A second click undoes the like: the count goes back to 3, the other drawable shows, and
		// a second broadcast carries likeStatus 0.
		like.performClick();
		TestSupport.waitFor(() -> "3".equals(text(a, R.id.tv_product_like)) && told.size() == 2);
		assertEquals(R.drawable.zanyizan, shadowOf(like.getBackground()).getCreatedFromResId());
		assertEquals(0, told.get(1).getIntExtra("likeStatus", -1));

		a.findViewById(R.id.product_share).performClick();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The share reports its outcome through a notification posted under
		// OnekeyShare.NOTIFICATION_ID.
		TestSupport.waitFor(() -> shadowOf(nm).getNotification(OnekeyShare.NOTIFICATION_ID) != null);

		// a mail link on a device without a mail app leaves the page as it is
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, starting an activity that nothing resolves throws. The client
		// still returns true and the page stays open, so the failed start does not escape.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:shop@shop-api.example"));
		assertFalse(a.isFinishing());

		// two pages visited (the host's WebView keeps no history of its own): back walks it, then closes
		shadowOf(web).pushEntryToHistory(PRODUCT_URL);
		shadowOf(web).pushEntryToHistory("http://www.shop-api.example/h5/shop/501");
		// With two entries in the shadow history, the first back tap goes back once instead of
		// closing. After that nothing is left behind, so the second tap finishes the activity.
		a.findViewById(R.id.iv_back).performClick();
		assertFalse(a.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		a.findViewById(R.id.iv_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void shopOwnerSubmitsAWarehouseProductForReview() {
		// User 10002 is saved before the warehouse screen starts with shop 501 and company 3001 as
		// its extras.
		FileUtils.saveString("userid", "10002");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShangjiaProductActivity.class)
				.putExtra("shopwebid", "501").putExtra("companyid", "3001");
		ShangjiaProductActivity a = Robolectric.buildActivity(ShangjiaProductActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.user_all_product_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// The list carries extra header or footer views, so rows are read from the wrapped
		// adapter; the four warehouse products give four rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(4, rows.getCount());

		// 5003 failed its review: its reason shows and it may be sent again
		View failed = rows.getView(2, null, list);
		assertEquals("再次审核", ((TextView) failed.findViewById(R.id.shjia_product_examine_btn)).getText().toString());
		assertEquals(View.VISIBLE, failed.findViewById(R.id.shjia_examine_failure_rl).getVisibility());
		assertTrue(((TextView) failed.findViewById(R.id.shjia_examine_failure_reason_tv)).getText().toString().contains("图片不清晰"));

		// Row 0 is product 5001, not yet sent for review.
		View first = rows.getView(0, null, list);
		TextView button = first.findViewById(R.id.shjia_product_examine_btn);
		assertEquals("加入审核", button.getText().toString());
		button.performClick();
		// the server's own message is shown
		TestSupport.waitFor(() -> "提交成功，等待审核".equals(ShadowToast.getTextOfLatestToast()));
		// Binding again onto the same row view makes the adapter redraw it. The button reference
		// still points into that view, so it shows the new state: waiting text and disabled, with
		// reviewStatus 2 on the server.
		rows.getView(0, first, list);
		assertEquals("等待审核", button.getText().toString());
		assertFalse(button.isEnabled());
		assertEquals(2, find("warehouse", "productId", "5001").get("reviewStatus").getAsInt());
	}

	@Test
	public void warehouseLoadsMoreAfterAFailedTryAndStopsAtTheEnd() {
		FileUtils.saveString("userid", "10002");
		// Seven copies of 5001 (ids 5101 to 5107) join the four warehouse products: 4 + 7 = 11.
		// Since the first page holds ten, one is left for page 2.
		synchronized (StubServer.class) { // 11 products: a second page of one
			JsonArray warehouse = StubServer.data().getAsJsonArray("warehouse");
			for (int id = 5101; id <= 5107; id++) {
				JsonObject w = find(warehouse, "productId", "5001").deepCopy();
				w.addProperty("productId", id);
				warehouse.add(w);
			}
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShangjiaProductActivity.class)
				.putExtra("shopwebid", "501").putExtra("companyid", "3001");
		ShangjiaProductActivity a = Robolectric.buildActivity(ShangjiaProductActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.user_all_product_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(10, all.getWrappedAdapter().getCount());
		// The footer is the last position of the header-wrapping adapter, past the ten product
		// rows; a click on it asks for the next page.
		View more = all.getView(all.getCount() - 1, null, list);

		// the network fails on page 2: the footer may be tapped again and asks for page 2 again
		StubServer.setDown(true);
		more.performClick();
		// Any toast counts as the failure notice. The same footer view is tapped again once the
		// server is back.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		StubServer.setDown(false);
		more.performClick();
		TestSupport.waitFor(() -> all.getWrappedAdapter().getCount() == 11);
		// page 3 answers no result at all: the list stays and says it is done
		more.performClick();
		TestSupport.waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		// An empty third page leaves all eleven rows in place.
		assertEquals(11, all.getWrappedAdapter().getCount());
	}

	@Test
	public void feedbackWithAGalleryPicture() throws Exception {
		FileUtils.saveString("userid", "10003");
		QAActivity a = Robolectric.buildActivity(QAActivity.class).setup().get();
		assertEquals("在线反馈", text(a, R.id.title));

		a.findViewById(R.id.add_fankui_img).performClick();
		// The add-picture view starts an ACTION_PICK for a result. Answering it with PickedPhoto's
		// Uri lets the screen read the PNG's path from the media provider.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedPhoto.pick()));
		TestSupport.waitFor(() -> a.findViewById(R.id.iv_img_qa).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.add_fankui_img).getVisibility());

		((EditText) a.findViewById(R.id.content)).setText("希望能多一些水果试用");
		((EditText) a.findViewById(R.id.connect)).setText("13800000003");
		// tap rather than performClick, because submit is clickable only once the content field
		// has text.
		tap(a.findViewById(R.id.submit));
		TestSupport.waitFor(a::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The stored record is found by its text. Its picture field holds an uploads address, so
		// the picture was uploaded and its address went into the feedback.
		JsonObject fb = find("feedbacks", "feedbookText", "希望能多一些水果试用");
		assertEquals("13800000003", fb.get("userMobile").getAsString());
		assertTrue(fb.get("feedbookPicture").getAsString().startsWith("http://www.shop-api.example/uploads/"));
	}

	@Test
	public void aPictureThatCantBeReadClosesTheProgressAndSaysSo() throws Exception {
		QAActivity a = Robolectric.buildActivity(QAActivity.class).setup().get();
		a.findViewById(R.id.add_fankui_img).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri picked = PickedPhoto.pick();
		// The provider answers the DATA path in column 0. Deleting that file leaves the screen a
		// path it cannot read.
		try (Cursor c = a.getContentResolver().query(picked, null, null, null, null)) { // the file is gone
			c.moveToFirst();
			assertTrue(new File(c.getString(0)).delete());
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// Checked right after the result is delivered, with no waiting: the progress must already
		// be closed, the failure toast shown, and the add view still offered.
		assertFalse(progressShowing());
		assertEquals("啊哦，上传图片失败~请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.add_fankui_img).getVisibility());
	}

	@Test
	public void screensNothingStartsOpenWithoutACrash() {
		ProductActivity p = Robolectric.buildActivity(ProductActivity.class).setup().get();
		// ProductActivity, opened with no extras, fills three image pages and three indicator
		// points.
		TestSupport.waitFor(() -> ((LinearLayout) p.findViewById(R.id.ll_points)).getChildCount() == 3);
		assertEquals(3, ((ViewPager) p.findViewById(R.id.product_images)).getAdapter().getCount());

		FileUtils.saveString("userid", "10004");
		UserShopActivity s = Robolectric.buildActivity(UserShopActivity.class).setup().get();
		// Waits 1.5 seconds of wall-clock time so that the work UserShopActivity starts has a
		// chance to run; the screen must still be open afterwards.
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(s.isFinishing());
	}

	// ---- rules ----

	@Test
	public void feedbackNeedsText() {
		QAActivity a = Robolectric.buildActivity(QAActivity.class).setup().get();
		Button submit = a.findViewById(R.id.submit);
		// The feedback count is read first, so the end can show that nothing was posted.
		int before = StubServer.data().getAsJsonArray("feedbacks").size();
		// Empty content leaves submit unclickable, so the tap does nothing and no progress dialog
		// appears. Content made only of spaces still counts as empty.
		assertFalse(submit.isClickable());
		tap(submit);
		assertFalse(progressShowing());
		((EditText) a.findViewById(R.id.content)).setText("   ");
		assertFalse(submit.isClickable());
		((EditText) a.findViewById(R.id.content)).setText("好");
		// A single character is enough: submit becomes clickable and its text turns tv_green.
		assertTrue(submit.isClickable());
		assertEquals(a.getResources().getColor(R.color.tv_green), submit.getCurrentTextColor());
		assertEquals(before, StubServer.data().getAsJsonArray("feedbacks").size());
	}

	@Test
	public void likingNeedsLoginAndAFailedLikeClosesTheProgress() {
		ActivityController<ProductDetailsActivity> c = openProduct();
		ProductDetailsActivity a = c.get();
		a.findViewById(R.id.product_like).performClick();
		// A like made before any user id is saved in this test starts RegistActivity.
		assertEquals(RegistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// back from logging in, the page reloads as the logged-in user
		FileUtils.saveString("userid", "10001");
		// Pausing and resuming plays the return from the login screen. With 10001 now saved, the
		// WebView reloads through the login address.
		c.pause().resume();
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webviewshow)).getLastLoadedUrl()
				.startsWith("http://www.shop.example/index.php/Account/Miaopin/loginToHTML/edata/"));

		// the server refuses a like it already has: the progress dialog must not stay up
		synchronized (StubServer.class) {
			// 10001 is already in likedBy, so the server refuses this like.
			find("products", "productId", "4001").getAsJsonArray("likedBy").add("10001");
		}
		a.findViewById(R.id.product_like).performClick();
		// The progress dialog is up right after the click and must close once the refusal comes
		// back, leaving the count at 3.
		assertTrue(progressShowing());
		TestSupport.waitFor(() -> !progressShowing());
		assertEquals("3", text(a, R.id.tv_product_like));
	}
}
