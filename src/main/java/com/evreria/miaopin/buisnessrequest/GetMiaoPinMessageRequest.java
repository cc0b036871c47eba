/*
 * Loads the current user's messages from "user/getMyMessages". It extracts the "result" object
 * from the reply and has Gson map it onto UserMessageInfo. Every failure is caught and printed, so
 * callers receive either a filled object or null.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.UserMessageInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取我的消息列表
 */
public class GetMiaoPinMessageRequest extends AbsBusinessRequest {
	
	private static final IJYBLog logger = JYBLogFactory.getLogger("GetMiaoPinMessageRequest");
	
	public GetMiaoPinMessageRequest(Context context, RequestParams rParams, IRequestResultListener listener, int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {
		
		return "user/getMyMessages";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		UserMessageInfo userMessageInfo = null;
		try {
			JSONObject object = new JSONObject(resultStr);
			// optJSONObject returns null instead of throwing when "result" is absent. The toString
			// on the next use then throws inside the try, which yields a null return.
			JSONObject jsonObject = object.optJSONObject("result");
			Gson gson = new Gson();
			userMessageInfo = gson.fromJson(jsonObject.toString(), UserMessageInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userMessageInfo;
	}

}
