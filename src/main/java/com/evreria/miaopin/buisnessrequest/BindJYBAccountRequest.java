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
    	// Reads resultStatus and resultString from "result"; absent fields become 0 and "" through
    	// optInt and optString.
    	BindJYBAccount userLike = new BindJYBAccount();
        try {
            JSONObject jsonObj = new JSONObject(content);
            JSONObject result = jsonObj.optJSONObject("result");
            userLike.resultStatus = result.optInt("resultStatus");
            userLike.resultString = result.optString("resultString");
        } catch (Exception e) {
            e.printStackTrace();
            userLike = null;
        }
        return userLike;
    }
    
	public class BindJYBAccount {
		public int resultStatus;
        public String resultString;
	}

}
