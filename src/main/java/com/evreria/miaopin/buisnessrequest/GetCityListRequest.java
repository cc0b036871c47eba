/*
 * Fetches the region list from "user/getRegionNodes" and turns the reply into a Regions object.
 * parseSuccessResult first writes the raw reply through FileUtils under Constants.REGIONS, then
 * hands the same text to the static parseRegions. Because the write comes before parsing, the
 * reply is stored as received even if it later fails to parse.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.Regions;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取所有地区列表
 * 
 */
public class GetCityListRequest extends AbsBusinessRequest {
	private static final IJYBLog logger = JYBLogFactory.getLogger("GetCityListRequest");

	public GetCityListRequest(Context context, RequestParams rParams, IRequestResultListener listener, int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	public String createRequestMethod() {
		return "user/getRegionNodes";
	}

	public Object parseSuccessResult(String resultStr) {
		// The whole reply string is stored, not just the "result" part, so whatever later reads it
		// back has to go through parseRegions again.
		FileUtils.saveString(Constants.REGIONS, resultStr);
		return parseRegions(resultStr);
	}

	/**
	 * 将String类型的服务器返回的地区数据转换成Regions对象
	 */
	public static Regions parseRegions(String resultStr) {
		Regions regions = null;
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			// optString returns the "result" value as JSON text, so Gson parses that text directly
			// instead of a JSONObject.
			String result = jsonObject.optString("result");
			Gson gson = new Gson();
			regions = gson.fromJson(result, Regions.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return regions;
	}

}
