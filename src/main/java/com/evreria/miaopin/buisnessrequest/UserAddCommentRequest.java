/*
 * Adds a comment through "report/addComment" and returns the response's top-level "result" as a
 * string.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UserAddCommentRequest extends AbsBusinessRequest {
	private static final IJYBLog  logger = JYBLogFactory.getLogger("UserAddCommentRequest");

	public UserAddCommentRequest( Context context,RequestParams params,IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "report/addComment";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		String resultString = null;
		try {
			JSONObject jsonRootAll = new JSONObject(responseString);
			// optString turns a "result" object or number into its text form, and an absent key
			// into an empty string.
			resultString =jsonRootAll.optString("result");
		} catch (Exception   e) {
			// When the body is not JSON, the raw body is returned instead of null, so callers may
			// receive unparsed text.
			resultString = responseString;
			e.printStackTrace();
		}
		return resultString;
	}
}
