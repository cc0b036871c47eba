/*
 * Sends feedback to the "system/addFeedbook" method without parsing the response.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

public class SubmitQARequest extends AbsBusinessRequest {
	private static final IJYBLog  logger = JYBLogFactory.getLogger("SubmitQARequest");

	public SubmitQARequest(Context context, RequestParams params, IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "system/addFeedbook";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		// The raw body is passed through unchanged, so any reading of success or error fields is
		// left to whoever receives it.
		return responseString;
	}

}
