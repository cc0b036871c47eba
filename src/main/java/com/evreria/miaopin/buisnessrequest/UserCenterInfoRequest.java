package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.model.UserCenterInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UserCenterInfoRequest extends AbsBusinessRequest {

	public UserCenterInfoRequest(Context context, RequestParams param, IRequestResultListener requestListener, int instanceId) {
		super(context,param, requestListener, instanceId);
	}
	
	public String createRequestMethod() {
		return "user/myCenter";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		UserCenterInfo infoModel = null;
		try {
			// The "result" object is turned back into text so Gson can map its fields onto
			// UserCenterInfo. Invalid JSON or no "result" leaves infoModel null.
			String json = new JSONObject(resultStr)
			.optJSONObject("result").toString();

			Gson gson = new Gson();
			infoModel = gson.fromJson(json, UserCenterInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoModel;
	}

}
