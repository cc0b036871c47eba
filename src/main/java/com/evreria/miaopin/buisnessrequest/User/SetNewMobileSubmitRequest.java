/*
 * Targets the "Account/Login/ajaxSetNewMobile/" path through the shared request base and adds no
 * parsing of its own.
 */
package com.evreria.miaopin.buisnessrequest.User;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

public class SetNewMobileSubmitRequest extends AbsBusinessRequest {

	private static final IJYBLog logger = JYBLogFactory.getLogger("SetNewMobileSubmitRequest");

	public SetNewMobileSubmitRequest(final Context context, 
			final RequestParams params, 
			final IRequestResultListener iResultListener,
			final int businessCode) {
		super(context, params, iResultListener, businessCode);
	}

	@Override
	public String createRequestMethod() {
		return "Account/Login/ajaxSetNewMobile/";
	}

	@Override
	public Object parseSuccessResult(String response) {
		// The listener receives the raw body exactly as delivered, even if it is not JSON.
		return response;
	}

}
