/*
 * Supplies the method path user/removeLikes. parseSuccessResult ignores the body and returns null,
 * so a successful call yields no parsed data.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

/**
 * 删除求赞
 */
public class CancelLikeRequest extends AbsBusinessRequest {

	public CancelLikeRequest(Context context, RequestParams params,
			IRequestResultListener iResultListener, int msg) {
		super(context, params, iResultListener, msg);
	}
	
    @Override
    public String createRequestMethod() {
        return "user/removeLikes";
    }
    
    @Override
    public Object parseSuccessResult(String content) {
        return null;
    }

}
