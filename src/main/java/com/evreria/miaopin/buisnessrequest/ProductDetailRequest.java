package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ProductDetailRequest extends AbsBusinessRequest {
	
	/**
	 * Gson fills these fields by matching JSON key names. Keys missing from "result" leave the
	 * ints at 0 and the strings null.
	 */
	public class ProductDetails{
		public int shopwebId;
		public String productName;
		public String productDescription;
		public String interceptLink;
		public String productPicture;
		public int likeNumber;
		public String productPrice;
		public int likeStatus;
	}

	public ProductDetailRequest(Context context, RequestParams params, IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "market/getMarketProductDetails";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		// Returned as null when the body cannot be parsed as JSON or has no "result" object.
		ProductDetails productDetailInfo = null;
		try {
			JSONObject rootJson = new JSONObject(responseString);
			// Without a "result" object the toString below fails, and the catch returns null.
			JSONObject productJson = rootJson.optJSONObject("result");
			
			Gson  gson = new Gson();
			// The object goes back through a string because Gson reads JSON text, not org.json
			// objects.
			productDetailInfo = gson.fromJson(productJson.toString(), ProductDetails.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productDetailInfo;
	}

}
