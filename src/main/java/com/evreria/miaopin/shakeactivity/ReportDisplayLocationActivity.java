/*
 * Rebuilds a saved report screen from JSON kept in local storage. onCreate reads probationId from
 * the intent, binds the views in initView, computes the image width w, and then calls
 * displayLocation. displayLocation parses the stored string and hands each "setup_N" section that
 * is present to its fillData method. Each section is mapped by Gson onto ItemInfo: its score
 * drives a RatingBar, and its info list becomes text or image views appended to a container in
 * list order. Images in sections 1 and 2 load asynchronously and are resized from w, so w must be
 * set before displayLocation runs.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示地方报告的界面
 * 
 */
public class ReportDisplayLocationActivity extends TranslateAnimationActivity {
	private RatingBar mAppScore;					// App的分数
	private LinearLayout mProbationAppContainer;	// 显示试用后APP信息的容器

	private LinearLayout mProbationExpContainer;	// 体验信息放置的容器
	private RatingBar mExpScore;					// 体验试用后的分数

	/**
	 * Both storage keys are built from this id, so it is read in onCreate before initView needs
	 * it; a missing extra concatenates as "null".
	 */
	private String probationId;
	/**
	 * Basis for the fixed picture size in fillData3 and fillData4: the width is two thirds of this
	 * and the height is half that width, so 1080 gives 720 x 360.
	 */
	private int screenWidth;
	private ImageView mReportBg;					// 报告背景

	private LinearLayout mReportDes;				// 报告说明-放置翻译和富文本
	private TextView mReportTitle;					// 标题
	private RatingBar mScoreAll;					// 综合评分

