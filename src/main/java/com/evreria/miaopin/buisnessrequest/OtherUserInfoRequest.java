/*
 * Fetches another user's profile page data from "user/hisCenter". It takes the "result" value as
 * JSON text and has Gson map it onto OtherUserInfo. Exceptions are printed, and null is returned.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.model.OtherUserInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 他人个人中心页面请求返回数据
 */
public class OtherUserInfoRequest extends AbsBusinessRequest {

	public OtherUserInfoRequest(Context context, RequestParams rParams, IRequestResultListener listener,
			int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {
		return "user/hisCenter";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		OtherUserInfo s = null;
		try {
			// Using optString means a missing "result" does not throw here. The outcome then
			// depends on what Gson makes of the returned text.
			String result = new JSONObject(resultStr).optString("result");
			Gson gson = new Gson();
			s = gson.fromJson(result, OtherUserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

}
