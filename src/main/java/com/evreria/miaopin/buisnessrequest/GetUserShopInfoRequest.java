/*
 * Requests the current user's own shop information from "user/shop". The reply's "result" object
 * is mapped onto UserShopInfo by Gson. Parsing errors, including a missing "result", are printed,
 * and null is returned.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.UserShopInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取用户自己商铺信息
 * 
 */
public class GetUserShopInfoRequest extends AbsBusinessRequest {
	private static final IJYBLog logger = JYBLogFactory.getLogger("GetUserShopInfoRequest");

	public GetUserShopInfoRequest(Context context, RequestParams rParams, IRequestResultListener listener,
			int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	public String createRequestMethod() {
		return "user/shop";
	}

	public Object parseSuccessResult(String resultStr) {
		UserShopInfo userShopInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			// optJSONObject returns null rather than throwing. A reply without an object under
			// "result" therefore fails at the next toString, and userShopInfo stays null.
			jsonObject = jsonObject.optJSONObject("result");
			Gson gson = new Gson();
			userShopInfo = gson.fromJson(jsonObject.toString(), UserShopInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userShopInfo;
	}


}
