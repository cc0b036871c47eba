/*
 * Supplies the method path probation/getProbationDetail and turns the response's result value into
 * a TryProductInfo with Gson.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.TryProductInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class GetApplyDetailRequest extends AbsBusinessRequest {

    private static final IJYBLog logger = JYBLogFactory.getLogger("GetApplyDetailRequest");

    public GetApplyDetailRequest(Context context, RequestParams params, IRequestResultListener iResultListener, int msg){
        super(context, params, iResultListener, msg);
    }

    @Override
    public String createRequestMethod() {
        return "probation/getProbationDetail";
    }

    @Override
    public Object parseSuccessResult(String content) {
        TryProductInfo productInfo;
        try{
            JSONObject jsonObject = new JSONObject(content);
            // optString returns the result object as JSON text, or an empty string when it is
            // absent. Gson reads empty input as null, so a missing result returns null without an
            // exception, and malformed JSON is caught and also returns null.
            String result = jsonObject.optString("result");
            Gson gson = new Gson();
            productInfo = gson.fromJson(result, TryProductInfo.class);
        }catch (Exception e){
            e.printStackTrace();
            productInfo = null;
        }
        return productInfo;
    }
}