	private LinearLayout mProbationLightContainer;	// 显示试用试亮点
	private LinearLayout mProbationTipContainer;	// 显示试用后的小建议

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_display_ocation);
		// Must come before initView, which builds the title key from probationId.
		probationId = getIntent().getStringExtra("probationId");
		screenWidth = AppUtil.getScreenWidth();
		initView();

		// The 46dp subtracted here matches the 46dp right margin on images in fillData1 and
		// fillData2, so image heights are computed for the width actually shown; if dip2px gives
		// 138 px on a 1080 px screen, w is 942.
		w = AppUtil.getScreenWidth() - AppUtil.DensityUtil.dip2px(getApplicationContext(), 46);
		displayLocation();
	}

	/**
	 * Target image width used by the load callbacks; assigned in onCreate before any section is
	 * filled.
	 */
	private int w;

	private void initView() {
		mReportBg = (ImageView) findViewById(R.id.iv_report_bg_loc);
		mReportTitle = (TextView) findViewById(R.id.tv_report_title_loc);
		mScoreAll = (RatingBar) findViewById(R.id.rb_all_loc);

		mReportDes = (LinearLayout) findViewById(R.id.ll_report_des_loc);

		mAppScore = (RatingBar) findViewById(R.id.rb_app_score_loc);
		mProbationAppContainer = (LinearLayout) findViewById(R.id.ll_report_app_loc);

		mExpScore = (RatingBar) findViewById(R.id.rb_exp_score_loc);
		mProbationExpContainer = (LinearLayout) findViewById(R.id.ll_report_exp_loc);

		mProbationLightContainer = (LinearLayout) findViewById(R.id.ll_report_light_loc);

		mProbationTipContainer = (LinearLayout) findViewById(R.id.ll_report_tip_loc);

		// The title has its own key, separate from the report data; the empty default leaves the
		// title blank unless setup_7 supplies one later.
		String reportTitle = FileUtils.getString("save_reports_data_" + probationId + "_+probationTitle_" + AppUtil.getUserId(), "");
		mReportTitle.setText(reportTitle);
		
		// The back button reuses the listener inherited from TranslateAnimationActivity.
		findViewById(R.id.preview_back).setOnClickListener(mPushRightBackListener);
	}

	/**
	 * 从本地SP读取报告的内容,根据每个实体对象填充数据
	 */
	private void displayLocation() {
		// With the empty default, new JSONObject throws JSONException, which is caught below, so
		// no section is filled and the score bars keep their layout state.
		String sp = FileUtils.getString("save_reports_data_" + probationId + "_" + AppUtil.getUserId(), "");
		logger.v(sp);
		try {
			JSONObject jsonObject = new JSONObject(sp);

			// Sections are filled in a fixed order, and each is optional; optJSONObject returns
			// null when a key is absent or is not an object.
			JSONObject setup1 = jsonObject.optJSONObject("setup_1");
			if (setup1 != null) {
				fillData1(setup1);
			}

			JSONObject setup2 = jsonObject.optJSONObject("setup_2");
			if (setup2 != null) {
				fillData2(setup2);
			} else {
				// INVISIBLE rather than GONE keeps the bar's space in the layout.
				mExpScore.setVisibility(View.INVISIBLE);
			}

			JSONObject setup3 = jsonObject.optJSONObject("setup_3");
			if (setup3 != null) {
				fillData3(setup3);

			}

			JSONObject setup4 = jsonObject.optJSONObject("setup_4");
			if (setup4 != null) {
				fillData4(setup4);
			}
		

			JSONObject setup6 = jsonObject.optJSONObject("setup_6");
			if (setup6 != null) {
				fillData6(setup6);
			} else {
				// Without an overall-score section, the overall bar is hidden the same way.
				mScoreAll.setVisibility(View.INVISIBLE);
			}

			JSONObject setup7 = jsonObject.optJSONObject("setup_7");
			if (setup7 != null) {
				fillData7(setup7);
			}

		} catch (JSONException e) {
			// A parse failure stops filling at that point; views filled by earlier sections stay
			// on screen.
			e.printStackTrace();
		}
	}


	/**
	 * 填充主要信息(封面的那些)
	 */
	private void fillData7(JSONObject info) {
		// optString yields "" for a missing key, so the checks below leave the stored title and
		// default background in place.
		String reportTitle = info.optString("reportTitle");
		String reportImg = info.optString("reportImg");
		if (!TextUtils.isEmpty(reportTitle)) {
			mReportTitle.setText(reportTitle);
		}
		if (!TextUtils.isEmpty(reportImg)) {
			imageLoader.displayImage("file://"+reportImg, mReportBg, options);
		}
	}

	/**
	 * 填充综合评分信息
	 */
	private void fillData6(JSONObject info) {
		Gson gson = new Gson();
		// Gson fills ItemInfo by field name from the section's "info" and "score" keys.
		ItemInfo itemInfo = gson.fromJson(info.toString(), ItemInfo.class);

		// Both empty and zero scores hide the bar; "3.5" becomes a rating of 3.5.
		if (TextUtils.isEmpty(itemInfo.score) || Float.valueOf(itemInfo.score) == 0) {
			mScoreAll.setVisibility(View.INVISIBLE);
		} else {
			mScoreAll.setRating(Float.valueOf(itemInfo.score));
		}

	}

	/**
	 * 填充建议信息
	 */
	private void fillData4(JSONObject info) {
		Drawable dra = getResources().getDrawable(R.drawable.probation_report_text_left_1);
		dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource.getColorStateList(R.color.report_des);

		Gson gson = new Gson();
		ItemInfo itemInfo = gson.fromJson(info.toString(), ItemInfo.class);
		List<ItemInfo.Item> item = itemInfo.info;

		if (item != null) {
			for (int i = 0; i < item.size(); i++) {
				ItemInfo.Item itemData = item.get(i);
				// Only the string "1" marks text; any other value, null included, is treated as a
				// picture.
				if ("1".equals(itemData.isText)) {
					if (!TextUtils.isEmpty(itemData.reportText)) {
						// Empty text items are skipped, so they add no row and do not count toward
						// the child-count margin check below.
						View view = View.inflate(this, R.layout.textview_report_des_1, null);
						TextView textView = (TextView) view.findViewById(R.id.tv_report_des);
						LinearLayout ll_tip = (LinearLayout) view.findViewById(R.id.ll_tip);
						textView.setText(itemData.reportText);
						textView.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(this, 8));
						textView.setTextColor(csl);
						textView.setTextSize(14.0f);
						textView.setLineSpacing(AppUtil.DensityUtil.dip2px(this, 5), 1.0f);
						mProbationTipContainer.addView(view);
						// Applied to the row's inner ll_tip layout after the row is added, giving
						// each tip a 5dp top gap.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.topMargin=AppUtil.DensityUtil.dip2px(this, 5);
						ll_tip.setLayoutParams(params);

					}
				} else {
					
					String imageurl = "file://" + itemData.reportPicture;
					ImageView imageView = new ImageView(this);
					int width = (int) (screenWidth/1.5);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width/2);
					params.rightMargin = AppUtil.DensityUtil.dip2px(this, 12);
					// Only items after the first get a top margin, so the first child sits flush
					// with the container's top.
					if (mProbationTipContainer.getChildCount() != 0) {
						params.topMargin = AppUtil.DensityUtil.dip2px(this, 6);
					}
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(params);
					mProbationTipContainer.addView(imageView);
					imageLoader.displayImage(imageurl, imageView, options);

				}
			}
		}
	}
	
	
	/**
	 * 填充理由信息
	 */
	private void fillData3(JSONObject info) {
		Drawable d = getResources().getDrawable(R.drawable.probation_report_text_left_1);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource.getColorStateList(R.color.report_des);
	
		Gson gson = new Gson();
		ItemInfo itemInfo = gson.fromJson(info.toString(), ItemInfo.class);
		List<ItemInfo.Item> item = itemInfo.info;

		if (item != null) {
			for (int i = 0; i < item.size(); i++) {
				ItemInfo.Item itemData = item.get(i);
				if ("1".equals(itemData.isText)) {
					if (!TextUtils.isEmpty(itemData.reportText)) {
						// Text rows go into mReportDes while pictures go into
						// mProbationLightContainer, so the margin check below counts only
						// pictures.
						View v = View.inflate(this, R.layout.textview_report_des_1, null);
						TextView textView = (TextView) v.findViewById(R.id.tv_report_des);
						textView.setText(itemData.reportText);
						mReportDes.addView(v);
					}

				} else {
					
					String imageurl = "file://" + itemData.reportPicture;
					ImageView imageView = new ImageView(this);
					int width = (int) (screenWidth/1.5);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width/2);
					params.rightMargin = AppUtil.DensityUtil.dip2px(this, 12);
					if (mProbationLightContainer.getChildCount() != 0) {
						params.topMargin = AppUtil.DensityUtil.dip2px(this, 6);
					}
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(params);
					mProbationLightContainer.addView(imageView);
					imageLoader.displayImage(imageurl, imageView, options);

				}
			}
		}
	}

	/**
	 * 填充本地体验的数据
	 */
	private void fillData2(JSONObject info) {
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource.getColorStateList(R.color.report_des);

		Gson gson = new Gson();
		ItemInfo itemInfo = gson.fromJson(info.toString(), ItemInfo.class);
		List<ItemInfo.Item> item = itemInfo.info;

		// Same score rule as fillData1, applied to the experience bar.
		if (TextUtils.isEmpty(itemInfo.score) || Float.valueOf(itemInfo.score) == 0) {
			mExpScore.setVisibility(View.INVISIBLE);
		} else {
			mExpScore.setRating(Float.valueOf(itemInfo.score));
		}

		if (item != null) {
			for (int i = 0; i < item.size(); i++) {
				ItemInfo.Item itemData = item.get(i);
				if ("1".equals(itemData.isText)) {
					// Unlike fillData3 and fillData4, empty text still adds a TextView here, and
					// that view counts toward later top margins.
					TextView textView = new TextView(this);
					textView.setText(itemData.reportText);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = AppUtil.DensityUtil.dip2px(this, 12);
					if (mProbationExpContainer.getChildCount() != 0) {
						params.topMargin = AppUtil.DensityUtil.dip2px(this, 12);
					}
					textView.setLayoutParams(params);
					textView.setTextColor(csl);
					textView.setTextSize(14.0f);
					textView.setLineSpacing(AppUtil.DensityUtil.dip2px(this, 5), 1.0f);
					mProbationExpContainer.addView(textView);
				} else {
					String imageurl;
					// Remote http addresses are used unchanged; anything else, null included, is
					// treated as a local path.
					if(itemData.reportPicture!=null && itemData.reportPicture.startsWith("http")){
						imageurl = itemData.reportPicture;
					}else{
						imageurl = "file://" + itemData.reportPicture;
					}
					final ImageView imageView = new ImageView(this);
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = AppUtil.DensityUtil.dip2px(this, 46);
					if (mProbationExpContainer.getChildCount() != 0) {
						params.topMargin = AppUtil.DensityUtil.dip2px(this, 12);
					}
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(params);
					mProbationExpContainer.addView(imageView);
					// loadImage does not bind the bitmap to the view, so the ImageView stays empty
					// and takes no height until the callback sets its size and background.
					imageLoader.loadImage(imageurl, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Height keeps the bitmap's aspect ratio at width w, multiplying
							// before dividing to keep integer precision: for 800 x 600 with w 942,
							// 600 * 942 / 800 = 706.
							int viewH = loadedImage.getHeight() * w / loadedImage.getWidth();
							params.height = viewH;
							imageView.setLayoutParams(params);
							// The bitmap is drawn as the background, which stretches to the view
							// bounds; because the height was derived from the aspect ratio, the
							// picture keeps its proportions at width w.
							imageView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

				}
			}
		}
	}

	/**
	 * 填充APP的数据
	 */
	private void fillData1(JSONObject info) {
		Resources resource = getBaseContext().getResources();
		ColorStateList csl = resource.getColorStateList(R.color.report_des);

		Gson gson = new Gson();
		ItemInfo itemInfo = gson.fromJson(info.toString(), ItemInfo.class);
		List<ItemInfo.Item> item = itemInfo.info;

		// An empty or zero score hides the APP rating bar; otherwise the parsed value is shown
		// directly.
		if (TextUtils.isEmpty(itemInfo.score) || Float.valueOf(itemInfo.score) == 0) {
			mAppScore.setVisibility(View.INVISIBLE);
		} else {
			mAppScore.setRating(Float.valueOf(itemInfo.score));
		}

		if (item != null) {
			for (int i = 0; i < item.size(); i++) {
				ItemInfo.Item itemData = item.get(i);
				if ("1".equals(itemData.isText)) {
					TextView textView = new TextView(this);
					textView.setText(itemData.reportText);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = AppUtil.DensityUtil.dip2px(this, 12);
					if (mProbationAppContainer.getChildCount() != 0) {
						params.topMargin = AppUtil.DensityUtil.dip2px(this, 12);
					}
					textView.setLayoutParams(params);
					textView.setTextColor(csl);
					textView.setTextSize(14.0f);
					textView.setLineSpacing(AppUtil.DensityUtil.dip2px(this, 5), 1.0f);
					mProbationAppContainer.addView(textView);
				} else {
					String imageurl;
					if(itemData.reportPicture != null && itemData.reportPicture.startsWith("http")){
						imageurl = itemData.reportPicture;
					}else{
						imageurl = "file://" + itemData.reportPicture;
					}
					final ImageView imageView = new ImageView(this);
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = AppUtil.DensityUtil.dip2px(this, 46);
					if (mProbationAppContainer.getChildCount() != 0) {
						params.topMargin = AppUtil.DensityUtil.dip2px(this, 12);
					}
					
					// The view is added first and given its params afterwards, which replaces the
					// defaults the container assigned on addView.
					mProbationAppContainer.addView(imageView);
					imageView.setLayoutParams(params);
					imageLoader.loadImage(imageurl, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							// Same sizing as in fillData2: height = bitmap height * w / bitmap
							// width.
							int viewH = bitmap.getHeight() * w / bitmap.getWidth();
							params.height = viewH;
							imageView.setLayoutParams(params);
							imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				}
			}
		}
	}

	/**
	 * Gson target for one "setup_N" section; field names must match the JSON keys exactly, and
	 * score stays a string until it is parsed with Float.valueOf.
	 */
	class ItemInfo {
		public List<Item> info;
		public String score;
		@Override
		public String toString() {
			return "ItemInfo [info=" + info + ", score=" + score + "]";
		}

		class Item {
			/**
			 * Holds "1" for a text item; reportText is used only in that case and reportPicture
			 * only otherwise.
			 */
			public String isText;
			public String reportText;
			public String sortWeight;
			public String reportPicture;

			@Override
			public String toString() {
				return "Item [isText=" + isText + ", reportText=" + reportText + ", sortWeight=" + sortWeight + ", reportPicture=" + reportPicture
						+ "]";
			}
		}

	}
}
