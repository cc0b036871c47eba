/*
 * Loads the trial user's profile from "user/probationUserInfo". It unwraps the "result" object and
 * maps it onto the nested ProUserInfo with Gson. ProUserInfo carries a birthday, an address object
 * and a career object, each filled from the same-named JSON keys. Any exception is printed, and
 * null is returned.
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

public class GetTryingUserInfoRequest extends AbsBusinessRequest {
	private static final IJYBLog logger = JYBLogFactory.getLogger("GetTryingUserInfoRequest");

	public GetTryingUserInfoRequest(Context context, RequestParams rParams, IRequestResultListener listener,
			int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {
		return "user/probationUserInfo";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		ProUserInfo proUserInfo = null;
		try {
			JSONObject object = new JSONObject(resultStr);
			JSONObject jsonObject = object.optJSONObject("result");
			Gson gson = new Gson();
			// Gson fills the nested address and userCareer objects from JSON objects with those
			// key names. Keys absent from the reply leave the fields at their defaults.
			proUserInfo = gson.fromJson(jsonObject.toString(), ProUserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return proUserInfo;
	}

	/**
	 * birthday is an int, so Gson accepts only a whole-number JSON value for it. A non-numeric
	 * value raises an exception, and the caller gets null.
	 */
	public class ProUserInfo extends BaseResult {
		public int birthday;
		public ProUserAdd address;
		public ProUserCareer userCareer;

		public class ProUserAdd {
			public int provinceId;
			public int cityId;
			public String provinceName;
			public String cityName;
		}

		public class ProUserCareer {
			public int industryId;
			public String industryName;
		}

	}
}
