/*
 * A base Fragment that keeps its host activity, shows and hides a reusable loading dialog, and
 * passes request results to hooks that subclasses override. onAttach stores the activity, and
 * onCreate also keeps it as a tab stack when it is a SeparateTabStacks. Success callbacks reach
 * onResultSuccess only while the activity is present and not finishing, while failures always
 * reach onResultFailure. Images share one ImageLoader, options that fall back to a tip drawable,
 * and a listener that fades an image in only the first time its URI is shown.
 */
package com.evreria.miaopin.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.NewProcessDialog;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.shakeactivity.SeparateTabStacks;
import com.evreria.miaopin.util.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseFragment extends Fragment implements IRequestResultListener {
    protected Activity mFragmentContext;
    protected static final int UPDATE_TIP = 0;
    protected NewProcessDialog mProgress;
    /**
     * Created without a looper, so it binds to the looper of the thread building the fragment;
     * only UPDATE_TIP is handled, and it swaps the dialog text for FileUtils.getTip.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIP:
                    if (mProgress != null && mFragmentContext != null && mProgress != null) {
                        mProgress.getTextView().setText(FileUtils.getTip(mFragmentContext));
                    }
                    break;
            }
        }
    };


    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    protected SeparateTabStacks stack = null;

    /**
     * An empty URI or a failed load both show R.drawable.tip, and loaded images are cached in
     * memory and on disc.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.tip)
            .showImageOnFail(R.drawable.tip)
            .cacheInMemory()
            .cacheOnDisc()
            .build();

    public void onAttach(Activity activity) {
        // Stored before super so the handler and dialog code can use the activity from attach
        // onward; nothing in this class resets it.
        mFragmentContext = activity;
        super.onAttach(activity);
    }


    protected void showProgressBar() {
        if (needShowProgressBar()) {
            try {
                Context ctx = getActivity();
                if (ctx != null) {
                    // The dialog is built once and reused, so later calls only show it again with
                    // the same text.
                    if (mProgress == null) {
                        mProgress = new NewProcessDialog(getActivity());
                        mProgress.setDes("努力加载中……");
                    }
                    mProgress.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    protected void hideProgressBar() {
        try {
            // Does nothing when the dialog was never created; a dismiss error is caught and
            // printed.
            if (mProgress != null) {
                mProgress.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses return false to suppress the dialog entirely.
     */
    protected boolean needShowProgressBar() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getActivity() instanceof SeparateTabStacks) {
            stack = (SeparateTabStacks) getActivity();
        }
    }

    /**
     * False means the fragment does not consume the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 拦截后退键事件
     *
     * @param keyCode
     * @param event
     * @return 如果有子Fragment消费所返回键，则需要返回true ；否则返回false
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    @Override
    public void onFailure(int tag, AbsBusinessRequest.BaseResult result) {
        onResultFailure(tag, result);
    }

    @Override
    public void onSuccess(int tag, Object object) {
        // Results that arrive after the activity is gone or finishing are dropped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            onResultSuccess(tag, object);
        }
    }

    protected void onResultSuccess(int tag, Object object) {
    }

    protected void onResultFailure(int tag, AbsBusinessRequest.BaseResult result) {
    }


    protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so one record of shown URIs is shared by every listener instance.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // For example, the first completed load of a URI fades in over 500 ms and is
                // recorded; a later load of that URI appears without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
