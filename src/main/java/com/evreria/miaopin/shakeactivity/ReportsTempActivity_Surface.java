/*
 * Lets the user build one step of a trial report as an ordered list of text and image rows,
 * restores that step from a JSON store keyed by probationId and user, saves it back, and moves on
 * to the score screen. The reports_type extra picks the step: "reports_surface" uses setup_1 and
 * "reports_use_process" uses setup_2. Rows are child views of imgTextLayout, each with a hidden
 * tag view (item_text or item_img) that saving, sorting and the button check read back, so the
 * rows' content is held in the views themselves. Text and pictures come in through bottom pop
 * dialogs, and the addText/addImg flags with the current* fields decide whether a result appends a
 * row or replaces the one being edited. Decoded pictures and the rebuild after drag sorting reach
 * the layout through mHandler, while a one-second runnable keeps the Next and sort buttons in step
 * with the rows.
 */
package com.evreria.miaopin.shakeactivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.JinyuanbaoAlertDialog;
import com.evreria.miaopin.model.ProductImageInfo;
import com.evreria.miaopin.util.AnimationUtils;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ImageUtils;
import com.evreria.miaopin.util.ReportDataUtils;
import com.evreria.miaopin.view.IOSBottomPopDialog;
import com.evreria.miaopin.view.drag.DragAdapter;
import com.evreria.miaopin.view.drag.DragAdapter.DragItem;
import com.evreria.miaopin.view.drag.DragAdapter.onDragItemChangeListener;
import com.evreria.miaopin.view.drag.DragGridView;
import com.evreria.miaopin.view.drag.MyDragScrollView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * logger, imageLoader, options and mProgress are not declared in this class and come through
 * TranslateAnimationActivity; the class is the click listener for every screen button and
 * pop-dialog control, and the change listener for the sort adapter.
 */
