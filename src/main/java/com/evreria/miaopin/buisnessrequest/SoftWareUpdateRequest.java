/*
 * Fetches the current version record from "system/getCurrentVersion" and turns it into an
 * UpdateBean. parseSuccessResult delegates to the static parseUpdateResult, so the same parsing
 * can also run on a JSON string without a request instance. A record without a download URL yields
 * null.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;
import android.text.TextUtils;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class SoftWareUpdateRequest extends AbsBusinessRequest {
	private static final IJYBLog logger = JYBLogFactory.getLogger("SoftWareUpdateRequest");

	public SoftWareUpdateRequest(Context context, RequestParams params, IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
	}

	@Override
	public String createRequestMethod() {
		return "system/getCurrentVersion";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		return parseUpdateResult(responseString);
	}
	/**
	 * Gson fills these fields from keys of the same names, and toString lists every field.
	 */
	public static class UpdateBean{
		public String appVersionId;
		public String downloadChannel;
		public String downloadUrl;
		public String forceUpgrade;
		public String remindUpgrade;
		public String upgradeTitle;
		public String versionDescription;
		public String versionNumber;

		@Override
		public String toString() {
			return "UpdateBean [appVersionId=" + appVersionId + ", downloadChannel=" + downloadChannel
					+ ", downloadUrl=" + downloadUrl + ", forceUpgrade=" + forceUpgrade + ", remindUpgrade="
					+ remindUpgrade + ", upgradeTitle=" + upgradeTitle + ", versionDescription=" + versionDescription
					+ ", versionNumber=" + versionNumber + "]";
		}

	}
	
	/**
	 * 解析版本更新的json数据
	 * 
	 * @param jsonStr
	 *            版本更新json字符串
	 * @return 版本信息对象，没有下载地址或解析失败时为null
	 */
	public static Object parseUpdateResult(String jsonStr) {
		UpdateBean result = null;
		JSONObject json;
		try {
			// A missing "result" makes json null, so the next call throws and the catch returns
			// null.
			json = new JSONObject(jsonStr).optJSONObject("result");
			String url = json.optString("downloadUrl");
			// isEmpty covers both an explicit empty value and the empty string optString gives for
			// an absent key. For example, {"result":{"versionNumber":"2"}} returns null here.
			if (TextUtils.isEmpty(url)) {
				return result;
			}
			Gson g = new Gson();
			result = g.fromJson(json.toString(), UpdateBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
