/*
 * Requests the comments on one trial report from "report/getCommentList". It picks the "result"
 * object out of the reply and has Gson map it onto CommentInfo by field name. Every parsing
 * failure ends in a null return, not a thrown exception.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.CommentInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取试用单个报告评论
 */
public class GetCommentListRequest extends AbsBusinessRequest {

	private static final IJYBLog logger = JYBLogFactory.getLogger("GetCommentListRequest");

	public GetCommentListRequest(Context context, RequestParams rParams, IRequestResultListener listener, int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {

		return "report/getCommentList";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		CommentInfo commentInfo = null;
		try {
			JSONObject obj = new JSONObject(resultStr);
			JSONObject jsonObject = obj.optJSONObject("result");
			
			Gson gson = new Gson();
			// optJSONObject gives null when "result" is missing or is not an object. toString then
			// throws, and the catch turns that into a null CommentInfo.
			commentInfo = gson.fromJson(jsonObject.toString(), CommentInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentInfo;
	}

}