public class ReportsTempActivity_Surface extends TranslateAnimationActivity
		implements OnClickListener, onDragItemChangeListener {

	/**
	 * Holds whichever bottom dialog is open, the picture-source chooser or the text editor;
	 * dismissPopDialog closes it and clears the reference.
	 */
	private Dialog mPopDialog = null;// 底部框

	private MyDragScrollView mScrollSurface;

	/**
	 * Set in onCreate to free internal memory divided by 1024 twice and passed to
	 * ImageUtils.decodeBitmapReport; -1 until then.
	 */
	private long mVisibleMemSize = -1;

	/**
	 * Bitmap from the last handlePicture call, shown directly by addImg2Layout when an existing
	 * row's image is replaced.
	 */
	private Bitmap selectBitmap = null;

	/**
	 * Replaced in onCreate by the reports_type extra; "reports_surface" or "reports_use_process"
	 * choose the title, setup key and next-screen extra, and any other value loads no rows and
	 * makes saveData store nothing.
	 */
	private String SHOW_REPORTS_TYPE = "show_reports_type";

	/**
	 * Message codes handled by mHandler.
	 */
	public static final int SHOW_IMG = 5;
	public static final int HANDLER_SET_IMG = 6;
	public static final int SHOW_SORT_AFTER = 7;

	/**
	 * Message that focuses the text editor's input and toggles the soft keyboard.
	 */
	private static final int SHOW_INPUT_METHOD = 121;

	private String item_type = "item_type";

	/**
	 * Tags written into each row's hidden report_item_tj view; editSortEvent, saveData,
	 * getItemData and checkAndSetBtn compare against them to tell text rows from image rows.
	 */
	private String ITEM_TEXT = "item_text";
	private String ITEM_IMG = "item_img";
	/**
	 * Path of the last handled picture; handlePicture overwrites the initial value with the local
	 * copy path, or with the large picture path when that is empty.
	 */
	private String img_path = "img_path";

	String localPath;
	String bigPicPath;

	private Button previewBtn;
	private Button saveBtn;
	private Button nextBtn;

	private LinearLayout imgTextLayout;
	private EditText inputEdit;

	/**
	 * true when the next dialog result appends a new row; false when it replaces the row recorded
	 * in currentTexView or currentImagePath/currentImageView.
	 */
	private boolean addText = false;
	private boolean addImg = false;
	/**
	 * Views of the row being edited, set by that row's edit button before the dialog result
	 * arrives.
	 */
	private TextView currentTexView;
	private TextView currentImagePath;
	private ImageView currentImageView;

	/**
	 * editSortEvent shows the sort panel and hides the edit panel; finishSortEvent reverses it.
	 */
	private View editView;
	private View sortView;

	/**
	 * Created anew by each editSortEvent; SHOW_SORT_AFTER reads its order back, so it must exist
	 * before finishSortEvent runs.
	 */
	public DragAdapter mDragAdapter;

	private TextView editSortTV;
	private TextView finishSortTV;

	private DragGridView imgTextGridView;

	private TextView reportsTypeTitle;

	/**
	 * Identifies the trial; part of the saved-data key and passed on to the preview and score
	 * screens.
	 */
	private String probationId;

	private ImageView mReportProgress;

	private ExitReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are found before fillLocationData because restoring rows and checkAndSetBtn write
		// into imgTextLayout, nextBtn and editSortTV; Next starts disabled and gray until
		// checkAndSetBtn finds both an image and text.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports_temp_surface);
		SHOW_REPORTS_TYPE = getIntent()
				.getStringExtra("reports_type");
		probationId = getIntent().getStringExtra(
				"probationId");

		logger.v("probationId====" + probationId);

		findViewById(R.id.reports_temp_surface_cancelbtn)
				.setOnClickListener(this);

		mReportProgress = (ImageView) findViewById(R.id.report_progress);

		previewBtn = (Button) findViewById(R.id.reports_temp_surface_previewbtn);
		saveBtn = (Button) findViewById(R.id.reports_temp_surface_savebtn);
		nextBtn = (Button) findViewById(R.id.reports_temp_surface_nextbtn);

		nextBtn.setEnabled(false);
		nextBtn.setTextColor(getResources().getColor(R.color.gray));
		previewBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		imgTextLayout = (LinearLayout) findViewById(R.id.reports_temp_surface_imgtext_layout);
		findViewById(R.id.add_text_ll).setOnClickListener(this);
		findViewById(R.id.add_img_ll).setOnClickListener(this);

		mScrollSurface = (MyDragScrollView) findViewById(R.id.reports_temp_surface_scrollview);

		mVisibleMemSize = AppUtil.getAvailableInternalMemorySize() / 1024 / 1024;
		logger.v(" mVisibleMemSize = " + mVisibleMemSize);

		reportsTypeTitle = (TextView) findViewById(R.id.reports_temp_surface_title);
		editView = findViewById(R.id.reports_imgtext_edit_ll);
		sortView = findViewById(R.id.reports_imgtext_sort_ll);
		editSortTV = (TextView) findViewById(R.id.reports_temp_surface_editsort);
		finishSortTV = (TextView) findViewById(R.id.reports_temp_finishsort);
		editSortTV.setOnClickListener(this);
		finishSortTV.setOnClickListener(this);

		imgTextGridView = (DragGridView) findViewById(R.id.reports_imgtext_sort_gridview);

		// Only the two known step values load saved data; step one shows entry 0 and step two
		// entry 2 of Constants.REPORT_PROGRESS.
		if (SHOW_REPORTS_TYPE.equals("reports_surface")) {
			reportsTypeTitle.setText("1- 描述产品外观");
			fillLocationData(1);
			AppUtil.setReportProgressView(mReportProgress,
					Constants.REPORT_PROGRESS[0]);
		} else if (SHOW_REPORTS_TYPE.equals("reports_use_process")) {
			reportsTypeTitle.setText("2- 使用过程、体验、感受");
			fillLocationData(2);
			AppUtil.setReportProgressView(mReportProgress,
					Constants.REPORT_PROGRESS[2]);
		}

		// The receiver finishes this screen when the exit-report action arrives; onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evreria.miaopin.exit_report");
		mReceiver = new ExitReceiver();
		AppUtil.getLocalBroadcastManager()
				.registerReceiver(mReceiver, intentFilter);

		// Posted to the scroll view's queue, so it runs after onCreate returns and the restored
		// rows have been added.
		gotoTopScrollView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the one-second loop that calls checkAndSetBtn; the back, save and next buttons
		// and onDestroy remove it.
		handler.postDelayed(runnable, TIME);
	}

	/**
	 * 根据保存的本地数据初始化当前试用
	 * 
	 * @param setupNo
	 */
	private void fillLocationData(int setupNo) {

		// Reads the whole saved report for this trial and user, takes the setup_N object and
		// appends one row per info entry in stored order: isText "1" gives a text row, any other
		// value an image row from reportPicture. For example info
		// [{isText:"1",reportText:"a"},{isText:"0",reportPicture:"/p.jpg"}] gives a text row then
		// an image row, after which checkAndSetBtn enables Next. A JSON error stops the loop with
		// earlier rows already added.
		String setup = "setup_" + setupNo;
		String saved = FileUtils.getString("save_reports_data_"
				+ probationId + "_" + AppUtil.getUserId(), "");

		if (!TextUtils.isEmpty(saved)) {
			logger.v("sp:" + saved);
			try {
				JSONObject jsonObject = new JSONObject(saved);
				JSONObject setupJson = jsonObject.optJSONObject(setup);
				if (setupJson != null) {
					JSONArray info = setupJson.optJSONArray("info");
					logger.v(String.valueOf(info));
					if (info != null) {

						for (int j = 0; j < info.length(); j++) {
							JSONObject item = info.getJSONObject(j);
							if ("1".equals(item.optString("isText"))) {
								addText(item.optString("reportText"));
							} else {
								addImage(item.optString("reportPicture"));
							}
						}
						checkAndSetBtn();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends an image row for a restored or re-sorted path: paths starting with http are loaded
	 * as given, anything else as a file URI, while the row's path view keeps the original string
	 * that saving and sorting read back.
	 */
	private void addImage(String imagePath) {
		final String imageurl;
		if (imagePath != null && imagePath.startsWith("http")) {
			imageurl = imagePath;
		} else {
			imageurl = Uri.fromFile(new File(imagePath)).toString();
		}

		logger.v("imageUrl:" + imageurl);

		final View view = View.inflate(ReportsTempActivity_Surface.this,
				R.layout.evaluation_surface_img_item, null);
		final ImageView imgView = (ImageView) view
				.findViewById(R.id.report_imgitem_iv);

		final TextView tjTV = (TextView) view
				.findViewById(R.id.report_item_tj);

		final TextView imgPath = (TextView) view
				.findViewById(R.id.report_item_imgpath);

		// Deleting removes only the view; the stored data changes at the next saveData.
		view.findViewById(R.id.iv_delete_img).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						imgTextLayout.removeView(view);
					}
				});

		// Marks the next picked picture as a replacement and records this row's views; they are
		// set before any picture result can arrive, since results come back through later
		// callbacks.
		view.findViewById(R.id.iv_edit_img).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						addImg = false;
						addImgView();
						currentImagePath = imgPath;
						currentImageView = imgView;
					}
				});

		tjTV.setText(ITEM_IMG);
		imgPath.setText(imagePath);
		imageLoader.displayImage(imageurl,
				imgView, options);
		imgTextLayout.addView(view);
		fullScrollView();
	}

	/**
	 * Appends a text row; its edit button reopens the text dialog prefilled with the trimmed text
	 * and sets addText false, so addText2Layout rewrites this row instead of adding one.
	 */
	private void addText(String content) {
		logger.v("addText:" + content);
		final View view = View.inflate(ReportsTempActivity_Surface.this,
				R.layout.evaluation_surface_text_item, null);
		final TextView itemTextView = (TextView) view
				.findViewById(R.id.report_textitem_text);
		final TextView tjTV = (TextView) view
				.findViewById(R.id.report_item_tj);
		view.findViewById(R.id.iv_delete).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						imgTextLayout.removeView(view);
						fullScrollView();
					}
				});

		view.findViewById(R.id.iv_edit).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						currentTexView = itemTextView;
						String s = itemTextView.getText().toString().trim();
						addText = false;
						addTextView(s);

					}
				});

		tjTV.setText(ITEM_TEXT);
		itemTextView.setText(content);
		imgTextLayout.addView(view);
		fullScrollView();
	}

	@Override
	public void onClick(View v) {
		// One handler for the screen buttons and for the controls inside the pop dialogs, which
		// AnimationUtils builds with this activity as their listener.
		switch (v.getId()) {
		// This case has no break: after stopping the loop, saving and broadcasting, it falls
		// through and also dismisses any open pop dialog.
		case R.id.reports_temp_surface_cancelbtn:// 返回键
			handler.removeCallbacks(runnable);
			AppUtil.checkInput(ReportsTempActivity_Surface.this);
			saveData();
			AppUtil.sendBroadcastForExitReport();
		case R.id.evaluation_template_textdit_cancelbtn:
			dismissPopDialog();
			break;
		// Saves first, then passes only probationId to the preview screen.
		case R.id.reports_temp_surface_previewbtn:
			AppUtil.checkInput(this);
			saveData();
			Intent intent = new Intent(this,
					ReportDisplayLocationActivity.class);
			intent.putExtra("probationId", probationId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Save stops the check loop, stores the rows and closes the screen.
		case R.id.reports_temp_surface_savebtn:
			handler.removeCallbacks(runnable);
			AppUtil.checkInput(ReportsTempActivity_Surface.this);
			saveData();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.reports_temp_surface_nextbtn:
			handler.removeCallbacks(runnable);
			AppUtil.checkInput(ReportsTempActivity_Surface.this);
			nextBtnEvent();
			break;
		case R.id.reports_temp_surface_editsort:
			editSortEvent();
			break;
		// The add buttons set the append flags before opening the dialogs; row edit buttons set
		// them false instead.
		case R.id.add_text_ll:
			addText = true;
			addTextView(null);
			break;
		case R.id.add_img_ll:
			addImg = true;
			addImgView();
			break;
		case R.id.reports_temp_finishsort:
			finishSortEvent();
			break;
		// Confirm in the text dialog: the dialog is dismissed before addText2Layout, which still
		// reads inputEdit from it.
		case R.id.evaluation_template_textdit_addtextbtn:
			dismissPopDialog();
			addText2Layout();
			break;
		// The picker is started before the dialog closes; the picture comes back through
		// onActivityResult.
		case R.id.takephoto_new:
			takePhotoFromCamera();
			dismissPopDialog();
			break;
		case R.id.selectphoto_new:
			selectPhotoLocal();
			dismissPopDialog();
			break;
		case R.id.cancel_new:
			dismissPopDialog();
			break;
		}
	}

	/**
	 * Copies the rows into DragItems in layout order with weightSort set to the child index; text
	 * rows with blank trimmed text and image rows with blank paths are skipped, so they are gone
	 * after finishSortEvent rebuilds the layout. For example rows [text "a", text "", image "/p"]
	 * give two items with weightSort 0 and 2.
	 */
	private void editSortEvent() {
		editView.setVisibility(View.GONE);
		sortView.setVisibility(View.VISIBLE);

		ArrayList<DragItem> imgTextItemList = new ArrayList<DragItem>();
		// 遍历所有图文顺序，添加到list
		if (imgTextLayout != null && imgTextLayout.getChildCount() > 0) {
			for (int i = 0; i < imgTextLayout.getChildCount(); i++) {
				View view = imgTextLayout.getChildAt(i);
				TextView tjTV = (TextView) view
						.findViewById(R.id.report_item_tj);
				if (tjTV.getText().equals(ITEM_TEXT)) {
					TextView text = (TextView) view
							.findViewById(R.id.report_textitem_text);
					if (!TextUtils.isEmpty(text.getText().toString().trim())) {
						DragItem item = new DragItem();
						item.showText = text.getText().toString().trim();
						item.isText = 1;
						item.candrag = true;
						item.weightSort = i;
						imgTextItemList.add(item);
					}
				} else if (tjTV.getText().equals(ITEM_IMG)) {
					TextView imgPath = (TextView) view
							.findViewById(R.id.report_item_imgpath);
					String url = imgPath.getText().toString().trim();
					if (!TextUtils.isEmpty(url)) {
						DragItem item = new DragItem();
						item.localPath = url;
						item.isText = 0;
						item.candrag = true;
						item.weightSort = i;
						imgTextItemList.add(item);
					}
				}
			}
		}

		mDragAdapter = new DragAdapter(ReportsTempActivity_Surface.this,
				imgTextItemList);
		mDragAdapter.setOnDragItemChangeListener(this);
		// The scroll view and the grid are linked both ways, through setDragView here and
		// setScrollView below.
		mScrollSurface.setDragView(imgTextGridView);
		imgTextGridView.setAdapter(mDragAdapter);
		// A long press only highlights the item's background; returning true consumes the event.
		imgTextGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				logger.v("on long click item=====" + position);

				view.setBackgroundResource(R.drawable.reports_imgtext_sort_bg_focus);

				return true;
			}
		});

		imgTextGridView.setScrollView(mScrollSurface);
	}

	/**
	 * 完成排序事件
	 */
	private void finishSortEvent() {
		// Clears all rows and lets mHandler rebuild them from mDragAdapter's current order; the
		// rebuild runs as a later message, not inside this call.
		editView.setVisibility(View.VISIBLE);
		sortView.setVisibility(View.GONE);

		imgTextLayout.removeAllViews();
		mHandler.sendEmptyMessage(SHOW_SORT_AFTER);
	}

	private void saveData() {
		// Serialises each row in layout order as {sortWeight: index as a string, isText "1" with
		// trimmed reportText, or isText "0" with trimmed reportPicture} and stores the array under
		// info of setup_1 or setup_2 through ReportDataUtils. An empty layout still passes an
		// empty array.
		JSONArray jsonArray = new JSONArray();

		try {
			logger.v("imgTextLayout.getChildCount()====" + 
					imgTextLayout.getChildCount());
			if (imgTextLayout != null && imgTextLayout.getChildCount() > 0) {
				for (int i = 0; i < imgTextLayout.getChildCount(); i++) {
					View view = imgTextLayout.getChildAt(i);
					JSONObject jObject = new JSONObject();
					jObject.putOpt("sortWeight", "" + i);
					TextView tjTV = (TextView) view
							.findViewById(R.id.report_item_tj);
					if (tjTV.getText().equals(ITEM_TEXT)) {
						TextView text = (TextView) view
								.findViewById(R.id.report_textitem_text);
						String inputText = text.getText().toString().trim();
						jObject.putOpt("isText", "1");
						jObject.putOpt("reportText", inputText);
					} else if (tjTV.getText().equals(ITEM_IMG)) {
						TextView imgPath = (TextView) view
								.findViewById(R.id.report_item_imgpath);
						String url = imgPath.getText().toString().trim();
						jObject.putOpt("isText", "0");
						jObject.putOpt("reportPicture", url);
					}
					jsonArray.put(jObject);
				}

			}
			if (SHOW_REPORTS_TYPE.equals("reports_surface")) {
				ReportDataUtils.saveReportData(probationId, "1", "setup_1",
						"info", jsonArray);
			} else if (SHOW_REPORTS_TYPE.equals("reports_use_process")) {
				ReportDataUtils.saveReportData(probationId, "3", "setup_2",
						"info", jsonArray);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	private void nextBtnEvent() {
		getItemData();
	}

	private void getItemData() {
		// Builds the same array as saveData, then requires its serialised text to contain both the
		// reportText and reportPicture keys. Key presence, not content, is tested: putOpt stores
		// an empty string, so one empty text row plus one image row passes. On success it saves
		// like saveData and opens ReportsTempActivity_Score with the same reports_type and
		// probationId; otherwise, or with no rows, it saves nothing and shows a toast asking for
		// at least one picture and one text.
		JSONArray jsonArray = new JSONArray();

		try {
			logger.v("imgTextLayout.getChildCount()====" + 
					imgTextLayout.getChildCount());
			if (imgTextLayout != null && imgTextLayout.getChildCount() > 0) {
				for (int i = 0; i < imgTextLayout.getChildCount(); i++) {
					View view = imgTextLayout.getChildAt(i);
					JSONObject jObject = new JSONObject();
					jObject.putOpt("sortWeight", "" + i);
					TextView tjTV = (TextView) view
							.findViewById(R.id.report_item_tj);
					if (tjTV.getText().equals(ITEM_TEXT)) {
						TextView text = (TextView) view
								.findViewById(R.id.report_textitem_text);
						String inputText = text.getText().toString().trim();
						jObject.putOpt("isText", "1");
						jObject.putOpt("reportText", inputText);
					} else if (tjTV.getText().equals(ITEM_IMG)) {
						TextView imgPath = (TextView) view
								.findViewById(R.id.report_item_imgpath);
						String url = imgPath.getText().toString().trim();
						jObject.putOpt("isText", "0");
						jObject.putOpt("reportPicture", url);
					}
					jsonArray.put(jObject);
				}
				String conent = jsonArray.toString();

				if (!TextUtils.isEmpty(conent) && conent.contains("reportText")
						&& conent.contains("reportPicture")) {
					if (SHOW_REPORTS_TYPE.equals("reports_surface")) {
						ReportDataUtils.saveReportData(probationId, "1",
								"setup_1", "info", jsonArray);
						Intent i = new Intent(
								ReportsTempActivity_Surface.this,
								ReportsTempActivity_Score.class);
						i.putExtra("reports_type",
								"reports_surface");
						i.putExtra("probationId",
								probationId);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else if (SHOW_REPORTS_TYPE
							.equals("reports_use_process")) {
						ReportDataUtils.saveReportData(probationId, "3",
								"setup_2", "info", jsonArray);
						Intent i = new Intent(
								ReportsTempActivity_Surface.this,
								ReportsTempActivity_Score.class);
						i.putExtra("reports_type",
								"reports_use_process");
						i.putExtra("probationId",
								probationId);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} else {
					Toast.makeText(ReportsTempActivity_Surface.this,
							"最少一张图片，一段文字", Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(ReportsTempActivity_Surface.this,
						"最少一张图片，一段文字", Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Opens the picture-source dialog; its take-photo, choose-photo and cancel controls come back
	 * to onClick.
	 */
	private void addImgView() {
		View view = AnimationUtils.popupSelectPicMode(this, "选择图片", this);
		mPopDialog = IOSBottomPopDialog.showAlert(view);

	}

	/**
	 * File the camera writes to; it must still be set when REQUEST_CODE_CAPTURE_PHOTO returns,
	 * because onCapturePicFromCamera reads it.
	 */
	private File tempFile;
	private static final int REQUEST_CODE_SELECT_PHOTO = 1001;
	private static final int REQUEST_CODE_CAPTURE_PHOTO = 1003;

	private void takePhotoFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		tempFile = AppUtil.getPhotoFile();
		// EXTRA_OUTPUT makes the camera write the full image to tempFile instead of returning it
		// in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_PHOTO);
	}

	private void selectPhotoLocal() {
		// Picks from the external media store; selectPicFromMedia resolves the returned URI to a
		// file path.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and unknown request codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_PHOTO:
				selectPicFromMedia(data);
				break;
			case REQUEST_CODE_CAPTURE_PHOTO:
				onCapturePicFromCamera();
				break;
			}
		}
	}

	private void selectPicFromMedia(Intent data) {
		// Queries the DATA column of the returned URI and takes the first row's path; a missing
		// column or empty cursor raises an exception that is caught and printed, so no row is
		// added. The local img_path shadows the field, which handlePicture sets itself.
		Uri photoUri = data.getData();

		if (photoUri != null) {
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor actualimagecursor = managedQuery(photoUri, proj, null, null,
					null);
			try {
				int index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor.getString(index);
				handlePicture(img_path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onCapturePicFromCamera() {
		// Runs off the main thread: asks the media scanner to index tempFile, then calls
		// handlePicture, whose result reaches the layout through mHandler. The "" argument is not
		// read.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(tempFile)));
					handlePicture(tempFile.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute("");

	}

	private void handlePicture(String path) {

		// Decodes the picture, stores the bitmap and paths in fields and sends SHOW_IMG; mHandler
		// was created on the main thread, so addImg2Layout runs there even when this is called
		// from the camera task. The fields are shared, so the next picture overwrites them.
		ProductImageInfo productImageInfo = ImageUtils.decodeBitmapReport(
				ReportsTempActivity_Surface.this, path, mVisibleMemSize,
				probationId);
		selectBitmap = productImageInfo.getBitmap();
		localPath = productImageInfo.getLocalPath();
		bigPicPath = productImageInfo.getBigPicPath();
		if (!TextUtils.isEmpty(productImageInfo.getLocalPath())) {
			img_path = productImageInfo.getLocalPath();
		} else {
			img_path = productImageInfo.getBigPicPath();
		}

		mHandler.sendEmptyMessage(SHOW_IMG);

	}

	private void addImg2Layout() {
		// With addImg false the edited row's path and image are replaced in place with the decoded
		// bitmap, so currentImagePath and currentImageView must have been set by that row's edit
		// button; with addImg true a new row like addImage's is appended, always as a file URI.
		if (!addImg) {
			currentImagePath.setText(img_path);
			currentImageView.setImageBitmap(selectBitmap);
		} else {

			final View view = View.inflate(ReportsTempActivity_Surface.this,
					R.layout.evaluation_surface_img_item, null);
			final ImageView imgView = (ImageView) view
					.findViewById(R.id.report_imgitem_iv);

			final TextView tjTV = (TextView) view
					.findViewById(R.id.report_item_tj);

			final TextView imgPath = (TextView) view
					.findViewById(R.id.report_item_imgpath);

			view.findViewById(R.id.iv_delete_img).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							imgTextLayout.removeView(view);
						}
					});

			view.findViewById(R.id.iv_edit_img).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							addImg = false;
							addImgView();
							currentImagePath = imgPath;
							currentImageView = imgView;
						}
					});

			tjTV.setText(ITEM_IMG);
			imgPath.setText(img_path);
			// The thumbnail is loaded from img_path, the local copy or else the large picture path.
			String imageurl = Uri.fromFile(new File(img_path)).toString();
			imageLoader.displayImage(imageurl,
					imgView, options);
			imgTextLayout.addView(view);
			fullScrollView();
		}
	}

	private void addText2Layout() {
		// Reads the dialog's trimmed input; with addText false it overwrites currentTexView,
		// otherwise it appends a row. An empty input still creates a row, which checkAndSetBtn
		// does not count as text.
		String inputText = inputEdit.getText().toString().trim();

		if (!addText) {
			currentTexView.setText(inputText);
		} else {

			final View view = View.inflate(ReportsTempActivity_Surface.this,
					R.layout.evaluation_surface_text_item, null);
			final TextView itemTextView = (TextView) view
					.findViewById(R.id.report_textitem_text);
			final TextView tjTV = (TextView) view
					.findViewById(R.id.report_item_tj);
			view.findViewById(R.id.iv_delete).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							imgTextLayout.removeView(view);
							fullScrollView();
						}
					});

			view.findViewById(R.id.iv_edit).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							currentTexView = itemTextView;
							String s = itemTextView.getText().toString().trim();
							addText = false;
							addTextView(s);

						}
					});

			tjTV.setText(ITEM_TEXT);
			itemTextView.setText(inputText);
			imgTextLayout.addView(view);
			fullScrollView();
		}

	}

	/**
	 * 保持底层
	 */
	private void fullScrollView() {

		// Posted to the view's queue so the scroll runs after the current call returns, once the
		// added row is part of the layout.
		mScrollSurface.post(new Runnable() {
			@Override
			public void run() {
				// 将滚动条滚动至底部
				mScrollSurface.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * 保持顶层
	 */
	private void gotoTopScrollView() {

		// Used after onCreate and after a sort rebuild.
		mScrollSurface.post(new Runnable() {
			@Override
			public void run() {
				// 将滚动条滚动至顶部
				mScrollSurface.fullScroll(ScrollView.FOCUS_UP);
			}
		});

	}

	/**
	 * 返回结果监听
	 */
	Handler mHandler = new Handler() {
		// Created on the main thread; carries the UI work that follows the text dialog, picture
		// decoding and sorting.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SHOW_INPUT_METHOD:
				// Runs 200 ms after addTextView has shown the dialog; toggleSoftInput flips the
				// keyboard's state rather than forcing it open.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						inputEdit.requestFocus();
						inputEdit.setFocusable(true);

						((InputMethodManager) getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);

					}
				}, 200);
				break;

			case SHOW_IMG:
				addImg2Layout();
				break;
			case HANDLER_SET_IMG:
				// Dismisses the inherited progress dialog when one exists.
				if (mProgress != null){
					mProgress.dismiss();
				}
				break;
			case SHOW_SORT_AFTER:
				// Rebuilds rows in the adapter's order, text from showText and images from
				// localPath through addImage, so http paths stay remote.
				for (int i = 0; i < mDragAdapter.getCount(); i++) {
					DragItem item = (DragItem) mDragAdapter.getItem(i);
					if (item.isText == 1) {
						addText(item.showText);
					} else {
						String imgUrl = item.localPath;
						addImage(imgUrl);
					}
				}
				// addText and addImage each queued a scroll to the bottom; this scroll to the top
				// is queued after them, so it runs last and the view ends at the top.
				gotoTopScrollView();

				break;
			}
		}
	};

	private void addTextView(String content) {
		// With content null or empty the editor opens blank; inputEdit is replaced each time so
		// addText2Layout reads the dialog that is currently open.
		View view = AnimationUtils.templateTextEditMode(this, this);

		mPopDialog = IOSBottomPopDialog.showAlertFull(view);
		inputEdit = (EditText) view
				.findViewById(R.id.evaluation_template_textdit_input);

		if (!TextUtils.isEmpty(content)) {
			inputEdit.setText(content);
		}

		mHandler.sendEmptyMessage(SHOW_INPUT_METHOD);
	}

	/**
	 * 关闭Dialog
	 */
	private void dismissPopDialog() {
		// Nulling the reference makes a later call a no-op until a new dialog is shown.
		if (mPopDialog != null) {
			mPopDialog.dismiss();
			mPopDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the exit receiver and removes the check runnable so it stops re-posting
		// itself once the screen is gone.
		super.onDestroy();
		if (mReceiver != null) {
			AppUtil.getLocalBroadcastManager().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		handler.removeCallbacks(runnable);

	}

	/**
	 * Required by onDragItemChangeListener; adding or deleting during sorting triggers nothing
	 * here.
	 */
	@Override
	public void onDragItemAdd(DragItem item) {

	}

	@Override
	public void onDragItemDelete() {

	}

	/**
	 * 接受退出当前试用报告页面的广播
	 */
	private class ExitReceiver extends BroadcastReceiver {

		/**
		 * Finishes this screen when the exit-report action arrives.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.evreria.miaopin.exit_report")) {
				finish();
			}
		}

	}

	/**
	 * Builds a confirmation dialog whose confirm button only cancels it and whose cancel button
	 * does nothing.
	 */
	private void delItem2Dialog() {

		JinyuanbaoAlertDialog.Builder builder = new JinyuanbaoAlertDialog.Builder(this);
		builder.setDialogTitle("确定要删除当前描述");
		builder.setDialogMessage(null);
		final JinyuanbaoAlertDialog mDialog = builder
				.create(false);

		builder.setPositiveBut("确定",
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						mDialog.cancel();
					}
				});
		builder.setNegativeBut("取消",
				new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		mDialog.show();
	}

	/**
	 * 每秒监测一次
	 */
	private int TIME = 1000;

	/**
	 * Separate from mHandler; carries only the check runnable, posted every TIME (1000) ms.
	 */
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Re-posts itself before checking, so an exception from checkAndSetBtn is caught
				// without stopping the loop.
				handler.postDelayed(this, TIME);
				checkAndSetBtn();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void checkAndSetBtn() {
		// Next turns green and enabled only with at least one non-empty text and one non-blank
		// image path; the text is not trimmed, so whitespace-only restored text counts. Sorting is
		// enabled at two or more rows of any kind, so two images enable sorting while Next stays
		// gray. With no rows both are disabled.
		boolean isHasImg = false;
		boolean isHasText = false;
		if (imgTextLayout != null && imgTextLayout.getChildCount() > 0) {
			for (int i = 0; i < imgTextLayout.getChildCount(); i++) {
				View view = imgTextLayout.getChildAt(i);
				TextView tjTV = (TextView) view
						.findViewById(R.id.report_item_tj);
				if (tjTV.getText().equals(ITEM_TEXT)) {
					TextView text = (TextView) view
							.findViewById(R.id.report_textitem_text);
					if (!TextUtils.isEmpty(text.getText().toString())) {
						isHasText = true;
					}
				} else if (tjTV.getText().equals(ITEM_IMG)) {
					TextView imgPath = (TextView) view
							.findViewById(R.id.report_item_imgpath);
					String url = imgPath.getText().toString().trim();
					if (!TextUtils.isEmpty(url)) {
						isHasImg = true;
					}
				}

			}

			if (isHasImg && isHasText) {
				nextBtn.setEnabled(true);
				nextBtn.setTextColor(getResources().getColor(
						R.color.green_text_color));
			} else {
				nextBtn.setEnabled(false);
				nextBtn.setTextColor(getResources().getColor(R.color.gray));
			}

			if (imgTextLayout.getChildCount() >= 2) {
				editSortTV.setEnabled(true);
				editSortTV
						.setTextColor(getResources().getColor(R.color.green_text_color));
			} else {
				editSortTV.setEnabled(false);
				editSortTV.setTextColor(getResources().getColor(R.color.gray));
			}

		} else {
			nextBtn.setEnabled(false);
			nextBtn.setTextColor(getResources().getColor(R.color.gray));
			editSortTV.setEnabled(false);
			editSortTV.setTextColor(getResources().getColor(R.color.gray));
		}
	}

}
