/*
 * Posts a share action to an endpoint path chosen by the caller and discards whatever the server
 * returns.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

public class PostShareActionRequest extends AbsBusinessRequest {
    /**
     * Public and mutable, so reassigning it after construction changes the path returned by
     * createRequestMethod.
     */
    public String action;

    public PostShareActionRequest(Context context, RequestParams requestParams,
            IRequestResultListener requestResultListener, int requestMsg, String action) {
        super(context, requestParams, requestResultListener, requestMsg);
        this.action = action;
    }

    @Override
    public String createRequestMethod() {
        return action;
    }

    @Override
    public Object parseSuccessResult(String jsonString) {
        // Success listeners receive no parsed payload.
        return null;
    }

}
