/*
 * Shows a product story as a list of picture and text rows fetched for one probation id. onCreate
 * reads the id from the launching intent, shows a progress bar and posts a request through
 * HttpManager with this activity as its result listener; onSuccess and onFailure each hide the bar
 * again. On success the story's rows go to a list adapter, which draws each row either as text or
 * as a picture loaded in the background and sized to a fixed width. On failure the server's
 * message, if any, is shown as a toast.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.GetApplyProductStoryRequest;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class ProductStoryActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener{
	/**
	 * Request code sent with the request and matched in onSuccess; no other code is handled there.
	 */
	private static final int GET_APPLY_STORY = 3;
	
	private ListView mImgListView;
	private String probationId;
	private ProStoryListAdapter mImgAdapter;
	
	protected DisplayImageOptions options_big = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.miaopin_img_tip)
	.showImageOnFail(R.drawable.miaopin_img_tip)
	.cacheInMemory()
	.cacheOnDisc()
	.build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productstory_layout);
		// If the extra is missing, the id stays null and is still sent as the request parameter.
		probationId = getIntent().getStringExtra("probationId");
		findViewById(R.id.back).setOnClickListener(mPushRightBackListener);
		mImgListView = (ListView) findViewById(R.id.product_story_imglist);
		// The bar is shown before the request is posted, so the hide in either callback always
		// follows it.
		showProgressBar();
		getApplyProductStory();
	}

	@Override
	public void onClick(View v) {
	}
	
	private void getApplyProductStory() {
		RequestParams params = new RequestParams();
		params.put("probationId", probationId);
		GetApplyProductStoryRequest mRequest = new GetApplyProductStoryRequest(this, params, this, GET_APPLY_STORY);
		HttpManager.getInstance().post(mRequest);
	}

	@Override
	public void onSuccess(int msg, Object result) {
		hideProgressBar();
		switch (msg) {
		case GET_APPLY_STORY:
			// The cast relies on this request code always delivering a Story.
			GetApplyProductStoryRequest.Story s = (GetApplyProductStoryRequest.Story) result;
			setStory(s);
			break;
		}
	}

	private void setStory(GetApplyProductStoryRequest.Story s) {
		if(s != null) {
			ArrayList<GetApplyProductStoryRequest.Story.ProductStoryBean> productStorys = s.productStorys;
			// A null or empty row list leaves the list without an adapter, so the screen stays
			// blank with no message.
			if(productStorys != null && productStorys.size() > 0) {
				mImgAdapter = new ProStoryListAdapter(productStorys, this);
				mImgListView.setAdapter(mImgAdapter);
			}
		}
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		// No toast appears when the error or its message is null or empty.
		if (error != null && !TextUtils.isEmpty(error.msg)) {
			Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
		}
	}
	
	public class ProStoryListAdapter extends BaseListAdapter<GetApplyProductStoryRequest.Story.ProductStoryBean> {
		/**
		 * Worked out once per adapter as screen width minus 20 dp; on a 1080 px screen at density
		 * 3 that is 1080 - 60 = 1020 px.
		 */
		final int viewW = AppUtil.getScreenWidth() - AppUtil.DensityUtil.dip2px(getApplicationContext(), 20);
		public ProStoryListAdapter(ArrayList<GetApplyProductStoryRequest.Story.ProductStoryBean> data, Context c) {
			super(data, c);
		}
		@Override
		public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.product_story_imglist_item, null);
				holder = new Holder();
				holder.productImg = (ImageView) convertView.findViewById(R.id.storyimg);
				holder.textDesc = (TextView) convertView.findViewById(R.id.product_story_textdesc);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final GetApplyProductStoryRequest.Story.ProductStoryBean tmpData = (GetApplyProductStoryRequest.Story.ProductStoryBean) getItem(position);
			// A row with isText equal to 0 shows the picture; any other value shows the text.
			if(tmpData.isText == 0) {
				holder.textDesc.setVisibility(View.GONE);
				holder.productImg.setVisibility(View.VISIBLE);
				final ImageView imageView = holder.productImg;
				// A recycled row drops the last row's picture; a load ending after the row moved on to
				// another picture is not shown.
				imageView.setTag(tmpData.productStoryPicture);
				imageView.setBackgroundDrawable(null);
			    imageLoader.loadImage(tmpData.productStoryPicture, new ImageLoadingListener() {
                 @Override public void onLoadingStarted(String imageUri, View view) {}
                 @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                 @Override
                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                     if (!imageUri.equals(imageView.getTag())) {
                         return;
                     }
                     logger.v("onLoadingComplete bw = " +loadedImage.getWidth() +" bh = " +loadedImage.getHeight());
                     int viewH;
                     LinearLayout.LayoutParams lp;
         			// The cast requires the item layout to place the image directly inside a
         			// LinearLayout.
         			lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
         			// scale the height so the image keeps its aspect ratio at the view width
         			viewH = loadedImage.getHeight()*viewW/loadedImage.getWidth();
         			// For a 600 px wide, 400 px high bitmap and viewW 1020, viewH is 400*1020/600
         			// = 680 px; multiplying before dividing keeps the integer result from losing
         			// precision.
         			lp.height = viewH;
         			imageView.setLayoutParams(lp);
                    imageView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                 }
                 @Override public void onLoadingCancelled(String imageUri, View view) {}
			    });
			} else {
				holder.productImg.setVisibility(View.GONE);
				holder.textDesc.setVisibility(View.VISIBLE);
				holder.textDesc.setText(tmpData.productStoryText);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Every row holds both views and getView only toggles their visibility, so a recycled row can
	 * switch between a picture row and a text row.
	 */
	public static class Holder {
		public ImageView productImg;
		public TextView textDesc;
	}
}
