/*
 * Groups static helpers that other screens call directly. Most of them rely on BoxApplication's
 * context and on the FileUtils preferences; these hold the user id, the saved passwords and the
 * chat credentials that needLogin and loginHuanXin read and write. Failures mostly come back as ""
 * or 0 instead of exceptions.
 */
package com.evreria.miaopin.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.evreria.miaopin.application.BoxApplication;
import com.evreria.miaopin.shakeactivity.RegistActivity;
import com.evreria.miaopin.shakeactivity.UserEditInfoActivity;

/**
 * 应用工具：上下文、版本、屏幕、广播、登录判断、图片文件等静态方法。
 */
public class AppUtil {

	/**
	 * Backs every helper here that does not take a Context, including FileUtils' preferences.
	 */
	public static Context getAppContext() {
		return BoxApplication.getContext();
	}

	/**
	 * Returns "" when the package lookup fails or no versionName is declared.
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns 0 on failure, which SplashActivity's version comparison then treats as lower than
	 * any stored version.
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Returns the manifest meta-data value as a string, or "" when it is absent or the package
	 * lookup fails.
	 */
	public static String getMetaDataValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(name) != null) {
				return info.metaData.get(name).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static LocalBroadcastManager getLocalBroadcastManager() {
		return LocalBroadcastManager.getInstance(getAppContext());
	}

	private static void sendLocalBroadcast(String action) {
		getLocalBroadcastManager().sendBroadcast(new Intent(action));
	}

	public static void sendLogoutIntent() {
		sendLocalBroadcast(Constants.ACTION_LOGOUT);
	}

	public static void sendRefreshUserCenterIntent() {
		sendLocalBroadcast("ref_userinfo");
	}

	public static void sendBroadcastForRefreshProbations() {
		sendLocalBroadcast(Constants.REFRESH_USER_PROBATIONS);
	}

	public static void sendBroadcastForExitReport() {
		sendLocalBroadcast(Constants.REPORT_EXIT);
	}

	/**
	 * Reads the asset in 4 KB chunks and decodes the whole of it as UTF-8; returns "" on any
	 * IOException.
	 */
	public static String readAssertResource(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static DisplayMetrics getDisplayMetrics() {
		return getAppContext().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public static String getIMEI(Context context) {
		try {
			// Without phone-state permission getDeviceId throws SecurityException, so both that
			// case and a null id give "".
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getLocalMacAddress(Context context) {
		WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	/**
	 * Returns "none" with no connected network, otherwise the network's type name, such as "WIFI"
	 * or "MOBILE".
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getTypeName();
	}

	/**
	 * Returns the lowercase hex MD5 digest of the UTF-8 bytes, always 32 characters; returns "" if
	 * hashing throws.
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives 0 to 255, so each byte prints as exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 当前用户的加密数据（网页地址中的 eData）。 */
	public static String getEDate(Context context) {
		try {
			JSONObject json = new JSONObject();
			// The encrypted payload is the JSON object holding only "userid"; a logged-out user
			// gives an empty userid, not an error.
			json.put("userid", FileUtils.getString("userid", ""));
			return DESHelper.encrypt(json.toString(), Constants.DES_KEY);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getUserId() {
		return FileUtils.getString("userid", "");
	}

	/** 结束时间（秒）转为剩余时间文字。 */
	public static String convertTime(String endTime) {
		long end;
		try {
			// Treats the input as seconds since the epoch and turns it into milliseconds; input
			// that is not a number comes back unchanged.
			end = Long.parseLong(endTime) * 1000;
		} catch (Exception e) {
			return endTime;
		}
		long left = end - System.currentTimeMillis();
		if (left <= 0) {
			return "已结束";
		}
		// Whole days, then the leftover whole hours: 90,000,000 ms left is 1 day (86,400,000) and
		// 1 hour (3,600,000); minutes are dropped.
		return "剩余" + left / 86400000 + "天" + left % 86400000 / 3600000 + "小时";
	}

	/** 收起软键盘 */
	public static void checkInput(Activity activity) {
		// Does nothing when no view has focus, because the window token comes from the focused
		// view.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static boolean checkPhone(String phone) {
		// Accepts only 11 digits, the first being 1 and the second 3 to 9; a null input gives
		// false.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/** 未登录时打开注册（或网页用户的资料填写）页面并返回 true。 */
	public static boolean needLogin(Context context) {
		// A non-empty saved userid means logged in, and then nothing is opened.
		if (!TextUtils.isEmpty(FileUtils.getString("userid", null))) {
			return false;
		}
		Intent intent;
		// Set for a user who came from the web page; that user goes to the profile editor with the
		// web credentials and the loginHX flag instead of registering.
		if (FileUtils.getBoolean("need_enter_edituserinfo", false)) {
			intent = new Intent(context, UserEditInfoActivity.class);
			intent.putExtra("userId", FileUtils.getString("userid_form_h5", null));
			intent.putExtra("password", FileUtils.getString("pwd_h5", null));
			intent.putExtra("loginHX", true);
		} else {
			intent = new Intent(context, RegistActivity.class);
		}
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	/** 用当前用户登录环信：沿用保存的环信密码，换了用户则由保存的登录密码算出 */
	public static void loginHuanXin() {
		final String userId = FileUtils.getString("userid", "");
		String pwd = FileUtils.getString("hx_pwd", "");
		// The saved chat password is reused only when it belongs to the same user; otherwise it is
		// derived from the saved login password.
		if (!userId.equals(FileUtils.getString("hx_id", "")) || TextUtils.isEmpty(pwd)) {
			pwd = MD5(userId + MD5(FileUtils.getString("pass_wd", "")));
		}
		final String hxPwd = pwd;
		EMChatManager.getInstance().login(userId, hxPwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Failures are not handled, so nothing is saved and the stored chat credentials
				// keep their old values.
				EMChat.getInstance().setAutoLogin(true);
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					EMGroupManager.getInstance().getGroupsFromServer();
					// Credentials are saved only after the group and conversation loads finish; if
					// any load throws, the catch skips the saves as well.
					FileUtils.saveString("hx_id", userId);
					FileUtils.saveString("hx_pwd", hxPwd);
					FileUtils.saveBoolean("hx_success", true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	public static String getPhotoFileName() {
		// "IMG_" then the date and time to the second, then ".jpg"; two calls within the same
		// second give the same name.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
	}

	public static File getPhotoFile() {
		// Lives in the app's external pictures dir, in a "camera" subfolder that is created when
		// missing.
		File dir = new File(getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera");
		dir.mkdirs();
		return new File(dir, getPhotoFileName());
	}

	public static InputStream Bitmap2InputStream(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90, held fully in memory.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/** 删除头像、认证等图片缓存 */
	public static void clearPicCache(Context context) {
		deleteDir(ImageUtils.getPicCacheDir(context, null));
	}

	/** 删除某次试用报告的图片缓存 */
	public static void clearPicCache(Context context, String probationId) {
		deleteDir(ImageUtils.getPicCacheDir(context, probationId));
	}

	private static void deleteDir(File dir) {
		// Depth first: children are deleted before their parent, because File.delete removes only
		// empty directories. listFiles is null for a plain file, which is then just deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}

	public static void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}

	/**
	 * Free bytes on the data partition, computed as available blocks times block size.
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** 字数：汉字算 1，其他字符算半个 */
	public static int CountString2Lenght(String s, int max) {
		double count = 0;
		for (int i = 0; i < s.length(); i++) {
			// Characters below 128 count 0.5 and all others 1, rounded up at the end: "ab" plus
			// one Chinese character gives 2, and "a" gives 1.
			count += s.charAt(i) < 128 ? 0.5 : 1;
		}
		return (int) Math.ceil(count);
	}

	/** 报告进度条：宽度为屏幕宽度的 percent% */
	public static void setReportProgressView(ImageView view, int percent) {
		// Percent of the full screen width, for example 40 on a 1080-pixel screen gives 432
		// pixels.
		view.getLayoutParams().width = getScreenWidth() * percent / 100;
		view.requestLayout();
	}

	public static class DensityUtil {
		public static int dip2px(Context context, float dpValue) {
			// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
			// 15.5, which becomes 15.
			return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
