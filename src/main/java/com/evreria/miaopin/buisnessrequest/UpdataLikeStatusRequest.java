/*
 * Marks likes as read through "user/updateLikesRead"; the response content is not used.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

public class UpdataLikeStatusRequest extends AbsBusinessRequest {

	public UpdataLikeStatusRequest( Context context,RequestParams params,
			IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "user/updateLikesRead";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		// Returns null for every body, so a success carries no parsed payload.
		return null;
	}

}
