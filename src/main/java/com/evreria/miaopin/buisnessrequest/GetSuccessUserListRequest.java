/*
 * Fetches the users who have completed a trial, via "user/completedProbationUsers". It unwraps the
 * "result" object and has Gson map it onto SuccessUser. Failures at any step are printed and
 * produce a null return.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.SuccessUser;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class GetSuccessUserListRequest extends AbsBusinessRequest {
	private static final IJYBLog logger = JYBLogFactory.getLogger("GetSuccessUserListRequest");

	public GetSuccessUserListRequest(Context context, RequestParams rParams, IRequestResultListener listener,
			int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {
		return "user/completedProbationUsers";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		SuccessUser s = null;
		try {
			JSONObject object = new JSONObject(resultStr);
			JSONObject jsonObject = object.optJSONObject("result");
			Gson gson = new Gson();
			// A missing "result" makes jsonObject null, so toString throws and s stays null.
			s = gson.fromJson(jsonObject.toString(), SuccessUser.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

}
