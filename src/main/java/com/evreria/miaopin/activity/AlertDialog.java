/*
 * A dialog whose message, title, icon, buttons, custom view and progress spinner come from a
 * Builder. The dialog keeps that Builder by reference rather than copying it. Builder.create makes
 * the dialog and hands itself over through apply, and the settings are read only when show runs,
 * after super.show has built the views in onCreate. Builder values left unset (null or empty text,
 * icon 0, no view) leave the layout as it is. Every button runs its optional listener and then
 * dismisses the dialog.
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

public class AlertDialog extends Dialog {
    private TextView mMessageTV;
    private Button mOKBut;
    private Button mCancelBut;
    private ViewGroup mContainer;
    private ViewGroup mDefaultContainer;
    private View mProgressView;
    private ImageView mAlertImg;
    private TextView mTitleTV;
    private View mTitleParentView;
    /**
     * Given through apply by Builder.create; show reads it without a null check, so a dialog made
     * with the bare constructor needs apply before show.
     */
    private Builder mBuilder;

    public AlertDialog(Context context) {
        super(context, R.style.BoxDlg);
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert);
        this.mContainer = (ViewGroup) findViewById(R.id.container);
        this.mDefaultContainer = (ViewGroup) findViewById(R.id.defaultcontainer);
        this.mTitleParentView = (ViewGroup) findViewById(R.id.titleparent);
        this.mAlertImg = (ImageView) findViewById(R.id.alertimg);
        this.mMessageTV = (TextView) findViewById(R.id.message);
        this.mTitleTV = (TextView) findViewById(R.id.title);
        this.mOKBut = (Button) findViewById(R.id.okbut);
        this.mCancelBut = (Button) findViewById(R.id.cancelbut);
        this.mProgressView = findViewById(R.id.loadingimg);
        // These default handlers only dismiss; setPositiveBut and setNegativeBut replace them when
        // the builder supplies a label.
        this.mOKBut.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                AlertDialog.this.dismiss();
            }
        });
        this.mCancelBut.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                AlertDialog.this.dismiss();
            }
        });
    }

    @Override // android.app.Dialog
    public void show() {
        // super.show runs onCreate on the first show, which fills the view fields. The builder
        // settings below must come after this call or they would hit null views.
        super.show();
        // A content view added on an earlier show still has this container as its parent.
        if (this.mBuilder.mContentView != null && this.mBuilder.mContentView.getParent() == null) {
            // Adding the view to the container hides the default message area.
            setCustomerView(this.mBuilder.mContentView);
        }
        // An icon of 0, the unset value, keeps the layout's own image.
        if (this.mBuilder.mAlertIcon > 0) {
            setAlertIcon(this.mBuilder.mAlertIcon);
        }
        if (!TextUtils.isEmpty(this.mBuilder.mMessage)) {
            setMessage(this.mBuilder.mMessage);
        }
        if (!TextUtils.isEmpty(this.mBuilder.mTitle)) {
            setDialogTitle(this.mBuilder.mTitle);
        }
        if (!TextUtils.isEmpty(this.mBuilder.mPositiveText)) {
            // A label given with a null listener still shows the button, and a tap on it just
            // dismisses the dialog.
            setPositiveBut(this.mBuilder.mPositiveText, this.mBuilder.mPositiveListener);
        }
        if (!TextUtils.isEmpty(this.mBuilder.mNegativeText)) {
            setNegativeBut(this.mBuilder.mNegativeText, this.mBuilder.mNegativeListener);
        }
        // In progress mode the OK button is hidden and the spinner is shown.
        if (this.mBuilder.isProgress) {
            // The flag is read here at show time, not at creation, which is why create(boolean,
            // boolean) can still set it after the dialog exists.
            this.mOKBut.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
            this.mProgressView.setVisibility(View.VISIBLE);
            this.mProgressView.startAnimation(animation);
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is recomputed on every show as 90% of the display width; for example, 1080 px
        // gives 972 px.
        lp.width = (int) (display.getWidth() * 0.9d);
        getWindow().setAttributes(lp);
    }

    private void setCustomerView(View v) {
        // Hiding the default area makes the custom view replace the message instead of sitting
        // beside it.
        this.mDefaultContainer.setVisibility(View.GONE);
        this.mContainer.setVisibility(View.VISIBLE);
        // addView throws if v already has a parent, which the parent check in show prevents.
        this.mContainer.addView(v);
    }

    private void setAlertIcon(int resId) {
        this.mAlertImg.setImageResource(resId);
    }

    private void setMessage(String str) {
        this.mMessageTV.setText(str);
    }

    private void setDialogTitle(String string) {
        // The title row is made visible only here, so a dialog without a title keeps the layout's
        // setting for that row.
        this.mTitleParentView.setVisibility(View.VISIBLE);
        this.mTitleTV.setText(string);
    }

    private void setPositiveBut(String str, final View.OnClickListener listener) {
        this.mOKBut.setText(str);
        // This replaces the dismiss-only handler. The caller's listener runs first and the dialog
        // then closes, so a listener cannot keep the dialog open.
        this.mOKBut.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                AlertDialog.this.dismiss();
            }
        });
        this.mOKBut.setVisibility(View.VISIBLE);
    }

    private void setNegativeBut(String str, final View.OnClickListener listener) {
        this.mCancelBut.setText(str);
        // Same order as the positive button: the caller's listener runs, then the dialog is
        // dismissed.
        this.mCancelBut.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                AlertDialog.this.dismiss();
            }
        });
        this.mCancelBut.setVisibility(View.VISIBLE);
    }

    public void apply(Builder builder) {
        this.mBuilder = builder;
    }

    /**
     * Collects the settings; every setter returns the builder for chaining, and any of them may be
     * skipped.
     */
    public static class Builder {
        private View mContentView;
        private boolean isProgress;
        private View.OnClickListener mNegativeListener;
        private View.OnClickListener mPositiveListener;
        private String mPositiveText;
        private String mNegativeText;
        private String mTitle;
        private int mAlertIcon;
        private String mMessage;
        private Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setPositiveBut(String str, View.OnClickListener listener) {
            this.mPositiveText = str;
            this.mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeBut(String str, View.OnClickListener listener) {
            this.mNegativeText = str;
            this.mNegativeListener = listener;
            return this;
        }

        public Builder setDialogTitle(String str) {
            this.mTitle = str;
            return this;
        }

        public Builder setContentView(View v) {
            this.mContentView = v;
            return this;
        }

        public Builder setDialogMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder setAlertIcon(int resId) {
            this.mAlertIcon = resId;
            return this;
        }

        public AlertDialog create() {
            // Each create makes a new dialog sharing this builder, so later changes to the builder
            // reach every dialog made from it at their next show.
            AlertDialog dialog = new AlertDialog(this.mContext);
            dialog.apply(this);
            return dialog;
        }

        public AlertDialog create(boolean cancelable) {
            AlertDialog dialog = new AlertDialog(this.mContext);
            dialog.apply(this);
            // With false, neither the back key nor a touch outside the dialog cancels it.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public AlertDialog create(boolean cancelable, boolean isProgress) {
            AlertDialog dialog = create(cancelable);
            // Set after the dialog is made; it still applies because show reads the shared
            // builder. The flag also stays set on this builder for any later create call.
            this.isProgress = isProgress;
            return dialog;
        }
    }
}
