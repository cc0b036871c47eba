/*
 * Supplies the method path user/bindJinyuanbaoAccount and copies the result object's resultStatus
 * and resultString into a BindJYBAccount.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class BindJYBAccountRequest extends AbsBusinessRequest {

	public BindJYBAccountRequest(Context context, RequestParams params,
			IRequestResultListener iResultListener, int msg) {
		super(context, params, iResultListener, msg);
	}
	
    @Override
    public String createRequestMethod() {
        return "user/bindJinyuanbaoAccount";
    }
    
    @Override
    public Object parseSuccessResult(String content) {
    	BindJYBAccount bindAccount = new BindJYBAccount();
        try {
            JSONObject jsonObj = new JSONObject(content);
            JSONObject result = jsonObj.optJSONObject("result");
            // Absent keys fall back to 0 and an empty string. A missing result object throws
            // inside the try and yields null.
            bindAccount.resultStatus = result.optInt("resultStatus");
            bindAccount.resultString = result.optString("resultString");
        } catch (Exception e) {
            e.printStackTrace();
            bindAccount = null;
        }
        return bindAccount;
    }
    
	/**
	 * Inner non-static class, so each instance is tied to the request that created it.
	 */
	public class BindJYBAccount {
		public int resultStatus;
        public String resultString;
	}

}
