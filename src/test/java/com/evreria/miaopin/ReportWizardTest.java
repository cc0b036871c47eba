/*
 * Drives the report wizard for probation 2008 as user 10005. It goes from the description step
 * through the surface, score, suggestion, shopkeeper and title steps to preview, publish and the
 * reports list, and also drives the publish-food screen with its shop binding. The wizard's steps
 * share one draft, saved with FileUtils under draftKey; each step writes to it, and opening a step
 * later restores from it. Pictures come from PickedPhoto through the picture sheet, or from a PNG
 * written to the camera's output Uri. follow moves between steps by clicking and opening the
 * intent that the click started.
 */
package com.evreria.miaopin;

import static com.evreria.miaopin.TestSupport.open;
import static com.evreria.miaopin.TestSupport.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evreria.miaopin.server.StubServer;
import com.evreria.miaopin.shakeactivity.BindJYBAccountActivity;
import com.evreria.miaopin.shakeactivity.ProbationReportsActivity;
import com.evreria.miaopin.shakeactivity.ProductDetailsActivity;
import com.evreria.miaopin.shakeactivity.PublishFoodActivity;
import com.evreria.miaopin.shakeactivity.ReportDisplayLocationActivity;
import com.evreria.miaopin.shakeactivity.ReportsTempActivity_Score;
import com.evreria.miaopin.shakeactivity.ReportsTempActivity_Suggest;
import com.evreria.miaopin.shakeactivity.ReportsTempActivity_Surface;
import com.evreria.miaopin.shakeactivity.ReportsTempActivity_TextDesc;
import com.evreria.miaopin.shakeactivity.ReportsTempActivity_Title;
import com.evreria.miaopin.shakeactivity.ShangjiaProductActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ImageUtils;
import com.evreria.miaopin.util.ReportDataUtils;
import com.evreria.miaopin.view.drag.DragGridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The report wizard, its pictures, sorting, preview and publish; publish food. */
@RunWith(RobolectricTestRunner.class)
public class ReportWizardTest {

	private static final String PID = "2008"; // 内蒙古牛肉干, shipped to 10005

	@Before
	public void setUp() {
		// Each test starts from the server TestSupport prepares and logs in as 10005, whose id is
		// part of draftKey. It also installs the media provider, so gallery picks and the camera's
		// media scan resolve.
		TestSupport.server();
		TestSupport.loginAs("10005");
		PickedPhoto.install();
	}

