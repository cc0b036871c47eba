/*
 * Loads another user's list of trial applications from "user/hisProbationList". It keeps only the
 * "result" object of the reply and has Gson turn it into a HisProbation. Failures are printed, and
 * the method returns null.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.model.HisProbation;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 
 * 他人首页=》 申请试用列表
 */
public class HisProbationsRequest extends AbsBusinessRequest {

	public HisProbationsRequest(Context context, RequestParams rParams, IRequestResultListener listener,
			int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {
		return "user/hisProbationList";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		HisProbation hisProbation = null;
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			jsonObject = jsonObject.optJSONObject("result");
			Gson gson = new Gson();
			// When "result" is absent, jsonObject is null, so toString throws and hisProbation
			// keeps its initial null.
			hisProbation = gson.fromJson(jsonObject.toString(), HisProbation.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hisProbation;
	}

}
