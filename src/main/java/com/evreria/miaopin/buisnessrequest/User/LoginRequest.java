/*
 * Targets the "v100/user/login" path through the shared business-request base and turns the JSON
 * reply into a LoginUserInfo. The base class takes the context, parameters, listener and business
 * code. This class only names the path and maps the "result" object onto the public fields with
 * Gson.
 */
package com.evreria.miaopin.buisnessrequest.User;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 登录的Request
 */
public class LoginRequest extends AbsBusinessRequest {

	private static final IJYBLog logger = JYBLogFactory.getLogger("LoginRequest");
	
	public LoginRequest(final Context context, 
			final RequestParams params, 
			final IRequestResultListener iResultListener,
			final int businessCode) {
		super(context, params, iResultListener, businessCode);
	}

	@Override
	public String createRequestMethod() {
		return "v100/user/login";
	}

	@Override
	public Object parseSuccessResult(String response) {
		// Stays null if any parsing step throws, so the caller gets null instead of an exception.
		LoginUserInfo info = null;
		try {
			JSONObject data = new JSONObject(response);
			// optJSONObject returns null when "result" is missing or is not an object. The
			// toString call below then throws, and the catch leaves info null.
			data = data.optJSONObject("result");
			Gson gson = new Gson();
			// Gson fills each public field from the key of the same name. A key missing from the
			// reply leaves that field at its default, so completedUserInfo stays 0.
			info = gson.fromJson(data.toString(), LoginUserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public static class LoginUserInfo {
		public String loginSuccess;// 登录成功
		public String nickName;// 用户昵称；
		public String userId;// 用户id；
		public String userName;
		public long completedUserInfo = 0L;
		public String userHeadImage;// 头像的url

		@Override
		public String toString() {
			return "LoginUserInfo [loginSuccess=" + loginSuccess
					+ ", nickName=" + nickName + ", userId=" + userId
					+ ", userName=" + userName
					+ ", completedUserInfo="
					+ completedUserInfo + ", userHeadImage=" + userHeadImage
					+ "]";
		}

	}

}
