/*
 * Loads the list of selected products from "probation/getBetterProducts". It unwraps the reply's
 * "result" object and maps it onto FineGoods with Gson, returning null whenever any step fails.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.FineGoods;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取精选商品列表
 */
public class GetFinegoodsListRequest extends AbsBusinessRequest {

	private static final IJYBLog logger = JYBLogFactory.getLogger("GetFinegoodsListRequest");

	public GetFinegoodsListRequest(Context context, RequestParams rParams, IRequestResultListener listener, int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {

		return "probation/getBetterProducts";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		FineGoods fineGoods = null;
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			// The variable is reused to hold the inner object. If "result" is absent it becomes
			// null, the next toString throws, and the method returns null.
			jsonObject = jsonObject.optJSONObject("result");
			Gson gson = new Gson();
			fineGoods = gson.fromJson(jsonObject.toString(), FineGoods.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fineGoods;
	}

}
