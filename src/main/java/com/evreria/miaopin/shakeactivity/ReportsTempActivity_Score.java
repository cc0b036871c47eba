/*
 * Shows one rating step of a multi-step report, picked by the "reports_type" extra among three
 * types, each tied to its own title, stored setup key and progress value. On create it restores a
 * previously saved score from a JSON string keyed by probation id and user id, and the next button
 * stays disabled until the rating is non-zero. For a recognised type, cancel, save, preview and
 * next all write the current rating through ReportDataUtils.saveReportData before leaving, and
 * next then opens the following step. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, finishes the screen when the exit-report action arrives, which cancel
 * itself sends after saving.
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
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ReportDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsTempActivity_Score extends TranslateAnimationActivity implements View.OnClickListener,IRequestResultListener,RatingBar.OnRatingBarChangeListener {
	protected static final IJYBLog logger = JYBLogFactory.getLogger(ReportsTempActivity_Score.class.getSimpleName());
	private TextView reportsTypeTitle;
	private RatingBar scoreRB;
	private Button nextBtn;
	private Button saveBtn;
	/**
	 * The default is overwritten in onCreate by the intent extra; the resulting type string drives
	 * the title, the restored setup, the save keys and the next screen.
	 */
	private String SHOW_REPORTS_TYPE="show_reports_type";
	private Button previewBtn;
	private ExitReceiver mReceiver;
	private String probationId;
	private ImageView mReportProgress;
	/**
	 * These two come from the previous step's extras and are used only to choose the progress
	 * value on the whole-product step.
	 */
	private String input_toShopKeeper="";
	private float score_toShopKeeper = 0.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports_temp_score);
		mReportProgress = (ImageView) findViewById(R.id.report_progress);
		SHOW_REPORTS_TYPE = getIntent().getStringExtra("reports_type");
		probationId = getIntent().getStringExtra("probationId");
		input_toShopKeeper = getIntent().getStringExtra("inputText");
		score_toShopKeeper = getIntent().getFloatExtra("toShopScore",0.0f);
		logger.v("probationId====" + probationId);
		reportsTypeTitle = (TextView) findViewById(R.id.reports_temp_score_showtitle);
		findViewById(R.id.report_score_cancelbtn).setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.reports_temp_score_nextbtn);
		nextBtn.setOnClickListener(this);
		// Next starts disabled; fillLocationData may enable it at once when a saved non-zero score
		// is restored.
		nextBtn.setEnabled(false);
		nextBtn.setTextColor(getResources().getColor(R.color.gray));
		previewBtn =(Button) findViewById(R.id.reports_temp_score_previewbtn);
		previewBtn.setOnClickListener(this);
		saveBtn =(Button) findViewById(R.id.reports_temp_score_savebtn);
		saveBtn.setOnClickListener(this);
		// scoreRB must be assigned before fillLocationData runs below, since that method sets its
		// rating.
		scoreRB = (RatingBar) findViewById(R.id.reports_temp_score_ratingbar);
		scoreRB.setOnRatingBarChangeListener(this);
		if(SHOW_REPORTS_TYPE.equals("reports_surface")){
			reportsTypeTitle.setText("外观整体评价");
			fillLocationData(1);
			AppUtil.setReportProgressView(mReportProgress, Constants.REPORT_PROGRESS[1]);
		}else
			if(SHOW_REPORTS_TYPE.equals("reports_use_process")){
				reportsTypeTitle.setText("使用体验评价");
				fillLocationData(2);
				AppUtil.setReportProgressView(mReportProgress, Constants.REPORT_PROGRESS[3]);
			}else
				if(SHOW_REPORTS_TYPE.equals("reports_whole")){
					reportsTypeTitle.setText("产品整体满意度");
					fillLocationData(6);
					// Both inputs given uses REPORT_PROGRESS[7], exactly one given uses the
					// literal 90, and neither uses 85; for example, empty text with a score of 3.5
					// takes the 90 branch.
					if( !TextUtils.isEmpty(input_toShopKeeper) && score_toShopKeeper != 0.0f){
						AppUtil.setReportProgressView(mReportProgress, Constants.REPORT_PROGRESS[7]);
					}else if((TextUtils.isEmpty(input_toShopKeeper) && score_toShopKeeper != 0.0f) || (!TextUtils.isEmpty(input_toShopKeeper) && score_toShopKeeper == 0.0f)){
						AppUtil.setReportProgressView(mReportProgress, 90);
					}else if(TextUtils.isEmpty(input_toShopKeeper) && score_toShopKeeper == 0.0f){
						AppUtil.setReportProgressView(mReportProgress, 85);
					}
				}
		// The registration here must be paired with the unregister in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evreria.miaopin.exit_report");
		mReceiver = new ExitReceiver();
		AppUtil.getLocalBroadcastManager().registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Reads the saved report JSON under "save_reports_data_<probationId>_<userId>" and takes the
	 * "score" string from the object named "setup_<index>". For index 2 and a stored "3.5", the
	 * rating becomes 3.5 and next is enabled. Empty storage or a missing setup or score leaves the
	 * rating untouched, and a JSON parse error only prints the stack trace.
	 */
	private void fillLocationData(int setupIndex) {
		String setupKey = "setup_" + setupIndex;
		String key = "save_reports_data_"+probationId+"_"+AppUtil.getUserId();
		String savedData = FileUtils.getString(key, "") ;

		if(!TextUtils.isEmpty(savedData)){
			logger.v("sp:" +savedData);
			try {
				JSONObject jsonObject = new JSONObject(savedData);
				JSONObject setupJson = jsonObject.optJSONObject(setupKey);

				if(setupJson != null){
					String scroe = setupJson.optString("score");
					if(!TextUtils.isEmpty(scroe)){
						scoreRB.setRating(Float.valueOf(scroe));
						checkAndSetBtnStatus();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report_score_cancelbtn:
			// Saves first, then broadcasts exit; this activity's own receiver also gets the action
			// and finishes it.
			saveData();
			AppUtil.sendBroadcastForExitReport();
			break;
		case R.id.reports_temp_score_previewbtn:
			displayLocation();
			break;
		case R.id.reports_temp_score_savebtn:
			saveData();
			// Keeps the draft and returns to the previous screen with the right-slide animation.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reports_temp_score_nextbtn:
			nextBtnEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the type to a step string and setup key: surface to "2" and "setup_1", use process to
	 * "4" and "setup_2", whole to "9" and "setup_6". The setup keys match the indexes 1, 2 and 6
	 * read back by fillLocationData. An unmatched type saves nothing.
	 */
	private void saveData() {
		float score = scoreRB.getRating();
		logger.v("score====" + score);
		if(SHOW_REPORTS_TYPE.equals("reports_surface")){//外观整体评价
			ReportDataUtils.saveReportData(probationId,"2","setup_1","score",score) ;
		}else
			if(SHOW_REPORTS_TYPE.equals("reports_use_process")){//使用体验评价
				ReportDataUtils.saveReportData(probationId,"4","setup_2","score",score) ;
			}else
				if(SHOW_REPORTS_TYPE.equals("reports_whole")){//产品整体满意度
					ReportDataUtils.saveReportData(probationId,"9","setup_6","score",score) ;
				}
	}

	private void displayLocation() {
		// The rating is persisted first because only the probation id is passed to the preview
		// screen.
		saveData();
		Intent intent = new Intent(this,ReportDisplayLocationActivity.class);
		intent.putExtra("probationId", probationId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Saves with the same keys as saveData, then opens the next step: surface goes to the surface
	 * activity with the use-process type, use process goes to the suggest activity, and whole goes
	 * to the title activity with only the probation id. This activity is not finished, so back
	 * returns to it.
	 */
	private void nextBtnEvent() {
		float score = scoreRB.getRating();
		logger.v("score====" + score);
		if(SHOW_REPORTS_TYPE.equals("reports_surface")){//外观整体评价->使用体验评价
			ReportDataUtils.saveReportData(probationId,"2","setup_1","score",score) ;
			Intent intent = new Intent(this,ReportsTempActivity_Surface.class);
			intent.putExtra("reports_type", "reports_use_process");
			intent.putExtra("probationId", probationId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else
			if(SHOW_REPORTS_TYPE.equals("reports_use_process")){//使用体验评价->建议
				ReportDataUtils.saveReportData(probationId,"4","setup_2","score",score) ;
				Intent intent = new Intent(this,ReportsTempActivity_Suggest.class);
				intent.putExtra("reports_type", "reports_recommend ");
				intent.putExtra("probationId", probationId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else
				if(SHOW_REPORTS_TYPE.equals("reports_whole")){//产品整体满意度->大标题
					ReportDataUtils.saveReportData(probationId,"9","setup_6","score",score) ;
					Intent intent = new Intent(this,ReportsTempActivity_Title.class);
					intent.putExtra("probationId", probationId);
					logger.v("probationId" + probationId);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
	}


	@Override
	public void onSuccess(int msg, Object result) {
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset make the unregister run at most once.
		if(mReceiver != null){
			AppUtil.getLocalBroadcastManager().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Any non-zero rating enables next with green text; zero disables it and turns it grey.
	 */
	private void checkAndSetBtnStatus() {
		if(scoreRB.getRating()!= 0){
			nextBtn.setEnabled(true);
			nextBtn.setTextColor(getResources().getColor(R.color.green_text_color));
		}else{
			nextBtn.setEnabled(false);
			nextBtn.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// fromUser is ignored, so every rating change re-checks the next button.
		checkAndSetBtnStatus();
	}

	private class ExitReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action before finishing, although the filter registered in onCreate adds
			// only this one action.
			if(intent.getAction().equals("com.evreria.miaopin.exit_report")){
				finish();
			}
		}	
	}

}
