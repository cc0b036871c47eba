/*
 * Settings screen that opens feedback, a help web page and an about page, and logs the user out.
 * Logout starts an asynchronous chat-SDK logout and sends a request to unbind the push client id.
 * It then clears the stored user keys, broadcasts the logout and closes the screen without waiting
 * for either reply. The unbind response only reaches onSuccess as a log line, and failures are
 * ignored.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.BindPushActionRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.loopj.android.http.RequestParams;

public class SettingActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener {
	private static final IJYBLog logger = JYBLogFactory.getLogger("SettingActivity");
	/**
	 * Request code passed into the unbind request and handed back to onSuccess and onFailure to
	 * identify the reply.
	 */
	private final static int REQUEST_LOGOUT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.changjianqa).setOnClickListener(this);
		findViewById(R.id.aboutus).setOnClickListener(this);
		findViewById(R.id.login_back).setOnClickListener(mPushRightBackListener);
		
	}

	/**
	 * The only expected reply is the unbind result, which is just logged.
	 */
	@Override
	public void onSuccess(int msg, Object result) {
		switch (msg) {
		case REQUEST_LOGOUT:
			logger.v("logout client_id is success");
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty, so a failed unbind is silent; local logout has already gone ahead.
	 */
	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {

	}

	/**
	 * Each navigation case starts its screen with the left-push animation; only logout finishes
	 * this activity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback:
			Intent intent = new Intent(this, QAActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.changjianqa:
			// The intent declared in the feedback case is in scope for the whole switch, so it is
			// reassigned here without a new declaration.
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://mp.shop.example/h5/qa");
			intent.putExtra("title", "常见问题");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.aboutus:
			Intent intent1 = new Intent(this, AboutUsActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.logout:
			// The callback runs later; only success clears the hx_success flag, and the code below
			// runs at once whatever the outcome.
			EMChatManager.getInstance().logout(new EMCallBack() {
                public void onError(int code, String message) {
                    logger.i("退出账号失败");
                }

				@Override
				public void onProgress(int arg0, String arg1) {
				}

				@Override
				public void onSuccess() {
					logger.i("退出账号成功");
					FileUtils.saveBoolean("hx_success", false);
				}
            });
			// Runs before the user keys are cleared, because logOut reads the stored
			// bind_client_id.
			logOut(); // 退出时移除推送的client_id
			// Saves null under each user key so later reads fall back to their defaults.
			FileUtils.saveString("userid", null);
			FileUtils.saveString("username_for_h5", null);
			FileUtils.saveString("username", null);
			FileUtils.saveString("userid_form_h5", null);
			FileUtils.saveBoolean("need_enter_edituserinfo", false);
			
			AppUtil.sendLogoutIntent();
			Toast.makeText(this, "退出账号成功", Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the stored push client id, or an empty string if none was stored, to the unbind
	 * endpoint.
	 */
	private void logOut() {
		String clientID = FileUtils.getString("bind_client_id", "");
		RequestParams params = new RequestParams();
		params.put("clientId", clientID);
		BindPushActionRequest request = new BindPushActionRequest(this, params, this, REQUEST_LOGOUT);
		HttpManager.getInstance().post(request);
	}
}
