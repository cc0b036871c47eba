/*
 * Calls "/user/cancelBindJinyuanbaoAccount" and hands back the top-level "msg" text of the
 * response.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RelieveBindJYBAccountRequest extends AbsBusinessRequest{

	public RelieveBindJYBAccountRequest(Context context, RequestParams params, IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "/user/cancelBindJinyuanbaoAccount";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		String msg = null;
		try {
			JSONObject jsonRootAll = new JSONObject(responseString);
			// Only "msg" at the root is read. An absent key gives an empty string, while a body
			// that is not JSON leaves msg null through the catch.
			msg = jsonRootAll.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

}
