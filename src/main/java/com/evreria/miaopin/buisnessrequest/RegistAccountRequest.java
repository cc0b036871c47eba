package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RegistAccountRequest extends AbsBusinessRequest{

	public RegistAccountRequest(Context context, RequestParams params,
			IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
		// Uses the same "regist_req" tag as RegistCheckAccountRequest.
		req_type = "regist_req";
	}

	@Override
	public String createRequestMethod() {
		return "Account/Miaopin/registerAccount/";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		// Holds the new "userId". It is an empty string when the key is absent and null when the
		// body is not JSON or has no "result" object.
		String userId = null;
		try {
			JSONObject jsonRootAll = new JSONObject(responseString);
			JSONObject result= jsonRootAll.optJSONObject("result");
			userId =result.optString("userId");
		}catch (Exception e) {
			e.printStackTrace();
			userId =null;
		}
		return userId;
	}

}
