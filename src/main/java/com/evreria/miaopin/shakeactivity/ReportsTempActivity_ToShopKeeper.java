/*
 * Shows one report step where the user writes a note to the shop keeper and gives a star rating,
 * then saves both and moves on. On start it fills the fields from the report JSON stored under the
 * probation id and current user id, reading the "setup_5" section. Every button except
 * preview-only navigation first writes the text and rating back through ReportDataUtils under the
 * same "setup_5" section. Cancel also sends the exit broadcast, and a receiver registered in
 * onCreate and removed in onDestroy finishes this screen whenever that broadcast arrives.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ReportDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsTempActivity_ToShopKeeper extends TranslateAnimationActivity implements View.OnClickListener{
	private EditText inputToKeeperEt;
	private Button nextBtn;
	private String probationId;
	private RatingBar toShopKeeperRB;
	private TextView titleTextView;
	private ExitReceiver mReceiver;
	ImageView mReportProgress;

	/**
	 * Registers the exit receiver last, so it only runs once the views it depends on already
	 * exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports_temp_toshopkeeper);
		probationId = getIntent().getStringExtra("probationId");
		logger.v("probationId===="+probationId);
		mReportProgress = (ImageView) findViewById(R.id.report_progress);

		findViewById(R.id.reports_temp_toshopkeeper_cancelbtn).setOnClickListener(this);
		findViewById(R.id.reports_temp_toshopkeeper_savebtn).setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.reports_temp_toshopkeeper_nextbtn);
		nextBtn.setOnClickListener(this);
		findViewById(R.id.reports_temp_toshopkeeper_previewbtn).setOnClickListener(this);
		inputToKeeperEt = (EditText) findViewById(R.id.reports_temp_toshopkeeper_et);
		toShopKeeperRB = (RatingBar) findViewById(R.id.reports_temp_toshopkeeper_ratingbar);

		// Step 5 reads the "setup_5" section, the same section name that savaData and nextBtnEvent
		// write, so saved input comes back on the next visit.
		fillLocationData(5);
		AppUtil.setReportProgressView(mReportProgress, Constants.REPORT_PROGRESS[6]);
		// 退出采集数据的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evreria.miaopin.exit_report");
		mReceiver = new ExitReceiver();
		// Uses the local broadcast manager, so only in-app broadcasts with this action reach the
		// receiver; cancel on this screen triggers it as well.
		AppUtil.getLocalBroadcastManager().registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Reads the section "setup_" + i from the saved report and restores the note and the rating;
	 * if nothing is saved, the layout defaults stay.
	 */
	private void fillLocationData(int i){
		String setup = "setup_"+i;
		// The key joins the probation id and user id, so each user's draft for each probation is
		// kept apart; the empty default skips restoring.
		String sp = FileUtils.getString("save_reports_data_"+probationId+"_"+AppUtil.getUserId(), "");
		if (!TextUtils.isEmpty(sp)) {
			logger.v("sp:"+sp);
			try {
				JSONObject jsonObject = new JSONObject(sp);
				JSONObject setupJson = jsonObject.optJSONObject(setup);
				if (setupJson != null) {
					JSONArray info = setupJson.optJSONArray("info");
					logger.v(info.toString());
					if (info != null) {
						for (int j = 0; j < info.length(); j++) {
							JSONObject item = info.getJSONObject(j);
							// Only entries with isText "1" are used, and each one overwrites the
							// EditText, so with two text entries the second one is shown.
							if ("1".equals(item.optString("isText"))) {
								addText(item.optString("reportText"));
							}
						}
					}
					// optString returns the score as text; "3.5" becomes 3.5 stars, while a
					// non-numeric value throws and is swallowed by the catch below.
					String scroe = setupJson.optString("score");
					if (!TextUtils.isEmpty(scroe)) {
						toShopKeeperRB.setRating(Float.valueOf(scroe));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void addText(String content) {
		// An empty saved text never clears what the layout shows.
		if (!TextUtils.isEmpty(content)) {
			inputToKeeperEt.setText(content);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reports_temp_toshopkeeper_cancelbtn:
			// Saves before broadcasting because the broadcast finishes this activity through its
			// own receiver.
			savaData();
			AppUtil.sendBroadcastForExitReport();
			break;
		case R.id.reports_temp_toshopkeeper_previewbtn:
			displayLocation();
			break;
		case R.id.reports_temp_toshopkeeper_savebtn:
			savaData();
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reports_temp_toshopkeeper_nextbtn:
			nextBtnEvent();
			break;
		default:
			break;
		}
	}
	/**
	 * Writes a one-element info array (sortWeight 1, isText "1", trimmed text) plus the float
	 * rating, the same shape fillLocationData reads back.
	 */
	private void savaData(){
		float toShopScore = toShopKeeperRB.getRating();
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jObject = new JSONObject();
			jObject.putOpt("sortWeight", 1);
			String inputText = inputToKeeperEt.getText().toString().trim();
			jObject.putOpt("isText", "1");
			jObject.putOpt("reportText", inputText);
			jsonArray.put(jObject);
			ReportDataUtils.saveReportData(probationId, "8", "setup_5", "info", jsonArray);
			ReportDataUtils.saveReportData(probationId, "8", "setup_5", "score", toShopScore);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 带全部数据的预览
	 */
	private void displayLocation(){
		// Saves first so the preview screen reads the current text and rating.
		savaData();
		Intent intent = new Intent(this, ReportDisplayLocationActivity.class);
		intent.putExtra("probationId", probationId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	/**
	 * Performs the same two writes as savaData and also hands the text and rating to the score
	 * screen as extras; a JSONException skips the navigation.
	 */
	private void nextBtnEvent(){
		float toShopScore = toShopKeeperRB.getRating();
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jObject = new JSONObject();
			jObject.putOpt("sortWeight", 1);
			String inputText = inputToKeeperEt.getText().toString().trim();
			jObject.putOpt("isText", "1");
			jObject.putOpt("reportText", inputText);
			jsonArray.put(jObject);
			ReportDataUtils.saveReportData(probationId, "8", "setup_5", "info", jsonArray);
			ReportDataUtils.saveReportData(probationId, "8", "setup_5", "score", toShopScore);

			Intent intent = new Intent(ReportsTempActivity_ToShopKeeper.this, ReportsTempActivity_Score.class);
			intent.putExtra("reports_type", "reports_whole");
			intent.putExtra("probationId", probationId);
			intent.putExtra("inputText", inputText);
			intent.putExtra("toShopScore", toShopScore);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unregisters the receiver and sets it to null, so a second call skips the unregister.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			AppUtil.getLocalBroadcastManager().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	private class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action even though the filter already restricts it.
			if (intent.getAction().equals("com.evreria.miaopin.exit_report")) {
				finish();
			}
		}

	}
}
