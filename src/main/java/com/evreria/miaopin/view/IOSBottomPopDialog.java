/*
 * Opens a content view in a borderless dialog anchored to the bottom edge, full width, with the
 * bottom-pop window animation. The three public methods differ only in the context the dialog gets
 * and in the window height. Each returns the dialog it has already shown, so the caller can
 * dismiss it.
 */
package com.evreria.miaopin.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evreria.miaopin.R;

/**
 * A dialog that slides the given content view up from the bottom of the screen and shows it.
 */
public class IOSBottomPopDialog {

	/** Shows the view at the bottom, as wide as the screen, on the view's own context. */
	public static Dialog showAlert(View view) {
		// The dialog is built on the view's own context, which therefore has to be one that can
		// show a window, such as an activity.
		return show(new Dialog(view.getContext(), R.style.BoxDlg), view, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Shows the view over the whole screen. */
	public static Dialog showAlertFull(View view) {
		return show(new Dialog(view.getContext(), R.style.BoxDlg), view, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** Shows the view at the bottom of the given activity. */
	public static Dialog showAlertDialog(Activity activity, View view) {
		return show(new Dialog(activity, R.style.BoxDlg), view, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The window feature must be requested before setContentView, because Android rejects
	 * requestWindowFeature once content has been added.
	 */
	private static Dialog show(Dialog dialog, View view, int height) {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// A tap outside the content closes the dialog.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The width always fills the screen; only the height changes between wrapping the content
		// and filling the screen.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The animation is set on the window attributes before show so that the entrance already
		// uses it.
		lp.windowAnimations = R.style.user_bottom_pop_anim;
		window.setAttributes(lp);
		dialog.show();
		return dialog;
	}
}
