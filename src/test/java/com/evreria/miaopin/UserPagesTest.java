/*
 * Robolectric tests for another user's profile, the address form, orders, my trials, messages and
 * the identity check, run against StubServer through TestSupport helpers such as open, click,
 * type, chooseRegion, next, loadMore and pullDown. setUp installs the server data and caches the
 * region list, so the region pickers work at once unless a test overwrites that cache. Tests
 * change server data inside synchronized(StubServer.class) and read the results back through
 * user() and find(). The row helpers at the end lay a ListView out tall enough that each row is a
 * child, so tests can click or inspect rows by list position with headers counted.
 */
package com.evreria.miaopin;

import static com.evreria.miaopin.TestSupport.chooseRegion;
import static com.evreria.miaopin.TestSupport.click;
import static com.evreria.miaopin.TestSupport.find;
import static com.evreria.miaopin.TestSupport.footer;
import static com.evreria.miaopin.TestSupport.loadMore;
import static com.evreria.miaopin.TestSupport.loginAs;
import static com.evreria.miaopin.TestSupport.next;
import static com.evreria.miaopin.TestSupport.open;
import static com.evreria.miaopin.TestSupport.pullDown;
import static com.evreria.miaopin.TestSupport.rows;
import static com.evreria.miaopin.TestSupport.text;
import static com.evreria.miaopin.TestSupport.type;
import static com.evreria.miaopin.TestSupport.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evreria.miaopin.server.StubServer;
import com.evreria.miaopin.shakeactivity.IdentityAuthActivity;
import com.evreria.miaopin.shakeactivity.IdentityAuthBigImgActivity;
import com.evreria.miaopin.shakeactivity.UserAddressActivity;
import com.evreria.miaopin.shakeactivity.UserCenterActivity;
import com.evreria.miaopin.shakeactivity.UserInfoActivity;
import com.evreria.miaopin.shakeactivity.UserMessageActivity;
import com.evreria.miaopin.shakeactivity.UserOrdersActivity;
import com.evreria.miaopin.shakeactivity.UserProbationsActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Another user's profile, address, orders, my trials, messages, identity check. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

	@Before
	public void setUp() {
		// Both run before every test. savedAddressWithoutARegionListThenAnotherProvince then
		// overwrites the cached regions to exercise the fetch path.
		TestSupport.server();
		TestSupport.regionsCached();
	}

	@Test
	public void anotherUsersProfileFoodsAndLikes() {
		loginAs("10001");
		// The profile takes userId as an int extra; user 10004 shows one tag and the non-达人 label.
		UserInfoActivity his = open(new Intent().putExtra("userId", 10004), UserInfoActivity.class);
		TestSupport.waitFor(() -> "老饕阿东".equals(text(his, R.id.tv_user_nick)));
		assertEquals("非试用达人", text(his, R.id.userinfo_daren_auth_icon));
		ViewGroup tags = (ViewGroup) his.findViewById(R.id.wrapview_tag_tryout);
		assertEquals(1, tags.getChildCount());
		assertEquals("吃货达人", ((TextView) tags.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		ViewGroup reports = (ViewGroup) his.findViewById(R.id.fl_container);
		// Only the first report slot is filled. The second stays INVISIBLE rather than GONE, so it
		// keeps its place in the layout. Tapping the first slot starts report 3003.
		assertEquals(View.VISIBLE, reports.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, reports.getChildAt(1).getVisibility());
		reports.getChildAt(0).performClick();
		assertEquals("3003", next(his).getStringExtra("reportId"));

		click(his, R.id.foods);
		ListView foods = (ListView) his.findViewById(R.id.his_foods_list);
		assertEquals(View.VISIBLE, foods.getVisibility());
		// row() takes list positions, so the first food is at the header count rather than at 0.
		int first = foods.getHeaderViewsCount();
		TestSupport.waitFor(() -> row(foods, first) != null);
		// row() is looked up again for each check because the list may rebuild its children after
		// the server answers. Each tap on the heart toggles the like: 9 → 10 → 9.
		TextView likes = (TextView) row(foods, first).findViewById(R.id.his_food_likenum_tv);
		assertEquals("9", likes.getText().toString());
		row(foods, first).findViewById(R.id.iv_his_food).performClick();
		TestSupport.waitFor(() -> "10".equals(((TextView) row(foods, first).findViewById(R.id.his_food_likenum_tv)).getText().toString()));
		row(foods, first).findViewById(R.id.iv_his_food).performClick();
		TestSupport.waitFor(() -> "9".equals(((TextView) row(foods, first).findViewById(R.id.his_food_likenum_tv)).getText().toString()));

		// The food row starts a product page with productId 4007 and a url that goes through
		// loginToHTML/edata.
		clickRow(foods, first);
		Intent product = next(his);
		assertEquals(4007, product.getIntExtra("productId", -1));
		assertTrue(product.getStringExtra("url").contains("loginToHTML/edata/"));
		// The trials entry passes the owner's id as the long extra hisUserId.
		click(his, R.id.rl_his_trials);
		assertEquals(10004L, next(his).getLongExtra("hisUserId", -1));
	}

	@Test
	public void hisFoodsLoadMoreRetriesAFailedPage() {
		loginAs("10001");
		// Five copies of a 10004 food with new productIds 4100–4104 make eleven foods. With ten
		// rows a page, the second page holds exactly one row.
		synchronized (StubServer.class) { // 11 foods: a second page of one
			JsonArray products = StubServer.data().getAsJsonArray("products");
			for (int n = 0; n < 5; n++) {
				JsonObject p = find(products, "userId", "10004").deepCopy();
				p.addProperty("productId", 4100 + n);
				products.add(p);
			}
		}
		UserInfoActivity his = open(new Intent().putExtra("userId", 10004), UserInfoActivity.class);
		IOSListView foods = (IOSListView) his.findViewById(R.id.his_foods_list);
		TestSupport.waitFor(() -> rows(foods) == 10);
		// The failed page turns the footer label into the tap-to-load-more retry text. After the
		// server is back, the next loadMore must fetch that same page, giving row 11 rather than
		// skipping it.
		StubServer.setDown(true);
		loadMore(foods);
		TestSupport.waitFor(() -> "点击加载更多".equals(((TextView) ((ViewGroup) footer(foods)).getChildAt(0)).getText().toString()));
		StubServer.setDown(false);
		loadMore(foods);
		TestSupport.waitFor(() -> rows(foods) == 11);
	}

	@Test
	public void addressFormRefusesIncompleteAndBadPhoneThenSaves() {
		// User 10002 has no address yet. The form is opened with the very Intent the center
		// started, so receiveResult can match it later.
		loginAs("10002");
		UserCenterActivity center = open(new Intent(), UserCenterActivity.class);
		TestSupport.waitFor(() -> "未填写".equals(text(center, R.id.userinfo_address_status)));
		click(center, R.id.userinfo_address_info_rel);
		Intent start = next(center);
		UserAddressActivity addr = open(start, UserAddressActivity.class);
		// Typing waits until the form's loading dialog has closed.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		View finish = addr.findViewById(R.id.address_finishbtn);
		type(addr, R.id.address_layout_consigneename_et, "阿品");
		// This five-digit phone still lets the finish button enable, which stays disabled only
		// until the district is chosen. The phone is refused on submit with a format toast, and
		// the form stays open.
		type(addr, R.id.address_layout_phone_et, "12345");
		chooseRegion(addr, R.id.address_province_rl, R.id.address_province_showtv, "浙江省");
		chooseRegion(addr, R.id.address_city_rl, R.id.address_city_showtv, "杭州市");
		type(addr, R.id.address_layout_street_et, "文三路2号");
		assertFalse(finish.isEnabled()); // no district yet
		chooseRegion(addr, R.id.address_district_rl, R.id.address_district_showtv, "西湖区");
		assertTrue(finish.isEnabled());
		finish.performClick();
		TestSupport.waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(addr.isFinishing());

		type(addr, R.id.address_layout_phone_et, "13900000002");
		finish.performClick();
		TestSupport.waitFor(addr::isFinishing);
		Intent result = shadowOf(addr).getResultIntent();
		assertEquals("浙江省杭州市西湖区文三路2号", result.getStringExtra("address"));
		// The center gets the form's result through receiveResult with the Intent it started. It
		// then shows the composed address, and its integral rises from 10 to 30 because the
		// address adds 20.
		shadowOf(center).receiveResult(start, Activity.RESULT_OK, result);
		TestSupport.waitFor(() -> "浙江省杭州市西湖区文三路2号".equals(text(center, R.id.userinfo_address_status)));
		assertEquals("妙豆 30", text(center, R.id.userinfo_edit_tv)); // 10 and the address's 20
		// A freshly opened center shows the same values, so they are stored on the server and not
		// only in the first center.
		UserCenterActivity reloaded = open(new Intent(), UserCenterActivity.class);
		TestSupport.waitFor(() -> "浙江省杭州市西湖区文三路2号".equals(text(reloaded, R.id.userinfo_address_status)));
		assertEquals("妙豆 30", text(reloaded, R.id.userinfo_edit_tv));

		// Reopening the form prefills it from the saved address, down to the district.
		UserAddressActivity again = open(new Intent(), UserAddressActivity.class);
		TestSupport.waitFor(() -> "13900000002".equals(text(again, R.id.address_layout_phone_et)));
		assertEquals("西湖区", text(again, R.id.address_district_showtv));
	}

	@Test
	public void savedAddressWithoutARegionListThenAnotherProvince() {
		loginAs("10001");
		FileUtils.saveString(Constants.REGIONS, ""); // no region list cached yet
		// Until the region list is fetched, the city and district pickers refuse with toasts, even
		// though the saved address already names its district.
		UserAddressActivity addr = open(new Intent(), UserAddressActivity.class);
		TestSupport.waitFor(() -> "天河区".equals(text(addr, R.id.address_district_showtv)));
		click(addr, R.id.address_city_rl);
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		click(addr, R.id.address_district_rl);
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());

		View finish = addr.findViewById(R.id.address_finishbtn);
		// Choosing another province resets city and district to the placeholder and disables
		// finish. The saved ids are then those of the newly chosen city and district.
		chooseRegion(addr, R.id.address_province_rl, R.id.address_province_showtv, "浙江省");
		assertEquals("请选择", text(addr, R.id.address_city_showtv));
		assertEquals("请选择", text(addr, R.id.address_district_showtv));
		assertFalse(finish.isEnabled());
		chooseRegion(addr, R.id.address_city_rl, R.id.address_city_showtv, "杭州市");
		chooseRegion(addr, R.id.address_district_rl, R.id.address_district_showtv, "西湖区");
		finish.performClick();
		TestSupport.waitFor(addr::isFinishing);
		JsonObject saved = user("10001").getAsJsonObject("address");
		assertEquals(330100, saved.get("cityId").getAsInt());
		assertEquals(330106, saved.get("areaId").getAsInt());
	}

	@Test
	public void anEmptySavedAddressNamesNoRegion() {
		loginAs("10002");
		// All three region ids are 0 here. The form has to treat them as nothing chosen, keeping
		// finish disabled.
		synchronized (StubServer.class) { // saved once with nothing chosen
			JsonObject empty = new JsonObject();
			for (String k : new String[] {"provinceId", "cityId", "areaId"}) {
				empty.addProperty(k, 0);
			}
			user("10002").add("address", empty);
		}
		UserAddressActivity addr = open(new Intent(), UserAddressActivity.class);
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(addr, R.id.address_layout_consigneename_et, "阿品");
		type(addr, R.id.address_layout_phone_et, "13900000002");
		type(addr, R.id.address_layout_street_et, "文三路2号");
		View finish = addr.findViewById(R.id.address_finishbtn);
		assertFalse(finish.isEnabled());
		// performClick runs the click listener even on a disabled view, so the form's own check
		// shows the province toast.
		finish.performClick();
		assertEquals("请填写省份", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ordersPageWithoutOrdersWebPageWithOrders() {
		loginAs("10002");
		// User 10002 has no orders: the count reads none, and the entry opens UserOrdersActivity,
		// whose back button finishes it.
		UserCenterActivity none = open(new Intent(), UserCenterActivity.class);
		TestSupport.waitFor(() -> "无".equals(text(none, R.id.userinfo_pay_num_tv)));
		click(none, R.id.userinfo_mypay_num_rl);
		Intent orders = next(none);
		assertEquals(UserOrdersActivity.class.getName(), orders.getComponent().getClassName());
		UserOrdersActivity page = open(orders, UserOrdersActivity.class);
		click(page, R.id.iv_back_order);
		assertTrue(page.isFinishing());

		loginAs("10001");
		UserCenterActivity some = open(new Intent(), UserCenterActivity.class);
		// The expected product name is read from 10001's first order on the server rather than
		// written into the test.
		String open = user("10001").getAsJsonArray("orders").get(0).getAsJsonObject().get("productName").getAsString();
		TestSupport.waitFor(() -> open.equals(text(some, R.id.userinfo_maypays_goodsname_tv)));
		assertEquals(View.VISIBLE, some.findViewById(R.id.ll_user_pays).getVisibility());
		click(some, R.id.userinfo_mypay_num_rl);
		// With orders, the same entry opens a web page through loginToHTML/edata instead.
		assertTrue(next(some).getStringExtra("url").contains("/Account/Miaopin/loginToHTML/edata/"));
	}

	@Test
	public void myTrialsRouteByStatusAndReload() {
		loginAs("10001");
		UserProbationsActivity trials = open(new Intent(), UserProbationsActivity.class);
		// Open trials sit in the ll_container_porbations header and finished ones are the adapter
		// rows after the headers. The header is found through the decor view because it is not
		// part of the activity's content lookup order.
		ListView list = (ListView) trials.findViewById(R.id.lv_user_probations);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
		ViewGroup open = (ViewGroup) trials.getWindow().getDecorView().findViewById(R.id.ll_container_porbations);
		assertNotNull(open);
		assertEquals(4, open.getChildCount());
		int headers = list.getHeaderViewsCount();

		open.getChildAt(0).performClick(); // applyStatus 0
		assertEquals("2001", next(trials).getStringExtra("probationId"));
		// This status opens a dialog whose address button starts UserAddressActivity and closes
		// the dialog.
		open.getChildAt(1).performClick(); // applyStatus 1: address / identity dialog
		Dialog status = ShadowDialog.getLatestDialog();
		status.findViewById(R.id.uc_address_status_btn).performClick();
		assertEquals(UserAddressActivity.class.getName(), next(trials).getComponent().getClassName());
		assertFalse(status.isShowing());
		open.getChildAt(3).performClick(); // applyStatus 4: shipped
		// clickText searches the shipped-status dialog's whole view tree for the button with that
		// text.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开始试用");
		Intent report = next(trials);
		assertEquals("2007", report.getStringExtra("probationId"));
		assertNotNull(report.getStringExtra("probationTitle"));

		clickRow(list, headers); // finished, report published
		assertEquals("3001", next(trials).getStringExtra("reportId"));
		// A finished trial whose report is still under review only shows a toast and starts
		// nothing.
		clickRow(list, headers + 1); // finished, report under review
		assertEquals("等待审核中", ShadowToast.getTextOfLatestToast());

		// a recycled last row shows its divider again in another position
		View last = row(list, headers + 3);
		assertEquals(View.GONE, last.findViewById(R.id.view_line).getVisibility());
		// The last row hides its divider. getWrappedAdapter bypasses the header wrapper, so
		// position 0 is the first data row, and binding it into that view must show the divider
		// again.
		View reused = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, last, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.view_line).getVisibility());

		// the broadcast reloads: a trial finished meanwhile leaves three open rows, one header
		synchronized (StubServer.class) {
			// Completing trial 2001 moves it from open to finished. The adapter then gains one
			// row, the header count is unchanged, and the container holds three children.
			find(user("10001").getAsJsonArray("probations"), "probationId", "2001").addProperty("completed", true);
		}
		int rows = list.getAdapter().getCount();
		AppUtil.sendBroadcastForRefreshProbations();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == rows + 1);
		// Laying the list out again attaches the rebuilt header before it is looked up.
		row(list, 0);
		ViewGroup reloaded = (ViewGroup) trials.getWindow().getDecorView().findViewById(R.id.ll_container_porbations);
		assertEquals(3, reloaded.getChildCount());
		assertEquals(headers, list.getHeaderViewsCount());

		loginAs("10002"); // no trials: the backend answers no result object
		UserProbationsActivity empty = open(new Intent(), UserProbationsActivity.class);
		TestSupport.waitFor(() -> empty.findViewById(R.id.ll_no_probation).getVisibility() == View.VISIBLE);
		// a trial applied for meanwhile: the reload lists it without the placeholder
		synchronized (StubServer.class) {
			// A copy of 10004's entry for trial 2001 stands for an application made meanwhile. The
			// reload must build the open-trials container and hide the empty placeholder.
			user("10002").getAsJsonArray("probations").add(find(user("10004").getAsJsonArray("probations"), "probationId", "2001").deepCopy());
		}
		AppUtil.sendBroadcastForRefreshProbations();
		TestSupport.waitFor(() -> empty.getWindow().getDecorView().findViewById(R.id.ll_container_porbations) != null);
		assertEquals(View.GONE, empty.findViewById(R.id.ll_no_probation).getVisibility());
	}

	@Test
	public void messagesOpenTheirTargetsAndMarkRead() {
		loginAs("10001");
		UserMessageActivity msgs = open(new Intent(), UserMessageActivity.class);
		ListView list = (ListView) msgs.findViewById(R.id.lv_message);
		// More than eight rows means the first page is in. Each tap below is routed by the
		// message's type.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 8);
		int first = list.getHeaderViewsCount();
		assertEquals("回复了你", ((TextView) row(list, first).findViewById(R.id.tv_message_type)).getText().toString());

		clickRow(list, first); // a reply
		Intent comments = next(msgs);
		// The class is compared by simple name, which simpleName strips from the component.
		assertEquals("CommnetListActivity", simpleName(comments));
		assertEquals("3001", comments.getStringExtra("reportId"));
		clickRow(list, first + 1); // a like of a report
		assertEquals("ProbationReportDetailActivity", simpleName(next(msgs)));
		clickRow(list, first + 3); // system: a trial passed → my trials, marked read
		assertEquals("UserProbationsActivity", simpleName(next(msgs)));
		// The passed-trial message is marked read twice: its dot is hidden at once, and the
		// server's message 9004 is later set to read "1".
		assertEquals(View.INVISIBLE, row(list, first + 3).findViewById(R.id.iv_isread).getVisibility());
		TestSupport.waitFor(() -> "1".equals(find("messages", "likeId", "9004").get("read").getAsString()));
		clickRow(list, first + 4); // system: a trial → the trial page
		assertEquals("2009", next(msgs).getStringExtra("probationId"));
		clickRow(list, first + 7); // system: identity checked
		assertEquals("IdentityAuthActivity", simpleName(next(msgs)));
		clickRow(list, first + 6); // system: activity page in the browser
		assertEquals("http://www.shop-api.example/h5/activity?id=2", next(msgs).getStringExtra("url"));

		click(msgs, R.id.iv_back_message);
		// Going back returns isRefresh true in the result Intent.
		assertTrue(shadowOf(msgs).getResultIntent().getBooleanExtra("isRefresh", false));
	}

	@Test
	public void messagesLoadMoreAgainAfterARefresh() {
		loginAs("10001");
		UserMessageActivity msgs = open(new Intent(), UserMessageActivity.class);
		IOSListView list = (IOSListView) msgs.findViewById(R.id.lv_message);
		// Eight messages fill less than a page, so loadMore finds nothing more and hides the
		// footer.
		TestSupport.waitFor(() -> rows(list) == 8);
		loadMore(list); // no second page: the end
		TestSupport.waitFor(() -> footer(list).getVisibility() == View.GONE);
		// Three copies of reply 9001 with new ids and creation times make eleven messages.
		// pullDown must reset paging, so the footer shows again and loadMore fetches the eleventh.
		synchronized (StubServer.class) { // three new replies: eleven, two pages
			for (int n = 0; n < 3; n++) {
				JsonObject m = find("messages", "likeId", "9001").deepCopy();
				m.addProperty("likeId", "9100" + n);
				m.addProperty("creationTime", 1500000000000L + n);
				StubServer.data().getAsJsonArray("messages").add(m);
			}
		}
		pullDown(list);
		TestSupport.waitFor(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		loadMore(list);
		TestSupport.waitFor(() -> rows(list) == 11);
	}

	@Test
	public void identityCheckNeedsAPhotoThenSubmits() throws Exception {
		loginAs("10002");
		UserCenterActivity center = open(new Intent(), UserCenterActivity.class);
		TestSupport.waitFor(() -> "阿品店主".equals(text(center, R.id.user_nick_text_center)));
		click(center, R.id.userinfo_realname_auth_rel);
		Intent start = next(center);
		IdentityAuthActivity auth = open(start, IdentityAuthActivity.class);
		View nextBtn = auth.findViewById(R.id.identity_auth_nextbtn);
		// Tapping next without a photo opens the photo step and leaves next disabled. The
		// big-image button stays hidden until a photo is chosen.
		nextBtn.performClick();
		assertEquals(View.VISIBLE, auth.findViewById(R.id.identity_auth_photograph_layout).getVisibility());
		assertFalse(nextBtn.isEnabled());
		assertEquals(View.GONE, auth.findViewById(R.id.identity_auth_look_bigimg_btn).getVisibility());

		click(auth, R.id.identity_auth_img_againbtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.selectphoto_new).performClick();
		// The Uri from PickedPhoto.pick() is returned as the result of the intent the picker
		// option started; next enables once that photo has been handled.
		shadowOf(auth).receiveResult(next(auth), Activity.RESULT_OK, new Intent().setData(PickedPhoto.pick()));
		TestSupport.waitFor(nextBtn::isEnabled);
		click(auth, R.id.identity_auth_look_bigimg_btn);
		Intent big = next(auth);
		// The big-image screen gets a path that must point to an existing file, and tapping its
		// image closes it.
		assertTrue(new java.io.File(big.getStringExtra("imgPath")).isFile());
		IdentityAuthBigImgActivity bigImg = open(big, IdentityAuthBigImgActivity.class);
		click(bigImg, R.id.identity_auth_bigimg);
		assertTrue(bigImg.isFinishing());

		// Submitting sets identityStatus to 1 on the server. The center then receives RESULT_OK
		// with no data and shows the waiting status.
		nextBtn.performClick();
		TestSupport.waitFor(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast());
		assertEquals(1, user("10002").get("identityStatus").getAsInt());
		shadowOf(center).receiveResult(start, Activity.RESULT_OK, null);
		assertEquals("等待审核", text(center, R.id.userinfo_realname_auth_status));
	}

	// ---- helpers

	/** Lays the list out tall enough for every row and returns the row at a list position (headers counted). */
	private static View row(ListView list, int position) {
		// A 480×8000 layout makes every row in these lists a child. Past that height getChildAt
		// would return null.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickRow(ListView list, int position) {
		// The laid-out row and the adapter's id are passed, so the item listener gets the same
		// arguments as a real tap.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/**
	 * This is a depth-first search that returns true once a click is handled. A matching TextView
	 * without a click listener returns false, and the search goes on to the next sibling.
	 */
	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String simpleName(Intent i) {
		// The greedy pattern removes everything up to the last dot, leaving the simple class name.
		return i.getComponent().getClassName().replaceAll(".*\\.", "");
	}
}
