/*
 * Fetches the user's personal data from "user/getPersonalData". It reads four fields by hand out
 * of result.personalData into a PersonalData holder instead of using Gson. A missing
 * "personalData" key or any exception gives null, so callers only receive a holder when that
 * object was present.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class GetPersonalDataRequest extends AbsBusinessRequest {

	public GetPersonalDataRequest(Context context, RequestParams rParams, IRequestResultListener listener,
			int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {
		return "user/getPersonalData";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		PersonalData pData = new PersonalData();
		try {
			JSONObject object = new JSONObject(resultStr);
			JSONObject resultJObj = object.optJSONObject("result");
			// has() only checks that the key exists. A key with a non-object value makes
			// optJSONObject return null, and the optInt call below throws into the catch.
			if (!resultJObj.has("personalData")) {
				return null;
			}
			JSONObject personalDataJObj = resultJObj.optJSONObject("personalData");
			// optInt falls back to 0 for absent or non-numeric keys. For example,
			// {"cityId":12,"nickName":"x"} gives cityId 12 and provinceId 0.
			int cityId = personalDataJObj.optInt("cityId");
			String headImgUrl = personalDataJObj.optString("headImgUrl");
			String nickName = personalDataJObj.optString("nickName");
			int provinceId = personalDataJObj.optInt("provinceId");
			pData.cityId = cityId;
			pData.headImgUrl = headImgUrl;
			pData.nickName = nickName;
			pData.provinceId = provinceId;
		} catch (Exception e) {
			e.printStackTrace();
			// The PersonalData built before the try is discarded on failure, so a half-filled
			// object is never returned.
			return null;
		}
		return pData;
	}

	public class PersonalData {
		public int cityId;
		public String headImgUrl;
		public String nickName;
		public int provinceId;
	}

}
