/*
 * Supplies the method path user/getOldUserInfo and maps the response's result object onto UserInfo
 * with Gson, matching JSON keys to field names.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CheckUserIdRequest extends AbsBusinessRequest {

	public CheckUserIdRequest(Context context, RequestParams params,
			IRequestResultListener iResultListener, int msg) {
		super(context, params, iResultListener, msg);
	}
	
    @Override
    public String createRequestMethod() {
        return "user/getOldUserInfo";
    }
    
    @Override
    public Object parseSuccessResult(String content) {
    	UserInfo userInfo = null;
        try {
            JSONObject jsonObj = new JSONObject(content);
            // A missing result object throws on toString inside the try, giving null; absent keys
            // leave the matching fields null.
            JSONObject result = jsonObj.optJSONObject("result");
            Gson gson = new Gson();
            userInfo = gson.fromJson(result.toString(), UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            userInfo = null;
        }
        return userInfo;
    }
    
	public class UserInfo {
		public String nickName;
        public String userId;
        public String password;
        public String headImgUrl;
	}

}
