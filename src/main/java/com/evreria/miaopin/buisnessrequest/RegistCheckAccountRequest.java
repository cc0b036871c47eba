/*
 * Asks "Account/Miaopin/checkAccount/" about an account and returns the answer as a RegistCheck.
 * The constructor sets req_type to "regist_req" after the base constructor runs.
 * parseSuccessResult copies the "isUsed", "mobile" and "valid" strings out of the response's
 * "result" object.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RegistCheckAccountRequest extends AbsBusinessRequest{
	/**
	 * Static nested holder, so it can be created without an enclosing request instance; each value
	 * is kept as the string optString returns.
	 */
	public static class RegistCheck{
		public String isUsed;
		public String mobile;
		public String valid;
	}

	public RegistCheckAccountRequest(Context context, RequestParams params,
			IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
		req_type = "regist_req";
	}

	@Override
	public String createRequestMethod() {
		return "Account/Miaopin/checkAccount/";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		// Replaced by null when the body is not valid JSON or has no "result" object.
		RegistCheck callRegistCheck= new RegistCheck();
		try {
			JSONObject jsonRootAll = new JSONObject(responseString);
			JSONObject result = jsonRootAll.optJSONObject("result");
			callRegistCheck.isUsed = result.optString("isUsed");
			callRegistCheck.mobile = result.optString("mobile");
			callRegistCheck.valid  = result.optString("valid");
		}catch (Exception e) {
			e.printStackTrace();
			callRegistCheck =null;
		}
		return callRegistCheck;
	}

}
