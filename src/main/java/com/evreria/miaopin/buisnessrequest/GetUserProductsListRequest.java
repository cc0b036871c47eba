/*
 * Fetches the products in a user's warehouse from "user/warehouseProducts". It narrows the reply
 * to its "result" object and has Gson map that onto ShangjiaProduct. Anything that throws during
 * parsing is printed, and null is returned.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ShangjiaProduct;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class GetUserProductsListRequest extends AbsBusinessRequest {
	private static final IJYBLog logger = JYBLogFactory.getLogger("GetUserProductsListRequest");

	public GetUserProductsListRequest(Context context, RequestParams rParams, IRequestResultListener listener,
			int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {
		return "user/warehouseProducts";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		ShangjiaProduct shangjiaProduct = null;
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			// The outer object is replaced by its "result" child. If the child is absent, the
			// variable becomes null and the toString below throws into the catch.
			jsonObject = jsonObject.optJSONObject("result");
			Gson gson = new Gson();
			shangjiaProduct = gson.fromJson(jsonObject.toString(), ShangjiaProduct.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shangjiaProduct;
	}

}
