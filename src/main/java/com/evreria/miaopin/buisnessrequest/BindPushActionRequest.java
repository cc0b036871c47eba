/*
 * Supplies the method path user/logout and returns the raw response body as the parse result,
 * leaving any reading of it to the caller.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

public class BindPushActionRequest extends AbsBusinessRequest {

    public BindPushActionRequest(Context context, RequestParams params,
                                 IRequestResultListener iResultListener, int msg) {
        super(context, params, iResultListener, msg);
    }

    @Override
    public String createRequestMethod() {
        return "user/logout";
    }


    @Override
    public Object parseSuccessResult(String content) {
        return content;
    }


}
