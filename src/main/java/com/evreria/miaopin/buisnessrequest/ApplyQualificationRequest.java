/*
 * Supplies the method path user/applyQualification and parses the response's result.applyResult
 * object into the ApplyResult type declared by SubmitApplyRequest.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApplyQualificationRequest extends AbsBusinessRequest {

    public ApplyQualificationRequest(Context context, RequestParams params,
                                     IRequestResultListener iResultListener, int msg) {
        super(context, params, iResultListener, msg);
    }

    @Override
    public String createRequestMethod() {
        return "user/applyQualification";
    }

    @Override
    public Object parseSuccessResult(String content) {
        SubmitApplyRequest.ApplyResult applyResult = null;
        try {
            JSONObject jsonObj = new JSONObject(content);
            // If either object is missing, a null pointer inside the try makes the method return
            // null. Otherwise Gson maps the inner object's keys to ApplyResult fields by name.
            JSONObject result = jsonObj.optJSONObject("result");
            JSONObject data = result.optJSONObject("applyResult");
            Gson g = new Gson();
            applyResult = g.fromJson(data.toString(),
                    SubmitApplyRequest.ApplyResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applyResult;
    }

}
