/*
 * Supplies the method path user/updateUserPush for the push binding call and returns the raw
 * response text as the parse result. Nothing is parsed, so an empty or non-JSON body passes
 * through unchanged.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

/**
 * 绑定推送
 */
public class BindPushRequest extends AbsBusinessRequest {

    private static final IJYBLog logger = JYBLogFactory.getLogger("BindPushRequest");

    public BindPushRequest(Context context, RequestParams params,
            IRequestResultListener iResultListener, int msg) {
        super(context, params, iResultListener, msg);
    }

    @Override
    public String createRequestMethod() {
    	return "user/updateUserPush";
    }

    @Override
    public Object parseSuccessResult(String content) {
        return content;
    }

}
