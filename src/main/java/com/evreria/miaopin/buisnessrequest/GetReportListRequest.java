/*
 * Loads the list of trial reports from "probation/getProbationReportList". The parser pulls the
 * "result" object out of the reply and maps it onto ProbationReports with Gson. A reply that is
 * not JSON, or that lacks "result", results in null.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ProbationReports;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取试用报告列表
 */
public class GetReportListRequest extends AbsBusinessRequest {

	private static final IJYBLog logger = JYBLogFactory.getLogger("GetReportListRequest");

	public GetReportListRequest(Context context, RequestParams rParams, IRequestResultListener listener,
			int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {

		return "probation/getProbationReportList";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		ProbationReports probationReports = null;
		try {
			JSONObject obj = new JSONObject(resultStr);
			JSONObject jsonObject = obj.optJSONObject("result");

			Gson gson = new Gson();
			// If "result" was missing, jsonObject is null and this toString throws. The catch
			// below then leaves probationReports null.
			probationReports = gson.fromJson(jsonObject.toString(), ProbationReports.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return probationReports;
	}

}
