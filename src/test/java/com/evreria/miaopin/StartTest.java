/*
 * Robolectric tests cover the launch path from splash through guide to main, the main screen's
 * three paged lists with their paging, errors and retries, the start-up update dialog and the
 * double-back exit, all against StubServer reseeded before each test. Lists are IOSListView
 * instances whose adapters include header and footer views, so rows and item offset positions by
 * getHeaderViewsCount. Tabs are switched through the ViewPager with the looper idled afterwards;
 * answers arrive asynchronously and are polled with waitFor. Values saved through FileUtils, such
 * as userid and last_version, decide which screens open and where taps lead.
 */
package com.evreria.miaopin;

import static com.evreria.miaopin.TestSupport.loadMore;
import static com.evreria.miaopin.TestSupport.pullDown;
import static com.evreria.miaopin.TestSupport.rows;
import static com.evreria.miaopin.TestSupport.shownAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.model.FineGoods;
import com.evreria.miaopin.model.ProbationProductsList;
import com.evreria.miaopin.server.StubServer;
import com.evreria.miaopin.shakeactivity.GuideActivity;
import com.evreria.miaopin.shakeactivity.MainActivity;
import com.evreria.miaopin.shakeactivity.SettingActivity;
import com.evreria.miaopin.shakeactivity.SplashActivity;
import com.evreria.miaopin.shakeactivity.UserCenterActivity;
import com.evreria.miaopin.shakeactivity.UserInfoActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSListView;
import com.evreria.miaopin.view.LoadingInfoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Launcher, guide, the main screen's three tabs, the start-up update check, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static IOSListView list(Activity a, int id) {
		return (IOSListView) a.findViewById(id);
	}

	/**
	 * Adapter positions count header views first, so data row n sits at headers + n; with the main
	 * list's two headers, row 0 is adapter position 2.
	 */
	private static Object item(IOSListView lv, int row) {
		return lv.getAdapter().getItem(lv.getHeaderViewsCount() + row);
	}

	/**
	 * Idling after the page change lets work posted by the newly shown page run before the test
	 * starts polling its list.
	 */
	private static void selectTab(MainActivity a, int index) {
		((ViewPager) a.findViewById(R.id.slidetab_pager)).setCurrentItem(index);
		TestSupport.idle();
	}

	@Test
	public void firstLaunchGoesThroughTheGuideLaterOnesStraightToMain() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// On a clean install the splash sends the user to the guide and finishes itself.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.colum_contains);
		assertEquals(3, pager.getAdapter().getCount());
		// The enter button is tapped only after moving to the last of the three pages, index 2.
		pager.setCurrentItem(2);
		TestSupport.idle();
		guide.findViewById(R.id.iv_enter).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// A second launch, after the guide has run, goes straight to main.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// an update to a newer versionCode shows the guide again
		FileUtils.saveInt("last_version", AppUtil.getAppVersionCode(splash) - 1);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainShowsTheSeedItemsOfItsThreeTabs() {
		MainActivity a = openMain();
		IOSListView fine = list(a, R.id.home_finegoods_list);
		TestSupport.waitFor(() -> rows(fine) == 5);
		assertEquals("云南野生菌礼盒免费试吃", ((FineGoods.FineGoodsItem) item(fine, 0)).probationTitle);
		assertEquals(2, fine.getHeaderViewsCount()); // its own pull header and the banner pager
		assertNotNull(((ViewPager) a.findViewById(R.id.vp)).getAdapter());
		TestSupport.waitFor(() -> {
			// findViewById on the list returns the first row view that has the picture id, so only
			// that one row's image is checked.
			View shown = fine.findViewById(R.id.home_findgoods_pic_iv);
			// the stand-in's pictures are 160 px wide; the placeholder is not
			return shown != null && ((ImageView) shown).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap().getWidth() == 160;
		});

		selectTab(a, 1);
		IOSListView tryout = list(a, R.id.home_tryoutgoods_list);
		TestSupport.waitFor(() -> rows(tryout) == 5);
		assertEquals("云南野生菌礼盒", ((ProbationProductsList.ProbationProductInfo) item(tryout, 0)).probationName);
		// getView with a null convertView builds a fresh row, so its text is checked without
		// depending on what the list has laid out.
		View row = tryout.getAdapter().getView(tryout.getHeaderViewsCount(), null, tryout);
		assertEquals("云南野生菌礼盒", ((TextView) row.findViewById(R.id.tv_product_des_tryout)).getText().toString());

		selectTab(a, 2);
		IOSListView market = list(a, R.id.lv_market);
		TestSupport.waitFor(() -> rows(market) == 6);
		row = market.getAdapter().getView(market.getHeaderViewsCount(), null, market);
		assertEquals("云南小粒咖啡豆", ((TextView) row.findViewById(R.id.tv_product_title)).getText().toString());
	}

	@Test
	public void recycledTrialRowsDropTheExpertMarkAndMyOwnAvatarOpensMyCenter() {
		// The first market row belongs to user 10002, so with this userid its avatar must lead to
		// the user's own center.
		FileUtils.saveString("userid", "10002");
		MainActivity a = openMain();
		selectTab(a, 1);
		IOSListView tryout = list(a, R.id.home_tryoutgoods_list);
		TestSupport.waitFor(() -> rows(tryout) == 5);
		int h = tryout.getHeaderViewsCount();
		// The third data row shows the expert-only condition; that view is then passed back as
		// convertView for the fourth row, which must clear the text rather than keep it from the
		// recycled view.
		View row = tryout.getAdapter().getView(h + 2, null, tryout);
		assertEquals("达人可申请", ((TextView) row.findViewById(R.id.tv_apply_condition_tryout)).getText().toString());
		row = tryout.getAdapter().getView(h + 3, row, tryout);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_apply_condition_tryout)).getText().toString());

		selectTab(a, 2);
		IOSListView market = list(a, R.id.lv_market);
		TestSupport.waitFor(() -> rows(market) == 6);
		View avatar = market.getAdapter().getView(market.getHeaderViewsCount(), null, market).findViewById(R.id.iv_head_shopuser);
		avatar.performClick();
		assertEquals(UserCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The same avatar view now opens a different screen, so the click handler reads the saved
		// userid when tapped, not when the row was built.
		FileUtils.saveString("userid", "10001");
		avatar.performClick();
		Intent other = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), other.getComponent().getClassName());
		// The default of -1 proves the userId extra is present and names the row's owner, 10002.
		assertEquals(10002, other.getIntExtra("userId", -1));
	}

	@Test
	public void loadMoreAppendsThePageAndPullDownReloadsTheFirst() {
		MainActivity a = openMain();
		IOSListView fine = list(a, R.id.home_finegoods_list);
		TestSupport.waitFor(() -> rows(fine) == 5);
		// The second page adds two items, 5 to 7 rows, and its last item is data row 6.
		loadMore(fine);
		TestSupport.waitFor(() -> rows(fine) == 7);
		assertEquals("福建白茶免费试吃", ((FineGoods.FineGoodsItem) item(fine, 6)).probationTitle);

		// Pulling down reloads only the first page, so the list drops back to 5 rows.
		pullDown(fine);
		TestSupport.waitFor(() -> rows(fine) == 5);
	}

	@Test
	public void withTheServerDownATabShowsTheErrorAndATapRetries() {
		StubServer.setDown(true);
		MainActivity a = openMain();
		LoadingInfoView error = (LoadingInfoView) a.findViewById(R.id.fail_show_tab1);
		// The tab's error view becomes visible once the request fails, and the list stays empty.
		TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list(a, R.id.home_finegoods_list)));

		StubServer.setDown(false);
		// Tapping the error view retries the load, and it hides again after a success.
		error.performClick();
		TestSupport.waitFor(() -> rows(list(a, R.id.home_finegoods_list)) == 5);
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() {
		MainActivity a = openMain();
		selectTab(a, 1);
		IOSListView fine = list(a, R.id.home_finegoods_list);
		IOSListView tryout = list(a, R.id.home_tryoutgoods_list);
		TestSupport.waitFor(() -> rows(fine) == 5 && rows(tryout) == 5);

		StubServer.setDown(true);
		loadMore(fine);
		loadMore(tryout);
		// Each failed load-more shows a toast; waiting for two makes sure both requests have
		// failed before StubServer comes back.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() >= 2);
		StubServer.setDown(false);

		loadMore(fine);
		loadMore(tryout);
		// The retries must fetch page 2 again: fine grows 5 to 7 and tryout 5 to 9, the same as a
		// first successful load-more, so a failure did not advance either page counter.
		TestSupport.waitFor(() -> rows(fine) == 7 && rows(tryout) == 9);
		assertEquals("东北松子", ((ProbationProductsList.ProbationProductInfo) item(tryout, 8)).probationName);
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpdateDialog() {
		MainActivity a = openMain();
		TestSupport.waitFor(() -> shownAlert() != null);
		NewAppAlertDialog d = shownAlert();
		// The title and the release notes come from StubServer's version entry, and the flag
		// records that a newer version exists.
		assertEquals("发现新版本 1.1.0", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("1. 新增试用报告草稿\n2. 修复若干问题", ((TextView) d.findViewById(R.id.message)).getText().toString());
		assertTrue(FileUtils.getBoolean("app_has_new_version", false));
	}

	@Test
	public void withoutANewerVersionNoDialogShows() {
		// The flag is preset to true and read with a default of true, so the wait ends only once
		// the check writes false.
		StubServer.setNewVersion(false);
		FileUtils.saveBoolean("app_has_new_version", true);
		MainActivity a = openMain();
		TestSupport.waitFor(() -> !FileUtils.getBoolean("app_has_new_version", true));
		assertNull(shownAlert());
	}

	@Test
	public void backTwiceExitsAndClosesTheOtherScreens() {
		// Another activity is opened first, because the second back press must finish it as well.
		Activity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
		MainActivity a = openMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only shows a toast and keeps main open.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Idling lets the work posted by the second press run, so both screens are seen finishing.
		TestSupport.idle();
		assertTrue(a.isFinishing());
		assertTrue(other.isFinishing());
	}
}
