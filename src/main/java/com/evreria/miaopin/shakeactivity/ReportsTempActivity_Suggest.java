/*
 * Collects a numbered list of free-text entries for one of two report steps, chosen by the
 * "reports_type" extra: the recommendation step or the experience-sharing step. On creation it
 * restores earlier text from the saved report JSON into two fixed boxes and then into inflated
 * extra rows. Every later text change re-evaluates whether the add and next buttons are enabled.
 * Save, cancel and preview write all boxes, empty ones included, while next drops empty extra rows
 * before saving and opens the following step. A local exit broadcast, registered in onCreate and
 * removed in onDestroy, finishes the screen.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ReportDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsTempActivity_Suggest extends TranslateAnimationActivity implements View.OnClickListener {
	protected static final IJYBLog logger = JYBLogFactory.getLogger("ReportsTempActivity_Suggest");

	private LinearLayout addSuggestLayout;
	private EditText suggestEditText1, suggestEditText2;
	private ImageView mAddSuggestIV;
	private Button nextBtn;
	/**
	 * count tallies restored texts so addText knows which slot to fill. indexNum is the last
	 * number shown and starts at 2 because the fixed boxes take 1 and 2, so the first extra row
	 * shows 3.
	 */
	private int count, indexNum = 2;
	private TextView reportsTypeTitle, reportsTypeTitle2;
	private ScrollView mScrollSuggest;
	private ExitReceiver mReceiver; // 监听离开报告的广播

	private String probationId;

	ImageView mReportProgress;// 报告进度条

	/**
	 * Overwritten in onCreate by the "reports_type" extra. Its value picks the title, the
	 * saved-data setup key and the next screen.
	 */
	private String SHOW_REPORTS_TYPE = "show_reports_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports_temp_suggest);

		mReportProgress = (ImageView) findViewById(R.id.report_progress);

		SHOW_REPORTS_TYPE = getIntent().getStringExtra("reports_type");
		probationId = getIntent().getStringExtra("probationId");
		logger.v("probationId====" + probationId);

		findViewById(R.id.reports_temp_suggest_cancelbtn).setOnClickListener(this);
		findViewById(R.id.reports_temp_suggest_previewbtn).setOnClickListener(this);

		nextBtn = (Button) findViewById(R.id.reports_temp_suggest_nextbtn);
		findViewById(R.id.reports_temp_suggest_savebtn).setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		// Next starts disabled and grey; checkAndSetNextBtnStatus at the end of onCreate turns it
		// on when restored text exists.
		nextBtn.setEnabled(false);
		nextBtn.setTextColor(getResources().getColor(R.color.gray));

		suggestEditText1 = (EditText) findViewById(R.id.reports_temp_suggest1_et);
		suggestEditText2 = (EditText) findViewById(R.id.reports_temp_suggest2_et);

		// These watchers are attached before fillLocationData, so restoring text into these boxes
		// already updates the buttons.
		suggestEditText1.addTextChangedListener(new mTextWather(suggestEditText1));
		suggestEditText2.addTextChangedListener(new mTextWather(suggestEditText2));
		addSuggestLayout = (LinearLayout) findViewById(R.id.reports_temp_suggestlist_ll);

		mScrollSuggest = (ScrollView) findViewById(R.id.reports_temp_suggest_scorllview);

		mAddSuggestIV = (ImageView) findViewById(R.id.reports_temp_addsuggest_iv);
		mAddSuggestIV.setOnClickListener(this);
		// default state
		mAddSuggestIV.setEnabled(false);
		// ImageView.setAlpha(int) takes 0 to 255, so 100 dims the disabled add icon; addBtnStatus
		// switches between 100 and 255.
		mAddSuggestIV.setAlpha(100);

		reportsTypeTitle = (TextView) findViewById(R.id.reports_temp_suggest_showtitle);
		reportsTypeTitle2 = (TextView) findViewById(R.id.reports_temp_suggest_showtitle2);

		// Recommendation maps to saved setup_3 and progress index 4, experience sharing to setup_4
		// and index 5; any other value leaves the titles and saved data untouched.
		if (SHOW_REPORTS_TYPE.equals("reports_recommend ")) {
			reportsTypeTitle.setText("3- 产品亮点和推荐之处");
			reportsTypeTitle2.setText("");
			suggestEditText1.setHint("写下你的体验...");
			suggestEditText2.setHint("写下你的体验...");
			fillLocationData(3);
			// 报告展示的进度（3）
			AppUtil.setReportProgressView(mReportProgress, Constants.REPORT_PROGRESS[4]);
		} else if (SHOW_REPORTS_TYPE.equals("reports_exp_sharing")) {
			reportsTypeTitle.setText("4- 有什么相关经验分享");
			reportsTypeTitle2.setText("");
			suggestEditText1.setHint("分享你的知识、经验...");
			suggestEditText2.setHint("分享你的知识、经验...");
			fillLocationData(4);
			// 报告展示的进度（4）
			AppUtil.setReportProgressView(mReportProgress, Constants.REPORT_PROGRESS[5]);
		}

		// 3、离开报告的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evreria.miaopin.exit_report");
		mReceiver = new ExitReceiver();
		// Registered on the local broadcast manager, so only broadcasts sent inside this app reach
		// it; onDestroy unregisters it.
		AppUtil.getLocalBroadcastManager().registerReceiver(mReceiver, intentFilter);

		// Called explicitly so the buttons are correct even when no watcher fired, for example
		// when nothing was saved before.
		addBtnStatus();
		checkAndSetNextBtnStatus();

	}

	/*** 显示填入本地数据 */
	private void fillLocationData(int setupIndex) {
		// Reads the report JSON saved per probation and user, e.g. probationId "p1" and user "u9"
		// give key "save_reports_data_p1_u9", then walks the "info" array of its "setup_N" object.
		String setup = "setup_" + setupIndex;
		String sp = FileUtils.getString("save_reports_data_" + probationId + "_" + AppUtil.getUserId(), "");
		if (!TextUtils.isEmpty(sp)) {
			logger.v("sp:" + sp);
			try {
				JSONObject jsonObject = new JSONObject(sp);
				JSONObject setupJson = jsonObject.optJSONObject(setup);
				if (setupJson != null) {
					JSONArray info = setupJson.optJSONArray("info");
					logger.v(String.valueOf(info));
					if (info != null) {
						for (int j = 0; j < info.length(); j++) {
							JSONObject item = info.getJSONObject(j);
							// Only entries flagged isText "1" with non-empty reportText are
							// restored, in array order; an entry that is not an object throws,
							// ending the loop but keeping texts already restored.
							if ("1".equals(item.optString("isText")) && !TextUtils.isEmpty(item.optString("reportText"))) {
								// 直接造成文字数据的写入
								addText(item.optString("reportText"));
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first restored text goes to box 1, the second to box 2, and each later one to a new row;
	 * four texts give rows numbered 3 and 4.
	 */
	private void addText(String content) {
		count++;
		if (count == 1) {
			suggestEditText1.setText(content);
		} else if (count == 2) {
			suggestEditText2.setText(content);
		} else {
			View view = View.inflate(this, R.layout.reports_temp_addsuggest_item, null);
			EditText editText = (EditText) view.findViewById(R.id.suggest_et);
			TextView numTextView = (TextView) view.findViewById(R.id.suggest_num_txt);
			indexNum++;
			numTextView.setText(indexNum + "");
			editText.setText(content);
			// Restored rows get mTextWather, so editing them updates both buttons just like the
			// fixed boxes.
			editText.addTextChangedListener(new mTextWather(editText));
			addSuggestLayout.addView(view);
			fullScrollView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reports_temp_suggest_cancelbtn:// 保存到本地
			AppUtil.checkInput(this);
			saveData();
			// 发送离开报告的广播
			AppUtil.sendBroadcastForExitReport();
			break;

		case R.id.reports_temp_suggest_previewbtn:// 预览显示排行
			AppUtil.checkInput(this);
			displayLocation();
			break;

		case R.id.reports_temp_suggest_savebtn:// 保存到本地，并返回上一页
			AppUtil.checkInput(this);
			saveData();
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		case R.id.reports_temp_suggest_nextbtn:// 点击下一步

			AppUtil.checkInput(this);
			nextBtnEvent(); // 点击下一步,到下一页

			break;

		case R.id.reports_temp_addsuggest_iv: // 增加空白的输入文本框

			addSuggest2Layout();

			break;

		default:
			break;
		}
	}

	/**
	 * Builds the step's array with sortWeight "1" and "2" for the fixed boxes and i+3 for each
	 * extra row in layout order, keeping blank texts as empty reportText, which fillLocationData
	 * later skips; a JSON error skips the save.
	 */
	private void saveData() {
		// 在本地保存的代码
		JSONArray jsonArray = new JSONArray();
		try {
			// add suggestEditText1
			JSONObject Obj1 = new JSONObject();
			EditText text1 = (EditText) findViewById(R.id.reports_temp_suggest1_et);
			Obj1.put("sortWeight", "1");
			Obj1.putOpt("isText", "1");
			Obj1.putOpt("reportText", text1.getText().toString().trim());
			// add suggestEditText2
			JSONObject Obj2 = new JSONObject();
			EditText text2 = (EditText) findViewById(R.id.reports_temp_suggest2_et);
			Obj2.put("sortWeight", "2");
			Obj2.putOpt("isText", "1");
			Obj2.putOpt("reportText", text2.getText().toString().trim());

			jsonArray.put(Obj1);
			jsonArray.put(Obj2);

			logger.v("imgTextLayout.getChildCount()====" + addSuggestLayout.getChildCount());

			// add dynamic contents
			if (addSuggestLayout != null && addSuggestLayout.getChildCount() > 0) {
				for (int i = 0; i < addSuggestLayout.getChildCount(); i++) {
					View view = addSuggestLayout.getChildAt(i);
					JSONObject jObject = new JSONObject();
					jObject.putOpt("sortWeight", (i + 3) + ""); // 传入数字
					EditText text = (EditText) view.findViewById(R.id.suggest_et);
					String inputText = text.getText().toString().trim();
					jObject.putOpt("isText", "1");
					jObject.putOpt("reportText", inputText);
					jsonArray.put(jObject);
				}
			}

			// 本地保存数据
			if (SHOW_REPORTS_TYPE.equals("reports_recommend ")) {
				ReportDataUtils.saveReportData(probationId, "5", "setup_3", "info", jsonArray);
			} else if (SHOW_REPORTS_TYPE.equals("reports_exp_sharing")) {
				ReportDataUtils.saveReportData(probationId, "7", "setup_4", "info", jsonArray);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void displayLocation() {
		// 保存数据
		saveData();
		// 预览排行
		Intent intent = new Intent(this, ReportDisplayLocationActivity.class);
		intent.putExtra("probationId", probationId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void nextBtnEvent() {
		// 获取数据，本地存储
		getItemData();
	}

	/**
	 * Same array as saveData except that blank extra rows are left out, so weights can skip
	 * numbers: rows "a", "", "b" give weights 1, 2, 3 and 5. The two fixed boxes are written even
	 * when empty.
	 */
	private void getItemData() {

		JSONArray jsonArray = new JSONArray();
		try {
			// add suggestEditText1
			JSONObject Obj1 = new JSONObject();
			EditText text1 = (EditText) findViewById(R.id.reports_temp_suggest1_et);
			Obj1.put("sortWeight", "1");
			Obj1.putOpt("isText", "1");
			Obj1.putOpt("reportText", text1.getText().toString().trim());
			// add suggestEditText2
			JSONObject Obj2 = new JSONObject();
			EditText text2 = (EditText) findViewById(R.id.reports_temp_suggest2_et);
			Obj2.put("sortWeight", "2");
			Obj2.putOpt("isText", "1");
			Obj2.putOpt("reportText", text2.getText().toString().trim());

			jsonArray.put(Obj1);
			jsonArray.put(Obj2);

			logger.v("imgTextLayout.getChildCount()====" + addSuggestLayout.getChildCount());

			// add dynamic contents
			if (addSuggestLayout != null && addSuggestLayout.getChildCount() > 0) {
				for (int i = 0; i < addSuggestLayout.getChildCount(); i++) {
					View view = addSuggestLayout.getChildAt(i);
					JSONObject jObject = new JSONObject();
					jObject.putOpt("sortWeight", (i + 3) + ""); // 传入数字
					EditText text = (EditText) view.findViewById(R.id.suggest_et);
					String inputText = text.getText().toString().trim();
					if (!TextUtils.isEmpty(inputText)) {
						jObject.putOpt("isText", "1");
						jObject.putOpt("reportText", inputText);
						jsonArray.put(jObject);
					}
				}
			}

			// 本地保存数据
			if (SHOW_REPORTS_TYPE.equals("reports_recommend ")) {
				ReportDataUtils.saveReportData(probationId, "5", "setup_3", "info", jsonArray);
				// The recommendation step also stores score "0" under setup_3, then reopens this
				// activity as the experience-sharing step; that step goes on to the shopkeeper
				// screen instead.
				ReportDataUtils.saveReportData(probationId, "6", "setup_3", "score", "0");

				Intent i = new Intent(this, ReportsTempActivity_Suggest.class);
				i.putExtra("reports_type", "reports_exp_sharing");
				i.putExtra("probationId", probationId);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (SHOW_REPORTS_TYPE.equals("reports_exp_sharing")) {
				ReportDataUtils.saveReportData(probationId, "7", "setup_4", "info", jsonArray);

				Intent i = new Intent(this, ReportsTempActivity_ToShopKeeper.class);
				i.putExtra("probationId", probationId);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a blank numbered row whose inline watcher does what mTextWather does. The add button
	 * is disabled right after, because the new row is still empty.
	 */
	private void addSuggest2Layout() {
		View view = View.inflate(this, R.layout.reports_temp_addsuggest_item, null);
		TextView numTextView = (TextView) view.findViewById(R.id.suggest_num_txt);

		EditText mAddSugEdit = (EditText) view.findViewById(R.id.suggest_et);
		mAddSugEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				addBtnStatus();
				checkAndSetNextBtnStatus();
			}
		});

		// Rows are never removed here, so a row's number is its position in the layout plus 3,
		// matching the sortWeight that saveData gives it.
		indexNum++;
		numTextView.setText(indexNum + "");
		addSuggestLayout.addView(view);
		fullScrollView();

		addBtnStatus();

		// check current status after added layout
		checkAndSetNextBtnStatus();

	}

	private void fullScrollView() {
		// Posted so the scroll runs after the new row has been laid out; scrolling at once would
		// stop at the old bottom.
		mScrollSuggest.post(new Runnable() {
			@Override
			public void run() {
				// 直接滚到底部
				mScrollSuggest.fullScroll(ScrollView.FOCUS_DOWN);

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mReceiver) {
			AppUtil.getLocalBroadcastManager().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * 检测下一步按钮的状态
	 */
	private void checkAndSetNextBtnStatus() {
		// Next is enabled when any box, fixed or added, holds non-blank text after trimming; if
		// every box is blank it is disabled and grey.
		boolean addSug = false;
		String sug1 = suggestEditText1.getText().toString().trim();

		String sug2 = suggestEditText2.getText().toString().trim();

		for (int i = 0; i < addSuggestLayout.getChildCount(); i++) {
			View view = addSuggestLayout.getChildAt(i);
			EditText text = (EditText) view.findViewById(R.id.suggest_et);
			String inputText = text.getText().toString().trim();
			if (!TextUtils.isEmpty(inputText)) {
				addSug = true;
			}
		}
		if (TextUtils.isEmpty(sug1) && TextUtils.isEmpty(sug2) && !addSug) {
			nextBtn.setEnabled(false);
			nextBtn.setTextColor(getResources().getColor(R.color.gray));
		} else {
			nextBtn.setEnabled(true);
			nextBtn.setTextColor(getResources().getColor(R.color.green_text_color));
		}
	}

	/*** 判断 添加按钮的时候 添加按钮是否可用 */
	private void addBtnStatus() {
		// Adding is allowed only when both fixed boxes and every added row hold non-blank text,
		// e.g. boxes "a" and "b" plus one empty row keep it disabled.
		boolean hasNullEdit = false;
		String sug1 = suggestEditText1.getText().toString().trim();
		String sug2 = suggestEditText2.getText().toString().trim();
		for (int i = 0; i < addSuggestLayout.getChildCount(); i++) {
			View view = addSuggestLayout.getChildAt(i);
			EditText text = (EditText) view.findViewById(R.id.suggest_et);
			String inputText = text.getText().toString().trim();
			if (TextUtils.isEmpty(inputText)) {
				hasNullEdit = true;
			}
		}
		if (TextUtils.isEmpty(sug1) || TextUtils.isEmpty(sug2) || hasNullEdit) {
			mAddSuggestIV.setEnabled(false);
			mAddSuggestIV.setAlpha(100);
		} else {
			mAddSuggestIV.setEnabled(true);
			mAddSuggestIV.setAlpha(255);
		}
	}

	/**
	 * 监听建议输入框的变化
	 */
	public class mTextWather implements TextWatcher {
		EditText et;

		public mTextWather(EditText eText) {
			et = eText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Watches the two fixed boxes and the restored rows; rows from addSuggest2Layout use
			// their own watcher.
			addBtnStatus();
			checkAndSetNextBtnStatus();
		}
	}

	/**
	 * Finishes this screen when the exit-report action arrives, which lets the cancel button close
	 * every open screen registered for it.
	 */
	private class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 发现广播
			if (intent.getAction().equals("com.evreria.miaopin.exit_report")) {
				// 离开报告的所有activity
				finish();
			}

		}
	}
}
