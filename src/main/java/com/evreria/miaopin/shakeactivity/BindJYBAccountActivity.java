/*
 * Lets the user either open a client APK download in another app or bind an account through a
 * server request. The download button fires a VIEW intent on a fixed URL. The bind button posts a
 * BindJYBAccountRequest tagged REQUEST_BIND_ACCOUNT, with this activity as listener. The outcome
 * arrives in onSuccess or onFailure, and each one only shows a toast for that tag.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.BindJYBAccountRequest;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

public class BindJYBAccountActivity extends TranslateAnimationActivity
		implements View.OnClickListener, IRequestResultListener {
	/** 绑定账号 **/
	private static final int REQUEST_BIND_ACCOUNT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bindjyb);
		findViewById(R.id.btn_download_bind).setOnClickListener(this);
		findViewById(R.id.btn_bind_account).setOnClickListener(this);
	}

	public void downloadJYBApk() {
		Intent intent = new Intent();
		// The URL is opened by whatever app handles VIEW on http links, so no download happens
		// inside this activity.
		intent.setAction("android.intent.action.VIEW");
		String apkUrl = "http://apps.example/Public/app/client.apk";
		Uri content_url = Uri.parse(apkUrl);
		intent.setData(content_url);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download_bind: // 下载客户端
			downloadJYBApk();
			break;
		case R.id.btn_bind_account: // 绑定账号
			bindAccount();
			break;
		}
	}

	private void bindAccount() {
		RequestParams params = new RequestParams();
		params.put("account", "");
		params.put("password", "");
		BindJYBAccountRequest bindjyb = new BindJYBAccountRequest(this, params,
				this, REQUEST_BIND_ACCOUNT);
		HttpManager.getInstance().post(bindjyb);
	}

	@Override
	public void onSuccess(int msg, Object result) {
		switch (msg) {
		case REQUEST_BIND_ACCOUNT:
			// The server's resultString is shown when it is present; a null result or an empty
			// string falls back to a default success text.
			String messgage = result == null ? null : ((BindJYBAccountRequest.BindJYBAccount) result).resultString;
			if(TextUtils.isEmpty(messgage)){
				messgage = "绑定成功";
			}
			Toast.makeText(this, messgage, Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		switch (msg) {
		case REQUEST_BIND_ACCOUNT:
			// A non-empty error msg is shown as a short toast; a null error or an empty msg gives
			// a generic busy-server text as a long toast instead.
			if(error != null && !TextUtils.isEmpty(error.msg)){
				Toast.makeText(this, error.msg,Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this,"服务器或网络有点忙，请稍候再试", Toast.LENGTH_LONG).show();
			}
			break;

		}

	}

}
