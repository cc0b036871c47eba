/*
 * Fetches the list of products open for trial applications from "probation/getProbationProducts".
 * It unwraps the reply's "result" object and maps it onto ProbationProductsList with Gson. Any
 * failure results in null.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.model.ProbationProductsList;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 
 * 申请试用列表
 */
public class ProbationProductsRequest extends AbsBusinessRequest {

	public ProbationProductsRequest(Context context, RequestParams rParams, IRequestResultListener listener,
			int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {
		return "probation/getProbationProducts";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		ProbationProductsList postlist = null;
		try {
			JSONObject result = new JSONObject(resultStr).optJSONObject("result");
			Gson gson = new Gson();
			// A missing "result" leaves result null, so toString throws and the catch keeps
			// postlist null.
			postlist = gson.fromJson(result.toString(), ProbationProductsList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return postlist;
	}

}
