/*
 * Fetches the user's probation list from "user/myProbationList" and maps the response's "result"
 * object into a UserAllProbation model with Gson. The constructor only forwards its arguments to
 * AbsBusinessRequest. parseSuccessResult returns null when the body is not JSON or cannot be
 * mapped.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.model.UserAllProbation;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UserAllProbationRequest extends AbsBusinessRequest {
	
	public UserAllProbationRequest(Context context, RequestParams params,
			IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "user/myProbationList";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		UserAllProbation mProbation = null;
		try{
			JSONObject jsonRootAll = new JSONObject(responseString);
			// Only the "result" object is mapped; the response's other top-level keys are ignored.
			JSONObject result = jsonRootAll.optJSONObject("result");
			Gson  gson = new Gson();
			// A null from optJSONObject, or a "result" Gson cannot map, ends in the catch and
			// yields null.
			mProbation = gson.fromJson(result.toString(), UserAllProbation.class);
		}catch (Exception e) {
			e.printStackTrace();
			mProbation = null;
		}
		return mProbation;
	}
	

}
