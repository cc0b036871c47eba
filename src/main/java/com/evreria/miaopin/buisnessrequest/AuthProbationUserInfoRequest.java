/*
 * Supplies the method path user/authProbationUser/ and hands back the raw response text unparsed,
 * so whatever consumes the parse result gets the full body string.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

public class AuthProbationUserInfoRequest extends AbsBusinessRequest {
    private static final IJYBLog logger = JYBLogFactory
            .getLogger("UserAddLikeRequest");

    public AuthProbationUserInfoRequest(Context context,
            RequestParams params,
            IRequestResultListener iResultListener, int msg) {
        super(context, params, iResultListener, msg);
    }

    @Override
    public String createRequestMethod() {
        return "user/authProbationUser/";
    }

    @Override
    public Object parseSuccessResult(String content) {
        // No JSON check happens here; an empty or malformed body passes through unchanged.
        return content;
    }

}
