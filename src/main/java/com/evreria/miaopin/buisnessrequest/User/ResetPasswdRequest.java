/*
 * Targets "Account/Login/ajaxResetPassword/" and, while parsing, saves "company_id" and "micro_id"
 * from the "result" object through FileUtils. It then returns the response string unchanged, or
 * null if the JSON cannot be read.
 */
package com.evreria.miaopin.buisnessrequest.User;

import android.content.Context;
import android.text.TextUtils;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.FileUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 重置密码的Request
 * 
 */
public class ResetPasswdRequest extends AbsBusinessRequest {

	private static final IJYBLog logger = JYBLogFactory.getLogger("RegistRequest");

	public ResetPasswdRequest(final Context context, 
			final RequestParams params, 
			final IRequestResultListener iResultListener,
			final int businessCode) {
		super(context, params, iResultListener, businessCode);
	}

	@Override
	public String createRequestMethod() {
		return "Account/Login/ajaxResetPassword/";
	}

	@Override
	public Object parseSuccessResult(String response) {
		try {
			JSONObject data = new JSONObject(response);
			data = data.optJSONObject("result");
			// 公司ID
			String company_id = data.optString("company_id");
			String micro_id = data.optString("micro_id");
			// Only a non-empty company_id replaces the stored value.
			if(!TextUtils.isEmpty(company_id)){
				FileUtils.saveString("company_id", company_id);
			}
			// micro_id is saved without a check, so a reply that lacks it stores "" under
			// "micro_id".
			FileUtils.saveString("micro_id", micro_id);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing "result" object, makes the method return null.
			response = null;
		}
		return response;
	}
}
