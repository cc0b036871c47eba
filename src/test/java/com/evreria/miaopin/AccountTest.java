/*
 * Drives the account screens end to end under Robolectric against StubServer, which holds the
 * server-side user records. Each test opens screens with open, types into and clicks views by id,
 * and uses next to read the intent an activity started, where null means none. waitFor blocks
 * until the answer of an asynchronous request shows. The results are checked on three sides: local
 * FileUtils keys, the server's user record and the chat login in EMChatManager.
 */
package com.evreria.miaopin;

import static com.evreria.miaopin.TestSupport.chooseRegion;
import static com.evreria.miaopin.TestSupport.click;
import static com.evreria.miaopin.TestSupport.find;
import static com.evreria.miaopin.TestSupport.loginAs;
import static com.evreria.miaopin.TestSupport.next;
import static com.evreria.miaopin.TestSupport.open;
import static com.evreria.miaopin.TestSupport.regionsCached;
import static com.evreria.miaopin.TestSupport.text;
import static com.evreria.miaopin.TestSupport.type;
import static com.evreria.miaopin.TestSupport.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.evreria.miaopin.server.StubServer;
import com.evreria.miaopin.shakeactivity.ApplyTryingActivity;
import com.evreria.miaopin.shakeactivity.LoginActivity;
import com.evreria.miaopin.shakeactivity.MainActivity;
import com.evreria.miaopin.shakeactivity.RegistActivity;
import com.evreria.miaopin.shakeactivity.ReportsTempActivity_TextDesc;
import com.evreria.miaopin.shakeactivity.SettingActivity;
import com.evreria.miaopin.shakeactivity.UserCenterActivity;
import com.evreria.miaopin.shakeactivity.UserEditInfoActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;

