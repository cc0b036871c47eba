package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.model.UserShopData;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UserShopDataRequest extends AbsBusinessRequest {

	public UserShopDataRequest(Context context, RequestParams param,
			IRequestResultListener requestListener, int instanceId) {
		super(context, param, requestListener, instanceId);
	}

	@Override
	public String createRequestMethod() {
		return "user/shop";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		UserShopData shopData = null;
		JSONObject json = null;
		try {
			// "result" is written back to text for Gson to map onto UserShopData. Null is returned
			// when resultStr is not valid JSON or has no "result" object.
			json = new JSONObject(resultStr).optJSONObject("result");
			Gson gson = new Gson();
			shopData = gson.fromJson(json.toString(), UserShopData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shopData;
	}
}
