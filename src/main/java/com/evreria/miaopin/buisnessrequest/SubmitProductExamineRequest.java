/*
 * Commits a product check through "user/commitProductCheck" and returns the response's top-level
 * "msg" string.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitProductExamineRequest extends AbsBusinessRequest{

	public SubmitProductExamineRequest(Context context, RequestParams params,
			IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "user/commitProductCheck";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		String msg = null;
		try {
			JSONObject rootJso = new JSONObject(responseString);
			// An absent "msg" gives an empty string. A body that is not JSON throws JSONException,
			// which is caught and leaves msg null.
			msg = rootJso.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

}
