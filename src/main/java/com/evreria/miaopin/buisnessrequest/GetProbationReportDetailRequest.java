/*
 * Requests the details of a single trial report from "report/getProationReportDetail". The
 * "result" value is read as JSON text and mapped onto ReportDeatil by Gson. Any exception is
 * printed, and the method returns null.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ReportDeatil;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取试用单个报告详情
 */
public class GetProbationReportDetailRequest extends AbsBusinessRequest {

	private static final IJYBLog logger = JYBLogFactory.getLogger("GetProbationReportDetailRequest");

	public GetProbationReportDetailRequest(Context context, RequestParams rParams, IRequestResultListener listener, int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {

		return "report/getProationReportDetail";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		ReportDeatil reportDeatil = null;
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			// Reading "result" as a string means a missing key does not throw here; what Gson does
			// with that text decides the return value.
			String jstring = jsonObject.optString("result");
			Gson gson = new Gson();
			reportDeatil = gson.fromJson(jstring, ReportDeatil.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return reportDeatil;
	}

}
