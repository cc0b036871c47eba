/*
 * Sends a general report template to "report/uploadGeneralTemplate" and reads back the outcome.
 * parseSuccessResult copies three strings from the response's "result" object into a
 * PublishSuccess holder, which is what the caller receives.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PublishReportsRequest extends AbsBusinessRequest{
	private static final IJYBLog  logger = JYBLogFactory.getLogger("UserAddLikeRequest");
	
	public PublishReportsRequest(Context context, RequestParams params,
			IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "report/uploadGeneralTemplate";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		// The holder is created before parsing and is replaced by null if the body is not JSON or
		// "result" is missing.
		PublishSuccess publishSuccess = new PublishSuccess();
		try {
			JSONObject rootJson = new JSONObject(responseString);
			JSONObject result = rootJson.optJSONObject("result");
			// optString yields an empty string for an absent key, so a present "result" without
			// these keys gives empty fields, not null.
			publishSuccess.resultStatus = result.optString("resultStatus");
			publishSuccess.resultString = result.optString("resultString");
			publishSuccess.shareLink = result.optString("shareLink");
		} catch (Exception e) {
			e.printStackTrace();
			publishSuccess = null;
		}
		return publishSuccess;
	}
	
	public class PublishSuccess{
		public String resultStatus;
		public String resultString;
		public String shareLink;
	}

}
