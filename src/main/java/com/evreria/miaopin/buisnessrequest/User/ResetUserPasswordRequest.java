/*
 * Targets "Account/Login/ajaxPasswordUpdate/" and only checks that the reply parses as JSON. On
 * success it logs the parsed object at verbose level and returns the raw string unchanged;
 * otherwise it returns null.
 */
package com.evreria.miaopin.buisnessrequest.User;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ResetUserPasswordRequest extends AbsBusinessRequest {

	private static final IJYBLog logger = JYBLogFactory.getLogger("ResetUserPasswordRequest");

	public ResetUserPasswordRequest(final Context context, 
			final RequestParams params, 
			final IRequestResultListener iResultListener,
			final int businessCode) {
		super(context, params, iResultListener, businessCode);
	}

	@Override
	public String createRequestMethod() {
		return "Account/Login/ajaxPasswordUpdate/";
	}

	@Override
	public Object parseSuccessResult(String response) {
		try {
			JSONObject data = new JSONObject(response);
			// No field is read from the parsed object; parsing serves only as validation and for
			// the log line.
			logger.v(data.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// A null result tells the listener that the body was not valid JSON.
			response = null;
		}
		return response;
	}

}
