/*
 * Walks the app screen by screen under Robolectric. main runs the single test through JUnit and
 * turns its outcome into the exit code. start() builds the launcher activity, then loops: it lets
 * pending work finish, prints the visible texts of the current activity and of any showing dialog,
 * and builds whatever activity that screen started. The loop ends when a screen starts nothing
 * with an explicit component.
 */
package com.evreria.miaopin;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evreria.miaopin.shakeactivity.GuideActivity;
import com.evreria.miaopin.shakeactivity.SplashActivity;

/**
 * The app's start (not a test): runs the backend stand-in, launches the launcher activity in
 * Robolectric, follows the screens the app opens (tapping "enter" on the first run's guide) and
 * prints each one's visible texts and any dialog it shows.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// Running through JUnitCore lets the Robolectric runner set up the Android environment;
		// failures are printed here because JUnitCore reports nothing itself.
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Exits with 0 only when the test passed and 1 otherwise, so a build step sees a failed
		// run.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Started before the first activity so the splash screen's first requests get answers.
		TestSupport.server();
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (true) {
			settle();
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			// Only the most recent dialog is printed, and only while it still shows.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("  -- dialog");
				print(dialog.getWindow().getDecorView());
			}
			if (activity instanceof GuideActivity) {
				// a person pages to the guide's last page and taps "enter"
				ViewPager pager = activity.findViewById(R.id.colum_contains);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				settle();
				activity.findViewById(R.id.iv_enter).performClick();
			}
			// getNextStartedActivity consumes the intent; no start, or an implicit intent without
			// a component, ends the walk.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				return;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// The new activity receives the started intent, so its extras reach it as in the app.
			activity = Robolectric.buildActivity(type, next).setup().get();
		}
	}

	/** Lets the screen's requests to the stand-in answer. */
	private static void settle() throws InterruptedException {
		// 40 rounds of idling with 50 ms sleeps give background work about two seconds to answer
		// and post back.
		for (int i = 0; i < 40; i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
	}

	private static void print(View view) {
		// A hidden view ends the walk of its whole subtree, and blank texts are skipped; newlines
		// are flattened so each text prints on one line.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("  " + text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
