/*
 * Posts personal data to "v100/user/personalData" and returns the raw "result" JSONObject instead
 * of a mapped model.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPersonalDataRequest extends AbsBusinessRequest {

	public SubmitPersonalDataRequest(Context context, RequestParams params,
			IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "v100/user/personalData";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		JSONObject resultJson = null;
		try {
			JSONObject rootJson = new JSONObject(responseString);
			// Callers get null both when "result" is absent and when the body is not JSON, since
			// JSONException is caught and resultJson stays null.
			resultJson = rootJson.optJSONObject("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJson;
	}

}
