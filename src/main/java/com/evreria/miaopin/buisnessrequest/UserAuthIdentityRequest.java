/*
 * Sends the "user/authIdentity" request and returns the "result" object of the reply as a
 * JSONObject.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthIdentityRequest extends AbsBusinessRequest {

	public UserAuthIdentityRequest(Context context, RequestParams param,
			IRequestResultListener requestListener, int instanceId) {
		super(context, param, requestListener, instanceId);
	}

	public String createRequestMethod() {
		return "user/authIdentity";
	}

	public Object parseSuccessResult(String resultStr) {
		JSONObject json = null;
		try {
			// Invalid JSON leaves null, and a reply without a "result" object also gives null.
			json = new JSONObject(resultStr).optJSONObject("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
