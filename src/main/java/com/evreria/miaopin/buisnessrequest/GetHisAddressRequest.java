/*
 * Reads a user's delivery address from "user/getDeliveryAddress". The parser walks two levels,
 * reply → "result" → "deliveryAddress", and maps the inner object onto the nested UserAddress
 * holder with Gson. If either level is missing, or the text is not JSON, the exception is printed
 * and null is returned.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class GetHisAddressRequest extends AbsBusinessRequest {
	private static final IJYBLog logger = JYBLogFactory.getLogger("GetHisAddressRequest");

	public GetHisAddressRequest(Context context, RequestParams rParams, IRequestResultListener listener, int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	public String createRequestMethod() {
		return "user/getDeliveryAddress";
	}

	public Object parseSuccessResult(String resultStr) {
		try {
			JSONObject object = new JSONObject(resultStr);
			JSONObject jsonObject = object.optJSONObject("result");
			// The address sits one level below "result". If "result" is absent, jsonObject is null
			// and this call throws. If "deliveryAddress" is absent, the toString below throws
			// instead. Both cases end in a null return.
			JSONObject userAddressJObj = jsonObject.optJSONObject("deliveryAddress");
			Gson gson = new Gson();
			UserAddress s = gson.fromJson(userAddressJObj.toString(), UserAddress.class);
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Plain holder that Gson fills by matching field names to JSON keys. The ids are long, so
	 * large numeric ids from the server still fit. A key absent from the reply leaves its field at
	 * its default (0 or null).
	 */
	public static class UserAddress {
		public String deliveryName;
		public String mobilePhone;
		public String addressDetail;
		public long userId;
		public long provinceId;
		public long cityId;
		public long areaId;
		public String provinceName;
		public String cityName;
		public String areaName;
	}
}
