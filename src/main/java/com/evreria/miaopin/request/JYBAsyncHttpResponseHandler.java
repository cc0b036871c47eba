/*
 * Receives the HTTP result for one AbsBusinessRequest and turns it into a listener call. If the
 * body's code field equals 10000, the request parses the body and the result is reported as
 * success. Any other body, or a transport failure, goes to onFailure with a BaseResult. Each
 * handler stays in a static set from the time it is built until one of the callbacks runs.
 */
package com.evreria.miaopin.request;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest.BaseResult;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JYBAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	private AbsBusinessRequest request;
	private static final IJYBLog logger = JYBLogFactory.getLogger("JYBAsyncHttpResponseHandler");
	public static final int CODE_SUCCESS = 10000;
	/**
	 * loopj holds a handler only weakly while its answer waits on the main looper, so each one is
	 * kept here until that answer is delivered.
	 */
	private static final Set<JYBAsyncHttpResponseHandler> PENDING = Collections
			.synchronizedSet(new HashSet<JYBAsyncHttpResponseHandler>());

	public JYBAsyncHttpResponseHandler(AbsBusinessRequest request) {
		this.request = request;
		// Removed again only in onSuccess or onFailure, so a handler that never gets a callback
		// stays in the set.
		PENDING.add(this);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		PENDING.remove(this);
		super.onFailure(error, content);
		logger.v("请求失败：" + content);
		// A transport failure leaves code at -1 and carries the raw content as msg.
		BaseResult baseResult = new BaseResult();
		baseResult.msg = content;
		if (request != null) {
			if (request.mIRequestResultListener != null) {
				request.mIRequestResultListener.onFailure(request.mMsg,
						baseResult);
			}
		}
	}

	@Override
	public void onSuccess(String content) {
		PENDING.remove(this);
		super.onSuccess(content);
		logger.v("请求成功：" + content);
		BaseResult baseResult = parseBaseResult(content);
		// A body that is not JSON still yields a BaseResult with code -1, which goes to onFailure;
		// a JSON body with no code field gives 0 from optInt, which is also a failure.
		if (baseResult != null && baseResult.code == CODE_SUCCESS) {
			Object result = request.parseSuccessResult(content);
			if (request.mIRequestResultListener != null) {
				request.mIRequestResultListener.onSuccess(request.mMsg,
						result);
			}
		} else {
			if (request.mIRequestResultListener != null) {
				request.mIRequestResultListener.onFailure(request.mMsg,
						baseResult);
			}
		}
	}

	private BaseResult parseBaseResult(String content) {
		BaseResult result = new BaseResult();
		try {
			JSONObject object = new JSONObject(content);
			result.code = object.optInt("code");
			result.msg = object.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
