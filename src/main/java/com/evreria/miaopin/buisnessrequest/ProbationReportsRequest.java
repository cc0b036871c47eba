/*
 * Requests the probation report list from "report/getProbationReportList" and turns a successful
 * response into a ProbationReports model. The constructor only forwards its arguments to
 * AbsBusinessRequest. parseSuccessResult reads the top-level "result" object and maps it with
 * Gson, returning null on any parse failure.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.model.ProbationReports;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ProbationReportsRequest extends AbsBusinessRequest{

	public ProbationReportsRequest(Context context, RequestParams params,
			IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "report/getProbationReportList";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		ProbationReports mProbationReports = null;
		try{
			JSONObject jsonRootAll = new JSONObject(responseString);
			// optJSONObject returns null when "result" is absent, and the catch turns that into null.
			JSONObject result = jsonRootAll.optJSONObject("result");
			Gson  gson = new Gson();
			// Gson fills ProbationReports from the re-serialized "result" text by matching JSON
			// keys to field names, and ignores any other top-level keys.
			mProbationReports = gson.fromJson(result.toString(), ProbationReports.class);
		}catch (Exception e) {
			e.printStackTrace();
			mProbationReports = null;
		}
		return mProbationReports;
	}

}
