/*
 * Updates the delivery address through "probation/updateDeliveryAddress" and forwards the response
 * body as it is.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

public class SubmitUserAddressRequest extends AbsBusinessRequest {
	private static final IJYBLog  logger = JYBLogFactory.getLogger("SubmitUserAddressRequest");
	public SubmitUserAddressRequest(Context context, RequestParams params, IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "probation/updateDeliveryAddress";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		// No JSON is parsed here, so even a malformed body comes back as the same string. The
		// result is null only if the body itself was null.
		return responseString;
	}
}
