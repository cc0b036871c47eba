package com.evreria.miaopin.request;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest.BaseResult;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class JYBAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	private AbsBusinessRequest request;
	private static final IJYBLog logger = JYBLogFactory.getLogger("JYBAsyncHttpResponseHandler");
	public static final int CODE_SUCCESS = 10000;

	public JYBAsyncHttpResponseHandler(AbsBusinessRequest request) {
		this.request = request;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		logger.v("请求失败：" + content);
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
		super.onSuccess(content);
		logger.v("请求成功：" + content);
		BaseResult baseResult = parseBaseResult(content);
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
