/*
 * Fetches another user's product list from "user/hisProducts". It takes the "result" value as JSON
 * text and lets Gson build a HisProductsInfo from it. Exceptions are printed, and null is
 * returned.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.model.HisProductsInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class GetHisProductsRequest extends AbsBusinessRequest {

	public GetHisProductsRequest(Context context, RequestParams rParams, IRequestResultListener listener, int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {
		return "user/hisProducts";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		HisProductsInfo result = null;
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			// optString does not throw on a missing key, so a reply without "result" reaches Gson
			// rather than the catch block.
			String jstring = jsonObject.optString("result");
			Gson gson = new Gson();
			result = gson.fromJson(jstring, HisProductsInfo.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
