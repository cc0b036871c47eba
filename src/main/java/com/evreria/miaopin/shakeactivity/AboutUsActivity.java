/*
 * Shows an about screen with version labels, a check-for-update action and a customer-service call
 * dialog. Tapping the update row posts a SoftWareUpdateRequest tagged CHECK_SOFT_UPDATE, with this
 * activity as listener, and shows a progress bar. The result comes back through onSuccess or
 * onFailure, and both of them hide the bar. A non-null result goes to onUpdate, which builds a
 * NewAppAlertDialog shaped by the server's forceUpgrade value. The new-version hint and the
 * current-version label are set once in onCreate from a stored flag, and a later check never
 * changes them.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.buisnessrequest.SoftWareUpdateRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUpdateUtil;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.loopj.android.http.RequestParams;

public class AboutUsActivity extends TranslateAnimationActivity implements
		View.OnClickListener, IRequestResultListener {
	private static final IJYBLog logger = JYBLogFactory
			.getLogger("AboutUsActivity");
	/** 检测版本更新 **/
	public final static int CHECK_SOFT_UPDATE = 1;
	private TextView showNowVersionText, textVersion,titleTextView;
	/**
	 * Read only once in onCreate from the stored "app_has_new_version" flag; a successful update
	 * check does not change it.
	 */
	private boolean isHasNewVersion = false;
	private ImageView hasNewVersionHintIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws because
		// content has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus_activity);
		titleTextView=(TextView)findViewById(R.id.title);
		titleTextView.setText("关于妙品");
		textVersion=(TextView)findViewById(R.id.text_version);
		String version="版本 V"+AppUtil.getAppVersion(this);
		textVersion.setText(version);
		findViewById(R.id.new_version_jiance_layout).setOnClickListener(this);//版本检测
		findViewById(R.id.kefu_layout).setOnClickListener(this);
		// The back button uses the inherited mPushRightBackListener rather than this activity's
		// onClick.
		findViewById(R.id.back).setOnClickListener(mPushRightBackListener);
		showNowVersionText=(TextView)findViewById(R.id.aboutsus_nowversion_text);
		String nowVersion = AppUtil.getAppVersion(this);
		hasNewVersionHintIV=(ImageView)findViewById(R.id.aboutsus_has_newversion_iv);
		// When a newer version is flagged, the hint image shows and the current-version label
		// keeps its layout state; otherwise the hint is hidden (INVISIBLE still keeps its space)
		// and the label shows the version only if it is non-empty.
		isHasNewVersion=FileUtils.getBoolean("app_has_new_version", false);
		if(isHasNewVersion){
			hasNewVersionHintIV.setVisibility(View.VISIBLE);
		}else{
			hasNewVersionHintIV.setVisibility(View.INVISIBLE);
			if(!TextUtils.isEmpty(nowVersion)){
				showNowVersionText.setVisibility(View.VISIBLE);
				showNowVersionText.setText("当前版本: V "+nowVersion);
			}
		}
	}

	@Override
	public void onSuccess(int msg, Object result) {
		hideProgressBar();
		// The msg code tells which request answered; any code other than CHECK_SOFT_UPDATE only
		// hides the progress bar.
		if (CHECK_SOFT_UPDATE == msg) {// 检测新版本
			logger.v("检测版本成功");
			// A null result is treated as "no newer version", so only the already-latest toast
			// appears.
			if (result != null) {
				onUpdate((SoftWareUpdateRequest.UpdateBean) result);
			} else {
				Toast.makeText(AboutUsActivity.this, "已经是最新版本了",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private void onUpdate(final SoftWareUpdateRequest.UpdateBean updateBean) {

		// forceUpgrade is compared as a string: "0" gives a dialog with a cancel button, "1" gives
		// one with no negative button, and any other value, null included, shows no dialog at all.
		if("0".equals(updateBean.forceUpgrade)){//不是强制更新 
			NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(
					this);
			String message="有新版本可以升级";
			String title="有新版本可以升级";
			// Server text replaces the generic title and message only when it is non-empty;
			// otherwise both keep the same default.
			if(!TextUtils.isEmpty(updateBean.versionDescription)){
				message=updateBean.versionDescription;
			}
			if(!TextUtils.isEmpty(updateBean.upgradeTitle)){
				title=updateBean.upgradeTitle;
			}
			builder.setDialogTitle(title);
			builder.setDialogMessage(message);
			builder.setPositiveBut("升级", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUpdateUtil.doDownloadNewVersion(AboutUsActivity.this, updateBean);
				}
			});
			builder.setNegativeBut("取消", null);
			// The flag given to create differs by branch: true here, false in the forced branch
			// below.
			builder.create(true).show();
		
		}else if("1".equals(updateBean.forceUpgrade)){ //强制更新
			NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(
					this);//有新版本可以升级
			String message="有新版本可以升级";
			String title="有新版本可以升级";
			if(!TextUtils.isEmpty(updateBean.versionDescription)){
				message=updateBean.versionDescription;
			}
			if(!TextUtils.isEmpty(updateBean.upgradeTitle)){
				title=updateBean.upgradeTitle;
			}
			builder.setDialogTitle(title);
			builder.setDialogMessage(message);
			builder.setPositiveBut("升级", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUpdateUtil.doDownloadNewVersion(AboutUsActivity.this, updateBean);
				}
			});
			
			//强制更新，是不能取消。
			builder.setNegativeBut(null, null);
			
			builder.create(false).show();
		 
		}
		
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		// A failed check only hides the progress bar and shows the user no message.
		hideProgressBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: 
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		case R.id.new_version_jiance_layout:
			checkSoftWareUpdate();
			// Both onSuccess and onFailure hide this bar, so every posted check must end in one of
			// them, or the bar stays visible.
			showProgressBar();
			break;
		case R.id.kefu_layout:// 点击联系客服
			kefuDialog();
			break;
		}
	}

	private void kefuDialog() {

		NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(
				AboutUsActivity.this);
		String message="在线时间：工作日9:00-19:00";
		String title="欢迎联系妙品客服";
		builder.setDialogTitle(title);
		builder.setDialogMessage(message);
		builder.setBottomText("是否确认拨号联系");
		builder.setBottomTextColor(getResources().getColor(R.color.nine_three_color));
		builder.setPositiveBut("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A VIEW intent on a tel: URI hands the number to a dialer, which does not place
				// the call by itself.
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse("tel:" + "010-55501234"));
				AboutUsActivity.this.startActivity(intent);
			}
		});
		
		builder.setNegativeBut("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		builder.create(true).show();
	}

	private void checkSoftWareUpdate() {
		// The server is sent the numeric version code as a string, the channel from the
		// UMENG_CHANNEL manifest meta-data, and the fixed system type for Android.
		RequestParams params = new RequestParams();
		params.put("versionNumber", "" + AppUtil.getAppVersionCode(this));
		params.put("downChannel", AppUtil.getMetaDataValue(this, "UMENG_CHANNEL"));
		// systemType(1：ANDROID 2:IOS)
		params.put("systemType", "1");
		SoftWareUpdateRequest request = new SoftWareUpdateRequest(this, params,
				this, CHECK_SOFT_UPDATE);
		HttpManager.getInstance().post(request);
	}

}
