package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UpdateUserCharacterItemRequest extends AbsBusinessRequest {

	public UpdateUserCharacterItemRequest(Context context,RequestParams params, IRequestResultListener listener,int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "user/updateUserCharacterItem";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		String retValue = null;
		try {
			JSONObject jsonRootAll = new JSONObject(responseString);
			JSONObject results = jsonRootAll.optJSONObject("result");
			// Here "msg" is read inside "result", unlike the top-level "msg" of other requests.
			// A missing "result" object ends in the catch and yields null.
			retValue  = results.optString("msg");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}

}
