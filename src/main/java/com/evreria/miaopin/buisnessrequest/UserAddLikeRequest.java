/*
 * Adds a like through "user/addLikes" and returns the top-level "msg" text of the response, or the
 * raw body when it cannot be parsed.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UserAddLikeRequest extends AbsBusinessRequest {
	private static final IJYBLog  logger = JYBLogFactory.getLogger("UserAddLikeRequest");
	public static final int USER_ID = 1;
	public static final String USER_NICKNAME= "妙品";
	public static final int LIKE_OBJ_TYPE = 1;
	public static final int LIKE_OBJ_ID= 1;
	public UserAddLikeRequest( Context context,RequestParams params,IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "user/addLikes";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		String resultString = null;
		try {
			JSONObject jsonRootAll = new JSONObject(responseString);
			// An absent "msg" gives an empty string, not null.
			resultString =jsonRootAll.optString("msg");
		} catch (Exception   e) {
			// Because this falls back to responseString, a body that is not JSON, such as plain
			// text, reaches the caller unchanged.
			resultString = responseString;
			e.printStackTrace();
		}
		return resultString;
	}
}