	private static File photo() throws Exception {
		// A 64x48 PNG in a temp file, for places where a picture must exist on disk before any
		// screen opens.
		File f = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Opens the picture sheet from the view and picks a new photo from the gallery. */
	private static void pickPhoto(Activity a, int addId) throws Exception {
		// The add view opens the picture sheet, and its pick option starts the gallery. The result
		// carries PickedPhoto's Uri, which the provider maps to the new PNG's path.
		a.findViewById(addId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selectphoto_new).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedPhoto.pick()));
	}

	private static String draftKey() {
		// For PID 2008 this gives save_reports_data_2008_10005, so the key is tied to the user
		// that setUp logs in.
		return "save_reports_data_" + PID + "_10005";
	}

	private static JSONObject draft() throws Exception {
		// An absent draft reads as {}, an empty object, so callers can look up steps without a
		// null check.
		return new JSONObject(FileUtils.getString(draftKey(), "{}"));
	}

	private static Intent step(String type) {
		// Opens one step directly with the probation id and a reports_type, without walking
		// through the steps before it.
		return new Intent().putExtra("probationId", PID).putExtra("reports_type", type);
	}

	/** Clicks the view and opens the screen it starts, with the intent it gave. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The started intent's component names the next screen's class, and that screen is opened
		// with the same intent so its extras reach it. The caller's T must match that class, or
		// the assignment fails with a ClassCastException.
		return open(next, (Class<T>) Class.forName(next.getComponent().getClassName()));
	}

	private static void later(long ms) {
		// Moves the main looper's clock forward by ms and runs the delayed tasks that fall due.
		// The surface step's Next check and the drag's long press both depend on this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void addText(Activity a, String text) {
		// The add-text view opens a dialog; the text is typed into it and added as one row.
		a.findViewById(R.id.add_text_ll).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.evaluation_template_textdit_input)).setText(text);
		d.findViewById(R.id.evaluation_template_textdit_addtextbtn).performClick();
	}

	/** Opens the picture sheet from the view, takes a photo with the camera screen and returns it. */
	private static void takePhoto(Activity a, int addId) throws Exception {
		a.findViewById(addId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takephoto_new).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		// The camera intent names an output Uri. The PNG is written to its path, and the result
		// carries no data because the picture already sits at that Uri.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static int rows(Activity a) {
		return ((LinearLayout) a.findViewById(R.id.reports_temp_surface_imgtext_layout)).getChildCount();
	}

	private static String rowKind(Activity a, int i) {
		LinearLayout rows = a.findViewById(R.id.reports_temp_surface_imgtext_layout);
		// A row's report_item_tj label gives its kind: item_text or item_img in these tests.
		return ((TextView) rows.getChildAt(i).findViewById(R.id.report_item_tj)).getText().toString();
	}

	/** A draft with a text and a picture for the first step, as the surface step saves it. */
	private static void seedSurfaceDraft() throws Exception {
		// ImageUtils copies a fresh photo into the report's cache, and the copy's local path goes
		// into the draft, just as the surface step saves it.
		String local = ImageUtils.decodeBitmapReport(RuntimeEnvironment.getApplication(), photo().getPath(), 100, PID)
				.getLocalPath();
		// The text has sortWeight 0 and the picture 1. setup_1 also gets score 4, which the score,
		// preview and restore tests read back.
		JSONArray info = new JSONArray().put(new JSONObject().put("sortWeight", "0").put("isText", "1").put("reportText", "颜色深红"))
				.put(new JSONObject().put("sortWeight", "1").put("isText", "0").put("reportPicture", local));
		ReportDataUtils.saveReportData(PID, "1", "setup_1", "info", info);
		ReportDataUtils.saveReportData(PID, "2", "setup_1", "score", 4f);
	}

	private static JsonObject lastReport() {
		JsonArray rs = StubServer.data().getAsJsonArray("reports");
		// The newest report is the last in the server's list, which holds three reports before
		// anything is published here.
		return rs.get(rs.size() - 1).getAsJsonObject();
	}

	/** Fills a surface step with a text and a photo; Next turns on at the next check. */
	private static void fillSurface(ReportsTempActivity_Surface a, String text) throws Exception {
		addText(a, text);
		pickPhoto(a, R.id.add_img_ll);
		// The text and the picture make two rows. Next is not checked until a second of looper
		// time has passed.
		TestSupport.waitFor(() -> rows(a) == 2);
		later(1000);
		assertTrue(a.findViewById(R.id.reports_temp_surface_nextbtn).isEnabled());
	}

	private static void rate(Activity a, int id, float stars) {
		((RatingBar) a.findViewById(id)).setRating(stars);
	}

	@Test
	public void walksEveryStepIntoOneDraftAndExitClosesThemAll() throws Exception {
		// The walk visits ten screens: description, surface and score for looks, surface and score
		// for use, two suggestion screens, the shopkeeper screen, the overall score and the title.
		// Each one is reached through the button that starts it.
		ReportsTempActivity_TextDesc desc = open(new Intent().putExtra("probationId", PID).putExtra("probationTitle", "内蒙古牛肉干"), ReportsTempActivity_TextDesc.class);
		ReportsTempActivity_Surface look = follow(desc, R.id.reports_temp_textdesc_startbtn);
		fillSurface(look, "颜色深红");
		ReportsTempActivity_Score lookScore = follow(look, R.id.reports_temp_surface_nextbtn);
		rate(lookScore, R.id.reports_temp_score_ratingbar, 4);
		ReportsTempActivity_Surface use = follow(lookScore, R.id.reports_temp_score_nextbtn);
		fillSurface(use, "越嚼越香");
		ReportsTempActivity_Score useScore = follow(use, R.id.reports_temp_surface_nextbtn);
		rate(useScore, R.id.reports_temp_score_ratingbar, 5);
		ReportsTempActivity_Suggest recommend = follow(useScore, R.id.reports_temp_score_nextbtn);
		type(recommend, R.id.reports_temp_suggest1_et, "适合下酒");
		ReportsTempActivity_Suggest tips = follow(recommend, R.id.reports_temp_suggest_nextbtn);
		type(tips, R.id.reports_temp_suggest1_et, "密封保存");
		// The shopkeeper screen's class is never named here, so it is held as a plain Activity.
		Activity keeper = follow(tips, R.id.reports_temp_suggest_nextbtn);
		type(keeper, R.id.reports_temp_toshopkeeper_et, "发货很快");
		rate(keeper, R.id.reports_temp_toshopkeeper_ratingbar, 5);
		ReportsTempActivity_Score whole = follow(keeper, R.id.reports_temp_toshopkeeper_nextbtn);
		rate(whole, R.id.reports_temp_score_ratingbar, 5);
		ReportsTempActivity_Title title = follow(whole, R.id.reports_temp_score_nextbtn);
		List<Activity> steps = Arrays.asList(desc, look, lookScore, use, useScore, recommend, tips, keeper, whole, title);

		// The draft keeps the walk under setup_1 to setup_6: look info and score, use info and
		// score, the two suggestion texts, the shopkeeper text, and the overall score.
		JSONObject d = draft();
		assertEquals(2, d.getJSONObject("setup_1").getJSONArray("info").length());
		assertEquals(4.0, d.getJSONObject("setup_1").getDouble("score"), 0.01);
		assertEquals("越嚼越香", d.getJSONObject("setup_2").getJSONArray("info").getJSONObject(0).getString("reportText"));
		assertEquals(5.0, d.getJSONObject("setup_2").getDouble("score"), 0.01);
		assertEquals("适合下酒", d.getJSONObject("setup_3").getJSONArray("info").getJSONObject(0).getString("reportText"));
		assertEquals("密封保存", d.getJSONObject("setup_4").getJSONArray("info").getJSONObject(0).getString("reportText"));
		assertEquals("发货很快", d.getJSONObject("setup_5").getJSONArray("info").getJSONObject(0).getString("reportText"));
		assertEquals(5.0, d.getJSONObject("setup_6").getDouble("score"), 0.01);
		// On the title step the progress bar spans the full screen width.
		assertEquals(AppUtil.getScreenWidth(), title.findViewById(R.id.report_progress).getLayoutParams().width);

		// Cancel on the title step finishes all ten screens, earlier steps included, once the
		// looper has idled.
		title.findViewById(R.id.reports_temp_title_cancelbtn).performClick();
		TestSupport.idle();
		for (Activity a : steps) assertTrue(a.getClass().getSimpleName(), a.isFinishing());
	}

	@Test
	public void takesAndPicksPicturesAndRemovesOne() throws Exception {
		ReportsTempActivity_Surface a = open(step("reports_surface"), ReportsTempActivity_Surface.class);
		// The camera photo gives the first row and the gallery pick the second. The picked picture
		// is copied into the report's cache dir, and that copy's path is what its row shows.
		takePhoto(a, R.id.add_img_ll);
		TestSupport.waitFor(() -> rows(a) == 1);
		pickPhoto(a, R.id.add_img_ll);
		TestSupport.waitFor(() -> rows(a) == 2);
		LinearLayout list = a.findViewById(R.id.reports_temp_surface_imgtext_layout);
		String path = ((TextView) list.getChildAt(1).findViewById(R.id.report_item_imgpath)).getText().toString();
		assertTrue(path.startsWith(ImageUtils.getPicCacheDir(a, PID).getPath()));
		assertTrue(new File(path).isFile());

		// Deleting row 0 removes the camera photo. After saving, the draft's only info entry is
		// the picked picture's path.
		list.getChildAt(0).findViewById(R.id.iv_delete_img).performClick();
		assertEquals(1, rows(a));
		a.findViewById(R.id.reports_temp_surface_savebtn).performClick();
		assertEquals(path, draft().getJSONObject("setup_1").getJSONArray("info").getJSONObject(0).getString("reportPicture"));
	}

	@Test
	public void reordersRowsByDraggingInSortMode() throws Exception {
		// The seeded draft puts the text row first and the picture row second.
		seedSurfaceDraft();
		ReportsTempActivity_Surface a = open(step("reports_surface"), ReportsTempActivity_Surface.class);
		assertEquals("item_text", rowKind(a, 0));
		a.findViewById(R.id.reports_temp_surface_editsort).performClick();
		// A short wait lets the sort grid lay out, so its children have positions.
		later(100);
		DragGridView grid = a.findViewById(R.id.reports_imgtext_sort_gridview);
		View first = grid.getChildAt(0), second = grid.getChildAt(1);
		// The touch points are the centres of the first and second cells, in grid coordinates.
		float x0 = first.getLeft() + first.getWidth() / 2f, y0 = first.getTop() + first.getHeight() / 2f;
		float x1 = second.getLeft() + second.getWidth() / 2f, y1 = second.getTop() + second.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Holding the press past the long-press timeout (plus 50 ms) starts a drag. The move to
		// the second cell's centre and the lift then drop the text into the picture's place.
		later(ViewConfiguration.getLongPressTimeout() + 50);
		assertTrue(grid.isDrag());
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x1, y1, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x1, y1, 0));
		assertFalse(grid.isDrag());

		// Finishing sort rebuilds the rows in their new order: picture first, then text.
		a.findViewById(R.id.reports_temp_finishsort).performClick();
		TestSupport.idle();
		assertEquals(2, rows(a));
		assertEquals("item_img", rowKind(a, 0));
		assertEquals("item_text", rowKind(a, 1));
	}

	@Test
	public void previewShowsTheDraftsSteps() throws Exception {
		seedSurfaceDraft();
		// Adds a setup_3 suggestion and a setup_7 title to the seeded draft.
		ReportDataUtils.saveReportData(PID, "5", "setup_3", "info", new JSONArray()
				.put(new JSONObject().put("sortWeight", "1").put("isText", "1").put("reportText", "适合下酒")));
		ReportDataUtils.saveReportData(PID, "10", "setup_7", "reportTitle", "越嚼越香的牛肉干");
		ReportsTempActivity_Score score = open(step("reports_surface"), ReportsTempActivity_Score.class);
		// The preview shows the setup_7 title, the setup_1 score of 4, the two setup_1 rows and
		// the one setup_3 suggestion.
		ReportDisplayLocationActivity preview = follow(score, R.id.reports_temp_score_previewbtn);
		assertEquals("越嚼越香的牛肉干", ((TextView) preview.findViewById(R.id.tv_report_title_loc)).getText().toString());
		assertEquals(4f, ((RatingBar) preview.findViewById(R.id.rb_app_score_loc)).getRating(), 0.01f);
		assertEquals(2, ((LinearLayout) preview.findViewById(R.id.ll_report_app_loc)).getChildCount());
		assertEquals(1, ((LinearLayout) preview.findViewById(R.id.ll_report_des_loc)).getChildCount());
	}

	@Test
	public void publishesTheReportWhichThenReadsBackInTheTrialsList() throws Exception {
		seedSurfaceDraft();
		List<String> broadcasts = new ArrayList<>();
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				broadcasts.add(i.getAction());
			}
		};
		// Listens for the two broadcasts that publishing sends: refresh_user_probations and
		// ref_userinfo.
		IntentFilter f = new IntentFilter("com.evreria.miaopin.refresh_user_probations");
		f.addAction("ref_userinfo");
		AppUtil.getLocalBroadcastManager().registerReceiver(r, f);

		ReportsTempActivity_Title title = open(new Intent().putExtra("probationId", PID), ReportsTempActivity_Title.class);
		type(title, R.id.reports_temp_title_et, "越嚼越香的牛肉干");
		pickPhoto(title, R.id.report_addimg_iv);
		Button publish = title.findViewById(R.id.reports_temp_title_publishbtn);
		// Publish becomes enabled only once both the title and the cover picture are in.
		TestSupport.waitFor(publish::isEnabled);
		publish.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		// Publishing, confirmed in the dialog, ends by clearing the draft, so the stored string
		// becomes empty.
		TestSupport.waitFor(() -> FileUtils.getString(draftKey(), "").isEmpty());

		JsonObject report = lastReport();
		assertEquals("越嚼越香的牛肉干", report.get("reportTitle").getAsString());
		assertTrue(report.get("coverPicture").getAsString().startsWith(StubServer.BASE + "/uploads/"));
		// Item 1 of the first content is the seeded picture (sortWeight 1). Like the cover, it now
		// holds an uploads address, and the local picture cache for 2008 is gone.
		String picture = report.getAsJsonArray("contents").get(0).getAsJsonObject().getAsJsonArray("items")
				.get(1).getAsJsonObject().get("reportPicture").getAsString();
		assertTrue(picture.startsWith(StubServer.BASE + "/uploads/"));
		assertFalse(ImageUtils.getPicCacheDir(title, PID).exists());
		// The broadcasts are delivered once the looper idles.
		TestSupport.idle();
		assertTrue(broadcasts.contains("com.evreria.miaopin.refresh_user_probations"));
		assertTrue(broadcasts.contains("ref_userinfo"));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelbut).performClick(); // 我知道了

		ProbationReportsActivity list = open(new Intent().putExtra("probationId", PID), ProbationReportsActivity.class);
		ListView lv = list.findViewById(R.id.lv_probation_reports);
		// The list is read once it has more than three rows; row 2 then holds the new report's
		// title.
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("越嚼越香的牛肉干", ((TextView) row.findViewById(R.id.tv_report_title)).getText().toString());
	}

	@Test
	public void restoresTheDraftWhenAStepIsOpenedAgain() throws Exception {
		seedSurfaceDraft();
		// The seeded draft restores both rows, and with them present, Next is enabled at once.
		ReportsTempActivity_Surface surface = open(step("reports_surface"), ReportsTempActivity_Surface.class);
		assertEquals(2, rows(surface));
		assertTrue(surface.findViewById(R.id.reports_temp_surface_nextbtn).isEnabled());
		ReportsTempActivity_Score score = open(step("reports_surface"), ReportsTempActivity_Score.class);
		assertEquals(4f, ((RatingBar) score.findViewById(R.id.reports_temp_score_ratingbar)).getRating(), 0.01f);

		// Three suggestions saved and restored; the restored third row still drives Next and Add.
		ReportsTempActivity_Suggest suggest = open(step("reports_recommend "), ReportsTempActivity_Suggest.class);
		type(suggest, R.id.reports_temp_suggest1_et, "一");
		type(suggest, R.id.reports_temp_suggest2_et, "二");
		// Two fixed fields plus one added row make the three suggestions; the added row goes into
		// suggestlist_ll.
		suggest.findViewById(R.id.reports_temp_addsuggest_iv).performClick();
		LinearLayout added = suggest.findViewById(R.id.reports_temp_suggestlist_ll);
		((EditText) added.getChildAt(0).findViewById(R.id.suggest_et)).setText("三");
		suggest.findViewById(R.id.reports_temp_suggest_savebtn).performClick();
		// Reopening restores the third suggestion as one added row, and that row still drives Add.
		// With text in it Add is enabled, and clearing it disables Add.
		ReportsTempActivity_Suggest again = open(step("reports_recommend "), ReportsTempActivity_Suggest.class);
		LinearLayout restored = again.findViewById(R.id.reports_temp_suggestlist_ll);
		assertEquals(1, restored.getChildCount());
		assertTrue(again.findViewById(R.id.reports_temp_addsuggest_iv).isEnabled());
		((EditText) restored.getChildAt(0).findViewById(R.id.suggest_et)).setText("");
		assertFalse(again.findViewById(R.id.reports_temp_addsuggest_iv).isEnabled());

		// A saved setup_7 title fills the title field when the title step opens.
		ReportDataUtils.saveReportData(PID, "10", "setup_7", "reportTitle", "牛肉干");
		ReportsTempActivity_Title title = open(new Intent().putExtra("probationId", PID), ReportsTempActivity_Title.class);
		assertEquals("牛肉干", ((TextView) title.findViewById(R.id.reports_temp_title_et)).getText().toString());
	}

	@Test
	public void refusesToPublishWithoutATitleOrCoverOrWithATooLongTitle() throws Exception {
		seedSurfaceDraft();
		ReportsTempActivity_Title title = open(new Intent().putExtra("probationId", PID), ReportsTempActivity_Title.class);
		Button publish = title.findViewById(R.id.reports_temp_title_publishbtn);
		type(title, R.id.reports_temp_title_et, "牛肉干");
		// Publish stays disabled until both a title and a cover exist. It turns off again for an
		// empty title or one over the length limit, and the server keeps its three reports
		// throughout.
		assertFalse(publish.isEnabled()); // no cover
		pickPhoto(title, R.id.report_addimg_iv);
		TestSupport.waitFor(publish::isEnabled);
		type(title, R.id.reports_temp_title_et, "");
		assertFalse(publish.isEnabled()); // no title
		type(title, R.id.reports_temp_title_et, "这是一个非常非常长的报告标题，一共超过了三十个字，所以不能发布出去的");
		assertFalse(publish.isEnabled());
		assertEquals(3, StubServer.data().getAsJsonArray("reports").size());
	}

	@Test
	public void publishesFoodFromABoundShop() {
		FileUtils.saveString("userid", "10002"); // 阿品店主, shop apin_shop not bound yet
		// bindstatus 0 opens the screen unbound, showing the bind button.
		PublishFoodActivity a = open(new Intent().putExtra("bindstatus", "0"), PublishFoodActivity.class);
		a.findViewById(R.id.click_bind_jyb_account_btn).performClick();
		Dialog bind = ShadowDialog.getLatestDialog();
		((EditText) bind.findViewById(R.id.bind_jyb_account_et)).setText("apin_shop");
		((EditText) bind.findViewById(R.id.bind_jyb_password_et)).setText("wrong");
		bind.findViewById(R.id.bind_jyb_bindbtn).performClick();
		// A wrong password brings the server's error toast, and the unbound layout stays.
		TestSupport.waitFor(() -> "店铺账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_bindjyb_ll).getVisibility());
		((EditText) bind.findViewById(R.id.bind_jyb_password_et)).setText("shop123");
		bind.findViewById(R.id.bind_jyb_bindbtn).performClick();
		ListView lv = a.findViewById(R.id.user_shangjia_food_list);
		// Six products on sale plus three rows that are not products. The head at position 1 shows
		// the bound shop's name, and the last row loads more.
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6 + 3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bindjyb_food_list_ll).getVisibility());
		View head = lv.getAdapter().getView(1, null, lv);
		assertEquals("阿品小铺", ((TextView) head.findViewById(R.id.bind_jyb_shopname_tv)).getText().toString());

		// Delisting the product in row 2, once confirmed, takes the list from 6 + 3 to 5 + 3.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.publish_food_xiajia_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 5 + 3);
		assertEquals("下架成功", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.select_shangjia_product_rl).performClick();
		Intent warehouse = shadowOf(a).getNextStartedActivity();
		// The product picker opens the warehouse screen for shop 501, passed as a string extra.
		assertEquals(ShangjiaProductActivity.class.getName(), warehouse.getComponent().getClassName());
		assertEquals("501", warehouse.getStringExtra("shopwebid"));
		// A click on position 2 opens that product's page, with shopwebId 501 as an int extra.
		lv.performItemClick(null, 2, 2);
		Intent product = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(501, product.getIntExtra("shopwebId", -1));

		// Load more (nothing left: the page answers no result at all), unbind, rename the shop, bind
		// again: page 1 and the new name.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		TestSupport.waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		// Unbinding through the head's button, once confirmed, brings back the unbound layout.
		head.findViewById(R.id.relieve_bind_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.no_bindjyb_ll).getVisibility() == View.VISIBLE);
		// The shop's name is changed on the server between unbinding and binding again.
		for (JsonElement e : StubServer.data().getAsJsonArray("shops"))
			if (e.getAsJsonObject().get("account").getAsString().equals("apin_shop"))
				e.getAsJsonObject().addProperty("shopName", "阿品新铺");
		a.findViewById(R.id.click_bind_jyb_account_btn).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.bind_jyb_account_et)).setText("apin_shop");
		((EditText) again.findViewById(R.id.bind_jyb_password_et)).setText("shop123");
		again.findViewById(R.id.bind_jyb_bindbtn).performClick();
		// Binding again refreshes the head with the new name, and the list holds page 1's five
		// products rather than adding to the old rows.
		TestSupport.waitFor(() -> "阿品新铺".equals(((TextView) head.findViewById(R.id.bind_jyb_shopname_tv)).getText().toString()));
		assertEquals(5 + 3, lv.getAdapter().getCount());
	}

	@Test
	public void aFailedLoadMoreOfPublishedFoodIsTriedAgain() {
		FileUtils.saveString("userid", "10004"); // 阿东, bound to adong_shop
		// Five copies of 4012 join the six products on sale: 6 + 5 = 11, so the first page shows
		// ten and one is left for page 2. Each copy gets its own productId and a productReviewId
		// of id + 3000 (4101 gets 7101).
		synchronized (StubServer.class) { // 11 products on sale: a second page of one
			JsonArray products = StubServer.data().getAsJsonArray("products");
			for (int id = 4101; id <= 4105; id++) {
				JsonObject p = TestSupport.find(products, "productId", "4012").deepCopy();
				p.addProperty("productId", id);
				p.addProperty("productReviewId", id + 3000);
				products.add(p);
			}
		}
		// bindstatus 1 opens the screen already bound, as user 10004.
		PublishFoodActivity a = open(new Intent().putExtra("bindstatus", "1"), PublishFoodActivity.class);
		ListView lv = a.findViewById(R.id.user_shangjia_food_list);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10 + 3);
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// Page 2 fails while the server is down. The same footer, tapped again once the server is
		// up, brings the eleventh product.
		StubServer.setDown(true);
		more.performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		StubServer.setDown(false);
		more.performClick();
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 11 + 3);
	}

	@Test
	public void bindScreenOpensByIntentAndOffersTheDownload() {
		BindJYBAccountActivity a = open(new Intent(), BindJYBAccountActivity.class);
		// The download button opens a VIEW intent for an address ending in .apk.
		a.findViewById(R.id.btn_download_bind).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith(".apk"));
		// the bind button posts the screen's (empty) account and shows the stand-in's answer
		a.findViewById(R.id.btn_bind_account).performClick();
		// String.valueOf keeps the comparison from failing on a null toast text before any toast
		// has shown.
		TestSupport.waitFor(() -> "请输入账号和密码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void publishesOnARetryAfterAFailedUpload() throws Exception {
		seedSurfaceDraft();
		ReportsTempActivity_Title title = open(new Intent().putExtra("probationId", PID), ReportsTempActivity_Title.class);
		type(title, R.id.reports_temp_title_et, "牛肉干");
		pickPhoto(title, R.id.report_addimg_iv);
		Button publish = title.findViewById(R.id.reports_temp_title_publishbtn);
		TestSupport.waitFor(publish::isEnabled);
		// The server refuses one upload. The first publish then shows the upload failure toast,
		// adds no report, and leaves an uploads address from the server in the draft.
		StubServer.refuseUploads(1);
		publish.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		TestSupport.waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast())
				&& FileUtils.getString(draftKey(), "").contains("uploads"));
		assertEquals(3, StubServer.data().getAsJsonArray("reports").size());

		// The second publish goes through: it clears the draft, and the newest report carries the
		// title.
		publish.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		TestSupport.waitFor(() -> FileUtils.getString(draftKey(), "").isEmpty());
		assertEquals("牛肉干", lastReport().get("reportTitle").getAsString());
	}
}
