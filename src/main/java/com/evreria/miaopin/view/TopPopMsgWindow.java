/*
 * Shows a full-width message banner under an anchor view that slides down on show and, when
 * tapped, slides up and then closes. The constructor loads both animations once and registers this
 * object only on the exit animation, so onAnimationEnd dismisses the popup after the slide-up.
 * Each showPopMsg call builds a fresh popup and overwrites mPopupWindow.
 */
package com.evreria.miaopin.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evreria.miaopin.R;

/**
 * 顶部弹出消息通知
 */
public class TopPopMsgWindow implements AnimationListener {

    PopupWindow mPopupWindow;
    Context mContext;
    Animation inAnimation, outAnimation;

    public TopPopMsgWindow(Context mContext) {
    	this.mContext = mContext;
        inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pop_slide_down_in);
        outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pop_slide_up_out);
        // Only the exit animation reports to this listener, so finishing the slide-down never
        // dismisses anything.
        outAnimation.setAnimationListener(this);
    }

    public void showPopMsg(String msg, final View baseview){
    	final View  view =  LayoutInflater.from(mContext).inflate(R.layout.popmsg_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.msg);
        tv.setText(msg);

        // Each call replaces the stored reference, so onAnimationEnd acts on the most recently
        // created popup only.
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable, since older Android
        // PopupWindows only close on outside touches when they have a background.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.popanimation);
        mPopupWindow.update();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only starts the slide-up; the dismiss happens later, in onAnimationEnd.
                view.startAnimation(outAnimation);
            }
        });
        try{
            // Shown directly under baseview with no offset; if this throws, the exception is
            // printed and the in-animation is skipped.
            mPopupWindow.showAsDropDown(baseview, 0, 0);
            view.startAnimation(inAnimation);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // mPopupWindow stays null until showPopMsg has run once.
        if (mPopupWindow != null){
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
