/*
 * Fetches every industry from "user/getIndustrys". It stores the raw reply through FileUtils under
 * Constants.INDUSTRYS and then parses it with the static parseIndustrys. That method unwraps
 * "result" and maps it onto Industrys, a list of Industry entries, each holding a name and a
 * numeric id.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取所有行业列表
 * 
 */
public class GetIndustrysListRequest extends AbsBusinessRequest {
	private static final IJYBLog logger = JYBLogFactory.getLogger("GetIndustrysListRequest");

	public GetIndustrysListRequest(Context context, RequestParams rParams, IRequestResultListener listener, int requestCode) {
		super(context, rParams, listener, requestCode);
	}

	public String createRequestMethod() {
		return "user/getIndustrys";
	}

	public Object parseSuccessResult(String resultStr) {
		// The save precedes parsing, so the stored copy is exactly the server text even when
		// parseIndustrys returns null.
		FileUtils.saveString(Constants.INDUSTRYS, resultStr);
		return parseIndustrys(resultStr);
	}

	/**
	 * 将String类型的服务器返回的行业数据转换成Industrys对象
	 */
	public static Industrys parseIndustrys(String resultStr) {
		Industrys industrys = null;
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			JSONObject result = jsonObject.optJSONObject("result");
			Gson gson = new Gson();
			// When "result" is missing, result is null and toString throws. The catch prints it
			// and the method returns null.
			industrys = gson.fromJson(result.toString(), Industrys.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return industrys;
	}

	/**
	 * Gson fills industryList from a JSON array named "industryList", creating one Industry per
	 * element with its industryName and industryId.
	 */
	public static class Industrys {
		public ArrayList<Industry> industryList;

		public class Industry {
			public String industryName;
			public int industryId;
		}

	}

}
