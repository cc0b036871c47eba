/*
 * Fetches the trial market's product list from "market/getMarketProducts". The parser unwraps
 * "result" in one chained call and maps it onto ProductData with Gson. It returns null on any
 * exception.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.model.ProductData;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 试用超市列表
 */
public class MarketProductRequest extends AbsBusinessRequest {

	public MarketProductRequest(Context context, RequestParams rParams, IRequestResultListener listener, int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	@Override
	public String createRequestMethod() {
		
		return "market/getMarketProducts";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		ProductData postlist = null;
		try {
			// Parsing and unwrapping are chained, so an invalid reply and a missing "result" both
			// end in the same catch and a null return.
			JSONObject result = new JSONObject(resultStr).optJSONObject("result");
			Gson gson = new Gson();
			postlist = gson.fromJson(result.toString(), ProductData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return postlist;
	}

}
