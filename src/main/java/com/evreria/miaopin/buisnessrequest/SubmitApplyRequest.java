/*
 * Submits a probation application to "user/applyProbation" and returns the server's verdict as an
 * ApplyResult. parseSuccessResult goes down two levels, from the root to "result" and then to
 * "applyResult", and Gson maps that innermost object.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SubmitApplyRequest extends AbsBusinessRequest {
	private static final IJYBLog  logger = JYBLogFactory.getLogger("SubmitApplyRequest");
	/**
	 * Holds the title, content and numeric status of the application outcome, named to match the
	 * JSON keys Gson reads.
	 */
	public class ApplyResult{
		public String resultContent;
		public String resultTitle;
		public int resultStatus;
	}

	public SubmitApplyRequest(Context context, RequestParams params, IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "user/applyProbation";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		ApplyResult applyResult = null;
		try {
			JSONObject jsonRootAll = new JSONObject(responseString);
			JSONObject result = jsonRootAll.optJSONObject("result");
			// If either level is missing, a null reaches toString below and the catch returns
			// null. For example, {"result":{}} gives null.
			JSONObject applyResultApply = result.optJSONObject("applyResult");
			Gson  gson = new Gson();
			applyResult = gson.fromJson(applyResultApply.toString(), ApplyResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			applyResult = null;
		}
		return applyResult;
	}
}
