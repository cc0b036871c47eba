/*
 * Helpers shared by the Robolectric tests reset StubServer, run the main looper, poll for
 * conditions, read StubServer's tables under its class lock, save login keys and drive the UI:
 * typing, tapping, choosing regions, counting list rows, paging and pulling lists. waitFor is the
 * core: it idles the looper, checks a condition and sleeps 20 ms between tries, failing after 15
 * seconds. Helpers that read dialogs or started intents consume Robolectric's global shadow state,
 * so their order within a test matters.
 */
package com.evreria.miaopin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.server.StubServer;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Starts the backend stand-in and idles the main looper, where loopj delivers its answers. */
public final class TestSupport {

	/** A chat callback that ignores the outcome. */
	public static final EMCallBack NO_CALLBACK = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};

	/** A text message that another user (10003) sends to a group; then the app's user is back in chat. */
	public static EMMessage incoming(String groupId, String text) throws Exception {
		// User 10003 joins the group before posting so the send is addressed to a group it belongs
		// to; the returned message is the very one sent.
		EMChatManager.getInstance().login("10003", "pw", NO_CALLBACK);
		EMGroupManager.getInstance().joinGroup(groupId);
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// GroupChat plus setReceipt with the group id addresses the message to the group rather
		// than to a single user.
		m.setChatType(EMMessage.ChatType.GroupChat);
		m.setReceipt(groupId);
		m.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().sendMessage(m, NO_CALLBACK);
		AppUtil.loginHuanXin();
		return m;
	}

	/** Starts the backend stand-in once and gives it the seed data again. */
	public static void server() {
		StubServer.ensureStarted();
		StubServer.reset();
	}

	public static void idle() {
		// Runs the tasks now due on the main looper, including ones they post while running; this
		// is where network answers and local broadcasts get delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier cond) {
		// The deadline is wall-clock, 15 000 ms from now; idle runs before each check so work that
		// is already queued is seen first, and the 20 ms sleep lets background threads post their
		// answers.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop.
				fail("condition not met in 15 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The row of the stand-in's table whose key has the value, or null. */
	public static JsonObject find(String table, String key, String value) {
		// Locks StubServer.class, as the tests do when they edit its data, so the read does not
		// interleave with those edits.
		synchronized (StubServer.class) {
			return find(StubServer.data().getAsJsonArray(table), key, value);
		}
	}

	public static JsonObject find(JsonArray rows, String key, String value) {
		// Values are compared through getAsString, so a numeric 10001 matches "10001"; rows
		// without the key are skipped and the first match wins.
		for (JsonElement e : rows) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	public static JsonObject user(String id) {
		return find("users", "userId", id);
	}

	/** Logged in as a seed user, with the keys LoginActivity saves. */
	public static void loginAs(String userId) {
		// u is null for an id that is not in the users table, and the next lines then throw a
		// NullPointerException.
		JsonObject u = user(userId);
		FileUtils.saveString("userid", userId);
		FileUtils.saveString("username", u.get("nickName").getAsString());
		FileUtils.saveString("username_for_h5", u.get("account").getAsString());
	}

	/** The region tree the app caches at its start (MainActivity copies assets/area.json). */
	public static void regionsCached() {
		FileUtils.saveString(Constants.REGIONS, AppUtil.readAssertResource(AppUtil.getAppContext(), "area.json"));
	}

	public static <T extends Activity> T open(Intent intent, Class<T> type) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * setText changes the field directly, with no key events.
	 */
	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The text of a view found in an activity, a dialog or a view. */
	public static String text(Object owner, int id) {
		// Anything that is neither an Activity nor a Dialog is cast to View, so other types throw
		// a ClassCastException, as does a view that is not a TextView.
		View v = owner instanceof Activity ? ((Activity) owner).findViewById(id)
				: owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((View) owner).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/**
	 * Taps a region row (loading the region tree first if the app has none yet), picks the named
	 * item from the list dialog it opens and checks the shown field.
	 */
	public static void chooseRegion(Activity a, int rowId, int shownId, String name) {
		click(a, rowId);
		// No showing dialog means the region tree was not cached yet: wait until allregions is
		// non-empty, then tap again.
		if (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			waitFor(() -> !FileUtils.getString("allregions", "").isEmpty());
			click(a, rowId);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Items are matched by their String.valueOf form, so the adapter's items must print as
			// their names.
			if (name.equals(String.valueOf(items.getItem(i)))) {
				shadowOf(dialog).clickOnItem(i);
				// Clearing the latest-dialog record keeps a later chooseRegion from treating this
				// closed dialog as the current one.
				ShadowAlertDialog.reset();
				assertEquals(name, text(a, shownId));
				return;
			}
		}
		throw new AssertionError("no region " + name);
	}

	/** The data rows the list shows (headers and the load-more footer left out). */
	public static int rows(IOSListView lv) {
		ListAdapter adapter = lv.getAdapter();
		// For example, 5 items with 2 headers and 1 footer give an adapter count of 8 and 5 rows;
		// before any adapter is set the result is 0.
		return adapter == null ? 0 : adapter.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Taps the list's load-more footer. */
	public static void loadMore(IOSListView lv) {
		footer(lv).performClick();
	}

	/** The list's load-more footer. */
	public static View footer(IOSListView lv) {
		// The footer is the last adapter position; the cast needs a HeaderViewListAdapter, which
		// ListView uses once header or footer views are added.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		// For a footer position the adapter returns the footer view itself, so clicking it runs
		// the list's own load-more handler.
		return adapter.getView(adapter.getCount() - 1, null, lv);
	}

	/** Pulls the list down far enough to refresh it. */
	public static void pullDown(IOSListView lv) {
		// All events share downTime t; the down is at y 20, then 10 moves run from y 60 to 420 in
		// 40 px steps at time t + y ms, and the up comes at t + 500 ms, 400 px below the start.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 60; y <= 420; y += 40) {
			lv.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 420, 0));
	}

	/** The alert dialog showing now, or null. */
	public static NewAppAlertDialog shownAlert() {
		// getShownDialogs also keeps dialogs that have since been dismissed, so isShowing filters
		// them out; the first showing NewAppAlertDialog is returned.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof NewAppAlertDialog && d.isShowing()) {
				return (NewAppAlertDialog) d;
			}
		}
		return null;
	}
}
