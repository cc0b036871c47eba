/*
 * Calls the "Account/Captcha/ajaxSendValid" path through the shared request base. It reduces the
 * reply to the single "regValid" string found under "result", or null if the body cannot be read.
 */
package com.evreria.miaopin.buisnessrequest.User;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 注册的Request
 * 
 */
public class RegistRequest extends AbsBusinessRequest {

	private static final IJYBLog logger = JYBLogFactory.getLogger("RegistRequest");

	public RegistRequest(final Context context, 
			final RequestParams params, 
			final IRequestResultListener iResultListener,
			final int businessCode) {
		super(context, params, iResultListener, businessCode);
	}

	@Override
	public String createRequestMethod() {
		return "Account/Captcha/ajaxSendValid";
	}

	@Override
	public Object parseSuccessResult(String response) {
		// Still null when the body is not JSON or has no "result" object, because the exception is
		// caught before code is assigned.
		String code = null;
		try {
			JSONObject data = new JSONObject(response);
			data = data.optJSONObject("result");
			// optString returns an empty string, not null, when "regValid" is absent, so callers
			// can receive "".
			code = data.optString("regValid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
}
