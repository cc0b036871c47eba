/*
 * Shows a modal alert whose title, message, icon, buttons, custom content and spinner come from a
 * Builder, plus an optional text field whose contents callers read back. The Builder only stores
 * values. create() builds the dialog and hands it the Builder by reference through apply(). On the
 * first show onCreate inflates the layout and binds the views, and show() then copies each
 * non-empty Builder value into them and widens the window. Values are read at show time, so
 * Builder changes made after create() still reach later shows, and apply() must run before show().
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreria.miaopin.R;

public class JinyuanbaoAlertDialog extends Dialog {

    private ViewGroup mContainer;
    private ViewGroup mDefaultContainer;
    private ImageView mAlertImg;
    private TextView mMessageTV;
    private TextView mTitleTV;
    private Button mOKBut;
    private View mTitleParentView;
    private View mProgressView;
    private Button mCancelBut;
    private EditText mInputName;
    private Builder mBuilder;
    /**
     * Defaults to true. The two-argument constructor can turn it off, and onCreate reads it once
     * to hide the input field.
     */
    private boolean showInput=true;
    private ImageView centerLine;

    public JinyuanbaoAlertDialog(Context context) {
        super(context, R.style.BoxDlg);
    }

    public JinyuanbaoAlertDialog(Context context, boolean input) {
        super(context, R.style.BoxDlg);
        showInput=input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.jinyuanbao_cartalert);
        mContainer = (ViewGroup) this.findViewById(R.id.container);
        mDefaultContainer = (ViewGroup) this.findViewById(R.id.defaultcontainer);
        mTitleParentView = (ViewGroup) this.findViewById(R.id.titleparent);
        mAlertImg = (ImageView) this.findViewById(R.id.alertimg);
        mMessageTV = (TextView) this.findViewById(R.id.message);
        mTitleTV = (TextView) this.findViewById(R.id.title);
        mOKBut = (Button) this.findViewById(R.id.okbut);
        mCancelBut = (Button) this.findViewById(R.id.cancelbut);
        mProgressView = this.findViewById(R.id.loadingimg);
        mInputName = (EditText) this.findViewById(R.id.inputname);
        centerLine = (ImageView)findViewById(R.id.center_line);
        // The divider between the buttons starts hidden and becomes visible only once a negative
        // button is configured.
        centerLine.setVisibility(View.GONE);
        if (!showInput) {
            mInputName.setVisibility(View.GONE);
        }
        // These default handlers only close the dialog. setPositiveBut and setNegativeBut replace
        // them when the Builder supplies button text.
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

    /**
     * The field is bound in onCreate, so calling this before the first show dereferences a null
     * reference and throws.
     */
    public String getInputName() {
        return mInputName.getText().toString();
    }
    
    /**
     * This can only hide the field. Passing true leaves it as it is, so a hidden field cannot be
     * brought back through this method.
     */
    public void setInputVisible(boolean isvisible){
    	if(!isvisible){
    		mInputName.setVisibility(View.GONE);
    	}
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first call, so it must come before the setters below,
        // which need the views onCreate binds.
        super.show();
        // The builder is read on every show(). A view can have only one parent, so a content view
        // added on an earlier show is not added again.
        if (mBuilder.mContentView != null && mBuilder.mContentView.getParent() == null) {
            setCustomerView(mBuilder.mContentView);
        }
        // Resource ids are positive, so the default 0 means no icon was set and the layout's own
        // image stays.
        if (mBuilder.mAlertIcon > 0) {
            setAlertIcon(mBuilder.mAlertIcon);
        }
        if (!TextUtils.isEmpty(mBuilder.mMessage)) {
            setMessage(mBuilder.mMessage);
        }
        if (!TextUtils.isEmpty(mBuilder.mTitle)) {
            setDialogTitle(mBuilder.mTitle);
        }
        if (!TextUtils.isEmpty(mBuilder.mPositiveText)) {
            setPositiveBut(mBuilder.mPositiveText, mBuilder.mPositiveListener);
        }
        if (!TextUtils.isEmpty(mBuilder.mNegativeText)) {
            setNegativeBut(mBuilder.mNegativeText, mBuilder.mNegativeListener);
        }
        // The spinner replaces the OK button. A positive button made visible just above is hidden
        // again here.
        if(mBuilder.isProgress){
        	mOKBut.setVisibility(View.GONE);
	        Animation animation = AnimationUtils
					.loadAnimation(getContext(), R.anim.rotate);
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView.startAnimation(animation);
        }
        WindowManager windowManager = ((WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE));
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// The width is 90% of the display width, truncated by the cast: a 1080-pixel display gives
		// a 972-pixel window.
		lp.width = (int) (display.getWidth() * 0.9); //设置宽度
		getWindow().setAttributes(lp);
    }

    /**
     * The text is set after show() so that onCreate has already bound the field.
     */
    public void show(String inputname) {
        show();
        mInputName.setText(inputname);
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
        if (TextUtils.isEmpty(message)) {
            mMessageTV.setVisibility(View.GONE);
        }
    }

    private void setDialogTitle(String title) {
        mTitleParentView.setVisibility(View.VISIBLE);
        mTitleTV.setText(title);
        if (TextUtils.isEmpty(title)) {
            mTitleTV.setVisibility(View.GONE);
        }
    }
    
    private void setPositiveBut(String buttonText , final View.OnClickListener l) {
        mOKBut.setText(buttonText);
        // The wrapper runs the caller's listener, if there is one, and then always dismisses, so a
        // listener cannot keep the dialog open.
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

    
    /**
     * The divider is shown as soon as a negative button exists, whether or not the OK button is
     * visible.
     */
    private void setNegativeBut(String buttonText , final View.OnClickListener l) {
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
     * Keeps a reference rather than a copy, so the dialog and the Builder share the same state.
     */
    public void apply(Builder builder) {
        this.mBuilder = builder;
    }

    /**
     * Every setter only stores its argument and returns this for chaining. Nothing is checked
     * until show() reads the private fields directly.
     */
    public static class Builder {
        private View mContentView;
        private String mTitle;
        private String mMessage;
        private String mPositiveText;
        private String mNegativeText;
        private int mAlertIcon;
        private View.OnClickListener mPositiveListener;
        private View.OnClickListener mNegativeListener;
        private Context mContext;
        private boolean isProgress;//是否显示加载进度

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setPositiveBut(String buttonText , View.OnClickListener l) {
            mPositiveText = buttonText;
            mPositiveListener = l;
            return this;
        }
        
        public Builder setNegativeBut(String buttonText , View.OnClickListener l) {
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

        public Builder setAlertIcon(int alertIcon) {
            mAlertIcon = alertIcon;
            return this;
        }

        public JinyuanbaoAlertDialog create() {
            JinyuanbaoAlertDialog dialog = new JinyuanbaoAlertDialog(mContext);
            dialog.apply(this);
            return dialog;
        }
        
        /**
         * Passing false hides the input field when onCreate runs.
         */
        public JinyuanbaoAlertDialog create(boolean showinput) {
            JinyuanbaoAlertDialog dialog = new JinyuanbaoAlertDialog(mContext,showinput);
            dialog.apply(this);
            return dialog;
        }
        
        /**
         * The first argument goes to create(boolean), which sets whether the input field is shown.
         * isProgress is written after the dialog exists. This still takes effect because show()
         * reads the Builder later, and it stays set for any later dialog this Builder creates.
         */
        public JinyuanbaoAlertDialog create(boolean cancelable,boolean progress) {
            JinyuanbaoAlertDialog dialog = create(cancelable);
            isProgress=progress;
            return dialog;
        }
    }
}
