/*
 * Marks message-center entries as read through "/user/updateMsgCenterRead"; the response content
 * is not used.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

public class UpdateSystemMessageStatusRequest extends AbsBusinessRequest {

	public UpdateSystemMessageStatusRequest(Context context,
			RequestParams params, IRequestResultListener listener,
			int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "/user/updateMsgCenterRead";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		// Returns null for every body, so a success carries no parsed payload.
		return null;
	}

}