/** Register, log in, the login gate, log out, edit own profile, my center. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Every test starts from TestSupport.server(). The tests rely on known accounts such as 10001,
	 * 10002 and 10005 with fixed phones and passwords.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * The user tab with nobody logged in leads to registration. After the code is confirmed,
	 * registration finishes and opens the first profile form with no way back; only after that
	 * form is submitted are the user id, the name and the chat login in place.
	 */
	@Test
	public void registerFromMainUserButtonThenFirstProfile() {
		RegistActivity reg = open(next(userButton()), RegistActivity.class);
		type(reg, R.id.register_username_edit, "13912345678");
		type(reg, R.id.register_password_edit, "abc123");
		click(reg, R.id.register_btn);
		// The code entry appears only once the server has answered, so the test waits for it.
		TestSupport.waitFor(() -> reg.findViewById(R.id.vcode_yanzheng_layout).getVisibility() == View.VISIBLE);
		// The code is taken from what the server sent to that phone number.
		type(reg, R.id.vcode_yanzheng, StubServer.sentCode("13912345678"));
		click(reg, R.id.vcode_yanzheng_commit_btn);
		TestSupport.waitFor(reg::isFinishing);
		Intent edit = next(reg);
		assertEquals(UserEditInfoActivity.class.getName(), edit.getComponent().getClassName());
		// The default is true, so this proves the extra was explicitly set to false.
		assertFalse(edit.getBooleanExtra("canback", true));
		String newId = edit.getStringExtra("userId");
		assertEquals("13912345678", FileUtils.getString("account", ""));
		assertEquals("abc123", FileUtils.getString("pass_wd", ""));

		UserEditInfoActivity info = open(edit, UserEditInfoActivity.class);
		// With canback false, the form hides its back button.
		assertEquals(View.GONE, info.findViewById(R.id.back).getVisibility());
		type(info, R.id.et_user_nick, "新人");
		chooseRegion(info, R.id.et_user_shengfen, R.id.et_user_shengfen, "广东省");
		chooseRegion(info, R.id.et_user_city, R.id.et_user_city, "广州市");
		click(info, R.id.edit_userinfo_okbtn);
		TestSupport.waitFor(info::isFinishing);
		assertEquals(newId, FileUtils.getString("userid", ""));
		assertEquals("新人", FileUtils.getString("username", ""));
		// Finishing the first profile also logs the new user into chat under their id.
		assertEquals(newId, EMChatManager.getInstance().getCurrentUser());
		assertEquals("新人", user(newId).get("nickName").getAsString());
	}

	/**
	 * Logging in from the registration screen must close both screens. The push client id stored
	 * beforehand must reach the server record, and login fills every local account key along with
	 * the chat login.
	 */
	@Test
	public void loginFromRegisterScreenClosesBoth() {
		FileUtils.saveString("bind_client_id", "cid-4711"); // as the push receiver keeps it
		RegistActivity reg = open(new Intent(), RegistActivity.class);
		click(reg, R.id.register_loginbtn);
		LoginActivity login = open(next(reg), LoginActivity.class);
		type(login, R.id.login_account_edit, "13800000001");
		type(login, R.id.login_password_edit, "123456");
		click(login, R.id.login_btn);
		TestSupport.waitFor(login::isFinishing);
		// The registration screen under the login screen has to close as well.
		assertTrue(reg.isFinishing());
		assertEquals("cid-4711", user("10001").get("clientId").getAsString());
		assertEquals("10001", FileUtils.getString("userid", ""));
		assertEquals("小妙", FileUtils.getString("username", ""));
		assertEquals("小妙", FileUtils.getString("user_nick", ""));
		assertEquals("13800000001", FileUtils.getString("username_for_h5", ""));
		assertEquals("123456", FileUtils.getString("pass_wd", ""));
		assertTrue(FileUtils.getBoolean("hx_success", false));
		assertEquals("10001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void loginOfAnUnfinishedProfileOpensTheProfileForm() {
		// Changes to the server's user records are made under StubServer's class lock. An empty
		// nickname makes 10005 count as a user whose profile is unfinished.
		synchronized (StubServer.class) { // registered, first profile left unfinished
			user("10005").addProperty("nickName", "");
		}
		LoginActivity login = open(new Intent(), LoginActivity.class);
		type(login, R.id.login_account_edit, "13800000005");
		type(login, R.id.login_password_edit, "333333");
		click(login, R.id.login_btn);
		// A login with an unfinished profile ends the login screen, like any login, and then
		// routes on to the form.
		TestSupport.waitFor(login::isFinishing);
		Intent form = next(login);
		assertEquals(UserEditInfoActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("10005", form.getStringExtra("userId"));
		// The form opened here, like the one after registration, can't be left with back.
		assertFalse(form.getBooleanExtra("canback", true));

		// the form opened later as from my center: the backend has no personal data yet
		loginAs("10005");
		// When opened with no extras, the form loads the logged-in user's data; the loading dialog
		// has to close before the fields are read.
		UserEditInfoActivity later = open(new Intent(), UserEditInfoActivity.class);
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(later, R.id.et_user_nick));
	}

	/**
	 * The steps run in order on the same screen, and each case keeps the field values left by the
	 * one before. Local checks show a toast at once; answers from the server need waitFor.
	 */
	@Test
	public void refusedRegistrationAndLoginInput() {
		RegistActivity reg = open(new Intent(), RegistActivity.class);
		type(reg, R.id.register_username_edit, "12345");
		type(reg, R.id.register_password_edit, "abc123");
		click(reg, R.id.register_btn);
		// A phone number of the wrong length is refused without any request.
		assertEquals("请输入有效的手机号码哦", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_username_edit, "13912345678");
		type(reg, R.id.register_password_edit, "abc");
		click(reg, R.id.register_btn);
		assertEquals("密码不能小于6位哦", ShadowToast.getTextOfLatestToast());
		// a phone already registered: the stand-in answers isUsed
		type(reg, R.id.register_username_edit, "13800000002");
		type(reg, R.id.register_password_edit, "abc123");
		click(reg, R.id.register_btn);
		TestSupport.waitFor(() -> "手机号已被注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
		// The code entry stays hidden when the phone is taken.
		assertEquals(View.GONE, reg.findViewById(R.id.vcode_yanzheng_layout).getVisibility());
		// a wrong code is refused in the app, nothing is registered
		type(reg, R.id.register_username_edit, "13912345678");
		// The password still holds abc123 from the step above.
		click(reg, R.id.register_btn);
		TestSupport.waitFor(() -> reg.findViewById(R.id.vcode_yanzheng_layout).getVisibility() == View.VISIBLE);
		// An appended digit makes the code differ from the one sent.
		type(reg, R.id.vcode_yanzheng, StubServer.sentCode("13912345678") + "9");
		click(reg, R.id.vcode_yanzheng_commit_btn);
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		// A refused code opens no screen, so no account is registered.
		assertNull(next(reg));

		LoginActivity login = open(new Intent(), LoginActivity.class);
		type(login, R.id.login_account_edit, "13800000001");
		type(login, R.id.login_password_edit, "wrong1");
		click(login, R.id.login_btn);
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A failed login stores no user id and keeps the login screen open.
		assertEquals("", FileUtils.getString("userid", ""));
	}

	@Test
	public void loginGateRoutesAndWebUserFinishesProfile() {
		// liking a trial passes the login gate: nobody logged in goes to registration
		ApplyTryingActivity trial = open(new Intent().putExtra("probationId", "2001"), ApplyTryingActivity.class);
		// The like button is used only after the trial's details have loaded, which shows in the
		// title being filled in.
		TestSupport.waitFor(() -> text(trial, R.id.productTitle).length() > 0);
		click(trial, R.id.zanyixia);
		// With nobody logged in, the gate sends the user to registration.
		assertEquals(RegistActivity.class.getName(), next(trial).getComponent().getClassName());

		// a web-login user without a profile is sent to the profile screen
		FileUtils.saveBoolean("need_enter_edituserinfo", true);
		// These three keys mark a user who logged in on the web and hasn't made a profile yet.
		FileUtils.saveString("userid_form_h5", "10002");
		FileUtils.saveString("pwd_h5", "pw-h5");
		click(trial, R.id.zanyixia);
		Intent edit = next(trial);
		assertEquals(UserEditInfoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("10002", edit.getStringExtra("userId"));
		// loginHX asks the form to log that user into chat once the profile is saved.
		assertTrue(edit.getBooleanExtra("loginHX", false));
		UserEditInfoActivity info = open(edit, UserEditInfoActivity.class);
		type(info, R.id.et_user_nick, "阿品");
		chooseRegion(info, R.id.et_user_shengfen, R.id.et_user_shengfen, "浙江省");
		chooseRegion(info, R.id.et_user_city, R.id.et_user_city, "杭州市");
		click(info, R.id.edit_userinfo_okbtn);
		TestSupport.waitFor(info::isFinishing);
		assertEquals("10002", FileUtils.getString("userid", ""));
		assertEquals("阿品", FileUtils.getString("username", ""));
		// Saving the profile clears the flag, so the gate stops sending this user to the form.
		assertFalse(FileUtils.getBoolean("need_enter_edituserinfo", true));

		assertEquals("10002", EMChatManager.getInstance().getCurrentUser());

		// now the gate lets the like through
		click(trial, R.id.zanyixia);
		// No started intent means the gate let the like through.
		assertNull(next(trial));
	}

	/**
	 * Logging out from settings also closes my center, clears the local account keys and the chat
	 * login, and sends the user tab back to registration.
	 */
	@Test
	public void logoutClosesCenterAndUserButtonLeadsToRegister() {
		loginAs("10001");
		UserCenterActivity center = open(new Intent(), UserCenterActivity.class);
		click(center, R.id.userinfo_setting_btn);
		SettingActivity setting = open(next(center), SettingActivity.class);
		click(setting, R.id.logout);
		TestSupport.waitFor(center::isFinishing);
		assertEquals("", FileUtils.getString("userid", ""));
		assertEquals("", FileUtils.getString("username", ""));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertEquals(RegistActivity.class.getName(), next(userButton()).getComponent().getClassName());
	}

	/**
	 * Edits the profile from my center with a new avatar from the gallery. The gallery pick is
	 * followed by the crop screen, whose bitmap is uploaded. The result the form returns then
	 * updates my center, and a second visit checks the saved values and that changing the province
	 * clears the city.
	 */
	@Test
	public void editProfileFromCenterWithGalleryAvatar() throws Exception {
		loginAs("10001");
		// The region list is cached before the form opens.
		regionsCached();
		UserCenterActivity center = open(new Intent(), UserCenterActivity.class);
		TestSupport.waitFor(() -> "小妙".equals(text(center, R.id.user_nick_text_center)));
		click(center, R.id.userinfo_user_head_iv);
		Intent editIntent = next(center);
		UserEditInfoActivity info = open(editIntent, UserEditInfoActivity.class);
		TestSupport.waitFor(() -> "小妙".equals(text(info, R.id.et_user_nick)));
		assertEquals("广东省", text(info, R.id.et_user_shengfen));

		click(info, R.id.user_editinfo_headimg);
		// The avatar dialog's gallery option starts a pick intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.selectphoto_new).performClick();
		Intent pick = next(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedPhoto.pick()));
		Intent crop = next(info);
		// The picked photo goes on to the system crop action, which returns the cropped bitmap in
		// the data extra.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload answer is confirmed by a toast.
		TestSupport.waitFor(() -> "头像更换成功".equals(ShadowToast.getTextOfLatestToast()));

		type(info, R.id.et_user_nick, "小妙妙");
		assertEquals("3", text(info, R.id.et_username_num_tv));
		chooseRegion(info, R.id.et_user_city, R.id.et_user_city, "深圳市"); // the loaded province's city alone
		click(info, R.id.edit_userinfo_okbtn);
		TestSupport.waitFor(info::isFinishing);
		// The form returns the uploaded head URL to its caller.
		Intent result = shadowOf(info).getResultIntent();
		String head = result.getStringExtra("headurl");
		assertTrue(head.startsWith("http://"));
		// Passing that result back under request code 1000 makes my center show the new nickname
		// without reloading.
		shadowOf(center).receiveResult(editIntent, 1000, result);
		assertEquals("小妙妙", text(center, R.id.user_nick_text_center));
		// The server record stores the ids of the province and the city chosen.
		assertEquals(440000, user("10001").get("provinceId").getAsInt());
		assertEquals(440300, user("10001").get("cityId").getAsInt());

		// read back by user/getPersonalData; another province clears the city
		UserEditInfoActivity again = open(new Intent(), UserEditInfoActivity.class);
		// This second form has no extras and so reads the saved profile back.
		TestSupport.waitFor(() -> "小妙妙".equals(text(again, R.id.et_user_nick)));
		assertEquals("广东省", text(again, R.id.et_user_shengfen));
		assertEquals("深圳市", text(again, R.id.et_user_city));
		assertEquals(head, user("10001").get("headImgUrl").getAsString());
		chooseRegion(again, R.id.et_user_shengfen, R.id.et_user_shengfen, "四川省");
		// A new province clears the city.
		assertEquals("", text(again, R.id.et_user_city));
		// The submit button can't be clicked until a city is chosen again.
		assertFalse(again.findViewById(R.id.edit_userinfo_okbtn).isClickable());
		chooseRegion(again, R.id.et_user_city, R.id.et_user_city, "成都市");
		click(again, R.id.edit_userinfo_okbtn);
		TestSupport.waitFor(again::isFinishing);
		assertEquals(510000, user("10001").get("provinceId").getAsInt());
		assertEquals(510100, user("10001").get("cityId").getAsInt());
	}

	/**
	 * The profile's province and city names show, and the form can be submitted, even when the
	 * region list hasn't been cached before the profile arrives.
	 */
	@Test
	public void profileLoadedBeforeTheRegionListShowsProvinceAndCity() {
		loginAs("10001"); // no region list cached yet
		UserEditInfoActivity info = open(new Intent(), UserEditInfoActivity.class);
		TestSupport.waitFor(() -> "广州市".equals(text(info, R.id.et_user_city)));
		assertEquals("广东省", text(info, R.id.et_user_shengfen));
		assertTrue(info.findViewById(R.id.edit_userinfo_okbtn).isClickable());
	}

	/**
	 * A complete profile fills my center: both badges, the points, three trial rows and a progress
	 * bar the full screen width. Two of its rows open their own screens.
	 */
	@Test
	public void myCenterFillsAndRowsOpenTheirScreens() {
		loginAs("10001");
		UserCenterActivity center = open(new Intent(), UserCenterActivity.class);
		TestSupport.waitFor(() -> "小妙".equals(text(center, R.id.user_nick_text_center)));
		assertEquals("已实名认证", text(center, R.id.userinfo_realname_auth_icon));
		assertEquals("试用达人", text(center, R.id.userinfo_daren_auth_icon));
		assertEquals("妙豆 120", text(center, R.id.userinfo_edit_tv));
		// Three trial rows are expected for user 10001.
		assertEquals(3, ((android.view.ViewGroup) center.findViewById(R.id.ll_user_probation_container)).getChildCount());
		assertEquals("资料已完成", text(center, R.id.user_center_get_miaodou_tv));
		// A complete profile makes the progress bar as wide as the screen.
		assertEquals(AppUtil.getScreenWidth(), center.findViewById(R.id.user_center_progress).getLayoutParams().width);
		click(center, R.id.userinfo_myprobation_num_rl);
		// Only the short class names are compared, because those activities aren't imported here.
		assertEquals("UserProbationsActivity", next(center).getComponent().getShortClassName().replaceAll(".*\\.", ""));
		click(center, R.id.userinfo_message_btn);
		assertEquals("UserMessageActivity", next(center).getComponent().getShortClassName().replaceAll(".*\\.", ""));
	}

	/**
	 * While my center has failed to load, the coupon row opens nothing.
	 */
	@Test
	public void couponRowWhileMyCenterFailedToLoad() {
		loginAs("10001");
		StubServer.setDown(true);
		UserCenterActivity center = open(new Intent(), UserCenterActivity.class);
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(center, R.id.rl_coupon);
		assertNull(next(center));
		// The server is set back up after the check.
		StubServer.setDown(false);
	}

	/**
	 * A shipped trial whose report isn't written yet offers to start the report wizard, and the
	 * wizard gets the trial's title.
	 */
	@Test
	public void aShippedTrialInMyCenterStartsTheReportWizardWithItsTitle() {
		loginAs("10005");
		synchronized (StubServer.class) { // 内蒙古牛肉干 shipped, its report not written yet
			// Marking trial 2008 as not completed makes it the trial in the shipped state.
			find(user("10005").getAsJsonArray("probations"), "probationId", "2008").addProperty("completed", false);
		}
		UserCenterActivity center = open(new Intent(), UserCenterActivity.class);
		android.view.ViewGroup trials = center.findViewById(R.id.ll_user_probation_container);
		// User 10005 has two trial rows, which appear once the center's data has loaded.
		TestSupport.waitFor(() -> trials.getChildCount() == 2);
		for (int i = 0; i < trials.getChildCount(); i++) {
			trials.getChildAt(i).performClick();
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the shipped trial's dialog offers this button, so the rows are tried one by
			// one.
			if (dialog != null && dialog.isShowing() && "开始试用".equals(((TextView) dialog.findViewById(R.id.cancelbut)).getText().toString())) {
				dialog.findViewById(R.id.cancelbut).performClick();
				Intent wizard = next(center);
				assertEquals(ReportsTempActivity_TextDesc.class.getName(), wizard.getComponent().getClassName());
				assertEquals("内蒙古牛肉干", wizard.getStringExtra("probationTitle"));
				return;
			}
			// Clears whatever a non-matching row started, so the next check sees only new intents.
			next(center);
		}
		// Reached only when no row showed that dialog.
		throw new AssertionError("no shipped trial in my center");
	}

	/**
	 * The progress bar counts the trial-user info and real-name verification, and is empty for
	 * user 10002 until the trial-user info is filled in.
	 */
	@Test
	public void progressAfterTrialInfoUsesTotalPoints() {
		loginAs("10002");
		UserCenterActivity center = open(new Intent(), UserCenterActivity.class);
		TestSupport.waitFor(() -> "阿品店主".equals(text(center, R.id.user_nick_text_center)));
		// No counted item is done yet, so the bar starts at 0 width.
		assertEquals(0, center.findViewById(R.id.user_center_progress).getLayoutParams().width);
		click(center, R.id.userinfo_tryoutuser_info_rel);
		// RESULT_OK from the trial-user info screen counts that item as filled in.
		shadowOf(center).receiveResult(next(center), Activity.RESULT_OK, null);
		// 试客信息 is 20 of the 40 points counted (试客信息 + 实名认证)
		assertEquals("已填写", text(center, R.id.userinfo_tryoutuser_status));
		// 20 of 40 points is 50 %, so on a 480 px screen the bar is 240 px wide.
		assertEquals(AppUtil.getScreenWidth() * 50 / 100,
				center.findViewById(R.id.user_center_progress).getLayoutParams().width);
	}

	// ---- helpers

	private static Activity userButton() {
		// setup runs create, start and resume, so the tab's click listener is already attached.
		// The main activity is returned so that next can read what the tap started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_home_tab_user_rel).performClick();
		return main;
	}
}
