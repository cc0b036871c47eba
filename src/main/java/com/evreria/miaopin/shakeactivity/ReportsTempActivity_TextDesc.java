/*
 * Shows the introduction screen before the report steps. It stores the probation title passed in,
 * shows a coloured explanation text and a tip overlay that can be closed, and its start button
 * opens the surface step with the same probation id. Like the suggestion step, it registers for
 * the local exit-report broadcast in onCreate, finishes when that arrives and unregisters in
 * onDestroy.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;

/**
 * 文字描述
 */
public class ReportsTempActivity_TextDesc extends TranslateAnimationActivity implements View.OnClickListener {

	private Button startBtn;
	private TextView titleTextView;

	private String probationId; // 任务Id
	private String probationTitle; // 任务标题

	private View tipsView; // 弹出的提示图层
	private ImageView tipsIV; // 弹出的提示

	private ExitReceiver mReceiver; // 监听离开报告的广播
	private TextView descColorTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reports_temp_textdesc);

		probationId = getIntent().getStringExtra("probationId");
		logger.v("probationId==" + probationId);
		// 获取Probation标题并且保存
		probationTitle = getIntent().getStringExtra("probationTitle");
		// The title is stored locally under a key built from the probation id and the user id.
		FileUtils.saveString("save_reports_data_" + probationId + "_+probationTitle_" + AppUtil.getUserId(), probationTitle);

		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText("试用说明");

		findViewById(R.id.reports_temp_textdesc_cancelbtn).setOnClickListener(mPushRightBackListener);
		startBtn = (Button) findViewById(R.id.reports_temp_textdesc_startbtn);
		startBtn.setOnClickListener(this);
		descColorTextView = ((TextView) findViewById(R.id.reports_desc_text));
		// Html.fromHtml turns the font tags into colour spans: grey text around a black middle
		// phrase.
		Spanned text = Html.fromHtml("<font color=#888888>完成后我们会依据您评测内容的</font><font color=#000000>实用价值、有趣程度、丰富性</font><font color=#888888>进行综合评判，给予相应妙豆</font>");
		descColorTextView.setText(text);

		// 提示
		tipsView = findViewById(R.id.reports_textdesc_tips_rl);
		tipsIV = (ImageView) findViewById(R.id.reports_textdesc_tips_iv);
		tipsIV.setOnClickListener(this);

		// 3、离开报告的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evreria.miaopin.exit_report");
		mReceiver = new ExitReceiver();
		AppUtil.getLocalBroadcastManager().registerReceiver(mReceiver, intentFilter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reports_temp_textdesc_startbtn:
			logger.v("probationId====" + probationId);
			Intent intent = new Intent(this, ReportsTempActivity_Surface.class);
			intent.putExtra("reports_type", "reports_surface");
			// Forwards the probation id so the whole report chain keeps one id; the suggestion
			// step, for example, builds its saved-data key from it.
			intent.putExtra("probationId", probationId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.reports_textdesc_tips_iv:// 点击提示关闭按钮
			// Hiding the tip layer affects only this screen instance; nothing records that it was
			// closed.
			tipsView.setVisibility(View.GONE);
			break;
		}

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
	 * Finishes on the exit-report broadcast, which the cancel button of a report step sends, so
	 * this intro screen closes along with those steps.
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
