/*
 * Shows a product detail screen: a square image pager with a row of dot indicators under it.
 * onCreate sizes the pager, shows the progress bar and posts the detail request, with this
 * activity as the result listener. onSuccess and onFailure both hide the progress bar and call
 * setData. setData builds one dot per image and sets the pager adapter. After that, onPageSelected
 * keeps the highlighted dot in step with the current page.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.GetApplyDetailRequest;
import com.evreria.miaopin.model.ProductDetailData;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详细信息页面
 */
public class ProductActivity extends TranslateAnimationActivity implements
		IRequestResultListener, ViewPager.OnPageChangeListener{
	/**
	 * Request code passed to the detail request; onSuccess switches on it to route the result.
	 */
	private static final int GET_PRODUCT_DETAIL = 0;
	private ViewPager mViewPager;
	private LinearLayout mPointLL;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_activity);
		initView();
		showProgressBar();
		loadData();
	}

	private void loadData() {
		// 加载商品详情
		RequestParams params = new RequestParams();
		params.put("", "");
		GetApplyDetailRequest request = new GetApplyDetailRequest(this, params,
				this, GET_PRODUCT_DETAIL);
		// The answer comes back asynchronously through onSuccess or onFailure, with
		// GET_PRODUCT_DETAIL as the msg argument.
		HttpManager.getInstance().post(request);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.product_images);
		RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams) mViewPager
				.getLayoutParams();
		// Makes the pager square, with both sides equal to the screen width.
		lr.width = AppUtil.getScreenWidth();
		lr.height = lr.width;
		mViewPager.setLayoutParams(lr);
		mPointLL = (LinearLayout) findViewById(R.id.ll_points);
	}

	@Override
	public void onSuccess(int msg, Object result) {
		hideProgressBar();
		switch (msg) {
		case GET_PRODUCT_DETAIL:
			if (result != null) {
				// the detail request answers a TryProductInfo, which this screen does not read
				ProductDetailData productDetailData = null;
				setData(productDetailData);
			}
			break;
		default:
			break;
		}
	}

	private void setData(ProductDetailData productDetailData) {
		
		// 设置轮播图片和点
		setPointAndProductImage(productDetailData);
	}

	private void setPointAndProductImage(ProductDetailData productDetailData) {
		ArrayList<String> list = new ArrayList<String>();
		list.add("xxx");
		list.add("xxx");
		list.add("xxx");
		// 添加圆点
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(ProductActivity.this);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes raw pixels, so the gap between dots does not scale with screen
			// density.
			p.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(p);
			if (i == 0) {
				imageView.setImageResource(R.drawable.dian1);
			} else {
				imageView.setImageResource(R.drawable.dian2);
			}
			mPointLL.addView(imageView);
		}

		ImagePagerAdapter mColumPagerAdapter = new ImagePagerAdapter(this,
				list);
		mViewPager.setAdapter(mColumPagerAdapter);
		// Registers this activity for page changes so that onPageSelected can move the highlight.
		mViewPager.setOnPageChangeListener(this);
	}
	


	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		// The failure path also calls setData, so the pager and dots are still built when the
		// request fails.
		setData(null);
		if (error != null && !TextUtils.isEmpty(error.msg)) {
			Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
		}
	}

	public class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> mData;

		public ImagePagerAdapter(Context context, ArrayList<String> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// Returns 0 when there is no list, so the pager shows no pages instead of throwing.
			return mData == null ? 0 : mData.size();
		}

		public List<String> getData() {
			return mData;
		}

		public Object getItem(final int pos) {
			return mData == null ? null : mData.get(pos);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the inflated page view itself as its key, so an identity
			// check is enough.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			String splahImage = mData.get(position);

			View contentView = mInflater.inflate(R.layout.image_item, null);

			ImageView img = (ImageView) contentView.findViewById(R.id.splash_img);
			// Each page image is sized to a screen-width square, the same as the pager, so it
			// fills one page exactly.
			FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) img.getLayoutParams();		
			rl.width = AppUtil.getScreenWidth();
			rl.height = rl.width;			
			
			img.setLayoutParams(rl);
			// Loads through options_big, so an empty or failed image URI shows the placeholder
			// drawable.
			imageLoader.displayImage(splahImage, img, options_big);

			container.addView(contentView);
			return contentView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			// The key object is the page view returned by instantiateItem, so it can be removed
			// from the container directly.
			container.removeView((View) view);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if (mPointLL != null) {
			// Highlights only the dot whose index equals the selected page and resets all the
			// others to dian2.
			for (int i = 0; i < mPointLL.getChildCount(); i++) {
			ImageView iv = (ImageView) mPointLL.getChildAt(i);
				if (position == i) {
					iv.setImageResource(R.drawable.dian1);
				} else {
					iv.setImageResource(R.drawable.dian2);
				}
			}
		}
	}
	
	/**
	 * Shows miaopin_img_tip when the URI is empty or the load fails, and caches loaded images in
	 * memory and on disc.
	 */
	protected DisplayImageOptions options_big = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.miaopin_img_tip)
	.showImageOnFail(R.drawable.miaopin_img_tip)
	.cacheInMemory()
	.cacheOnDisc()
	.build();
}
