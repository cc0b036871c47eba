/*
 * Shows a modal alert built from a Builder, with an optional title, message, icon, coloured bottom
 * text, close icon, custom content view, spinner and up to two buttons. create() constructs the
 * dialog and passes the Builder by reference through apply(). On the first show onCreate binds the
 * views, and show() then reads the Builder and shows or hides each part. Buttons and bottom text
 * that have no text are hidden rather than left at the layout defaults. apply() must run before
 * show(), because show() dereferences the Builder.
 */
package com.evreria.miaopin.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreria.miaopin.R;

public class NewAppAlertDialog extends Dialog {
	private ViewGroup mContainer;
	private ViewGroup mDefaultContainer;
	private ImageView mAlertImg;
	private TextView mMessageTV;
	private TextView mTitleTV;
	private Button mOKBut;
	private View mTitleParentView;
	private View mProgressView;
	private Button mCancelBut;
	private Builder mBuilder;
	private ImageView centerLine;
	private TextView mBottomTV;
	private ImageView fengeLineView;
	private ImageView mCloseDialogIV;

	public NewAppAlertDialog(Context context) {
		super(context, R.style.BoxDlg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_dialog_alert);
		mContainer = (ViewGroup) this.findViewById(R.id.container);
		mDefaultContainer = (ViewGroup) this
				.findViewById(R.id.defaultcontainer);
		mTitleParentView = (ViewGroup) this.findViewById(R.id.titleparent);
		mAlertImg = (ImageView) this.findViewById(R.id.alertimg);
		mMessageTV = (TextView) this.findViewById(R.id.message);
		mTitleTV = (TextView) this.findViewById(R.id.title);
		mOKBut = (Button) this.findViewById(R.id.okbut);
		mCancelBut = (Button) this.findViewById(R.id.cancelbut);
		mProgressView = this.findViewById(R.id.loadingimg);
		centerLine = (ImageView) findViewById(R.id.center_line);
		centerLine.setVisibility(View.GONE);
		fengeLineView = (ImageView) findViewById(R.id.dialog_fenge);
		mCloseDialogIV = (ImageView) findViewById(R.id.dialog_close_iv);
		// The close icon always dismisses. Whether it is visible depends on the layout and on
		// setDialogCloseIV.
		mCloseDialogIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mBottomTV = (TextView) this.findViewById(R.id.dialog_bottom_text);
		// These default handlers only close the dialog, and stay in place for any button the
		// Builder gives no text.
		mOKBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mCancelBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// A BadTokenException from an invalid window token is printed and swallowed, so the caller
		// does not crash and the code below still runs.
		try {
			super.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
		// A view can have only one parent, so a content view added on an earlier show is not
		// added again.
		if (mBuilder.mContentView != null && mBuilder.mContentView.getParent() == null) {
			setCustomerView(mBuilder.mContentView);
		}
		if (mBuilder.mAlertIcon > 0) {
			setAlertIcon(mBuilder.mAlertIcon);
		}
		if (!TextUtils.isEmpty(mBuilder.mMessage)) {
			setMessage(mBuilder.mMessage);
		}

		if (!TextUtils.isEmpty(mBuilder.mTitle)) {
			setDialogTitle(mBuilder.mTitle);
		}

		// The colour is applied only together with the text. An unset colour stays 0, which as an
		// ARGB int is fully transparent, so text set without setBottomTextColor is drawn
		// invisible.
		if (!TextUtils.isEmpty(mBuilder.mBottomText)) {
			setBottomText(mBuilder.mBottomText);
			setBottomTextColor(mBuilder.mColor);
		} else {
			mBottomTV.setVisibility(View.GONE);
		}
		// The icon is only ever made visible here. With the flag false it keeps its layout
		// visibility.
		if (mBuilder.isShowCloseIV) {
			setDialogCloseIV(mBuilder.isShowCloseIV);
		}

		// With no positive text, both the OK button and the divider fengeLineView are hidden.
		if (!TextUtils.isEmpty(mBuilder.mPositiveText)) {
			setPositiveBut(mBuilder.mPositiveText, mBuilder.mPositiveListener);
		} else {
			fengeLineView.setVisibility(View.GONE);
			mOKBut.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mBuilder.mNegativeText)) {
			setNegativeBut(mBuilder.mNegativeText, mBuilder.mNegativeListener);
		} else {
			mCancelBut.setVisibility(View.GONE);
		}
		// This runs after the button setup, so the spinner hides the OK button even when positive
		// text was given. In that case the divider stays visible.
		if (mBuilder.isProgress) {
			mOKBut.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.rotate);
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView.startAnimation(animation);
		}
		WindowManager windowManager = ((WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE));
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is 90% of the display width, truncated by the cast: a 720-pixel display gives
		// 648 pixels.
		lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
		getWindow().setAttributes(lp);
	}

	/**
	 * Swaps the default title and message area for the caller's view.
	 */
	private void setCustomerView(View contentView) {
		mDefaultContainer.setVisibility(View.GONE);
		mContainer.setVisibility(View.VISIBLE);
		mContainer.addView(contentView);
	}

	private void setAlertIcon(int icon) {
		mAlertImg.setImageResource(icon);
	}

	private void setMessage(String message) {
		mMessageTV.setText(message);
	}

	private void setDialogTitle(String title) {
		mTitleParentView.setVisibility(View.VISIBLE);
		mTitleTV.setText(title);
	}

	private void setBottomText(String bottomText) {
		mBottomTV.setText(bottomText);
	}

	private void setBottomTextColor(int textColor) {
		mBottomTV.setTextColor(textColor);
	}

	private void setDialogCloseIV(boolean isShow) {
		if (isShow) {
			mCloseDialogIV.setVisibility(View.VISIBLE);
		}
	}

	private void setPositiveBut(String buttonText,
			final View.OnClickListener l) {
		mOKBut.setText(buttonText);
		if (TextUtils.isEmpty(buttonText)) {
			mOKBut.setVisibility(View.GONE);
		} else {
			// The wrapper runs the caller's listener, if there is one, and then always dismisses,
			// so a listener cannot keep the dialog open.
			mOKBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (l != null) {
						l.onClick(v);
					}
					dismiss();
				}
			});
			mOKBut.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The centerLine divider is shown as soon as a negative button is configured, whether or not
	 * the OK button ends up visible.
	 */
	private void setNegativeBut(String buttonText,
			final View.OnClickListener l) {
		mCancelBut.setText(buttonText);
		mCancelBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(v);
					centerLine.setVisibility(View.VISIBLE);

				}
				dismiss();
			}
		});
		mCancelBut.setVisibility(View.VISIBLE);
		centerLine.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the Builder by reference, so later Builder changes show up on the next show().
	 */
	public void apply(Builder builder) {
		this.mBuilder = builder;
	}

	/**
	 * The setters only store values and return this for chaining. show() reads the private fields
	 * directly and decides visibility from them.
	 */
	public static class Builder {
		private View mContentView;
		private String mTitle;
		private String mMessage;
		private String mBottomText;
		private String mPositiveText;
		private String mNegativeText;
		private int mAlertIcon;
		private int mColor;
		private View.OnClickListener mPositiveListener;
		private View.OnClickListener mNegativeListener;
		private Context mContext;
		private boolean isProgress;// 是否显示加载进度
		private boolean isShowCloseIV;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setPositiveBut(String buttonText, View.OnClickListener l) {
			mPositiveText = buttonText;
			mPositiveListener = l;
			return this;
		}

		public Builder setNegativeBut(String buttonText, View.OnClickListener l) {
			mNegativeText = buttonText;
			mNegativeListener = l;
			return this;
		}

		public Builder setDialogTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setContentView(View contentView) {
			mContentView = contentView;
			return this;
		}

		public Builder setDialogMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setCloseDialogIV(boolean isShow) {
			isShowCloseIV = isShow;
			return this;
		}

		public Builder setAlertIcon(int alertIcon) {
			mAlertIcon = alertIcon;
			return this;
		}

		public Builder setBottomText(String bottomText) {
			mBottomText = bottomText;
			return this;
		}

		public Builder setBottomTextColor(int color) {
			mColor = color;
			return this;
		}

		public NewAppAlertDialog create() {
			NewAppAlertDialog dialog = new NewAppAlertDialog(mContext);
			dialog.apply(this);
			return dialog;
		}

		/**
		 * Unlike create(), this also calls Dialog.setCancelable with the given flag.
		 */
		public NewAppAlertDialog create(boolean cancelable) {
			NewAppAlertDialog dialog = new NewAppAlertDialog(mContext);
			dialog.apply(this);
			dialog.setCancelable(cancelable);
			return dialog;
		}

		/**
		 * isProgress is written to the Builder after creation. This takes effect because show()
		 * reads it later, and it stays set for later dialogs from this Builder.
		 */
		public NewAppAlertDialog create(boolean cancelable, boolean progress) {
			NewAppAlertDialog dialog = create(cancelable);
			isProgress = progress;
			return dialog;
		}
	}
}
