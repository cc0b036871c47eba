/*
 * Base for one request to the server: the constructor stores the parameters, listener and message
 * id, then adds the fields that every call carries. A subclass supplies the method name that is
 * appended to the host, and parses the body of a successful response. HttpManager reads mParams,
 * isEncopy and req_type, and fills mFinalParams with what is actually posted. The listener gets
 * mMsg back, so one listener can tell several requests apart.
 */
package com.evreria.miaopin.request;

import android.content.Context;
import android.text.TextUtils;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;

public abstract class AbsBusinessRequest {
	private static final IJYBLog logger = JYBLogFactory
			.getLogger("AbsBusinessRequest");
	public RequestParams mParams;
	public RequestParams mFinalParams;// 最终的post参数
	protected Context mContext;
	public IRequestResultListener mIRequestResultListener;
	public int mMsg;
	/**
	 * Static, so the value is shared by every request; HttpManager resets it to "reqType" after a
	 * register or picture post.
	 */
	public static String req_type = "reqType";// 请求类型：注册为regist_req；
												// 单个图片上传upload_pic
	public boolean isEncopy = true;/* 发送的请求参数（post）是否加密，默认为加密*/

	protected AbsBusinessRequest(Context mContext, RequestParams params,
			IRequestResultListener mIRequestResultListener, int msg) {
		this.mParams = params;
		if (mParams == null) {
			mParams = new RequestParams();
		}
		this.mIRequestResultListener = mIRequestResultListener;
		this.mContext = mContext;
		this.mMsg = msg;
		// This runs from the base constructor, so a subclass override executes before the
		// subclass's own field initializers and constructor body.
		addDefaultParams();// 增加必须的参数
	}

	/**
	 * 增加必须的参数,可在子类重写添加自己业务相关的额外参数
	 */
	protected void addDefaultParams() {
		if (mParams != null) {
			mParams.put("v", AppUtil.getAppVersion(mContext));// 版本标记
			mParams.put("client", "android");// 客户标记
			// If getString returns the default "0" when nothing is stored, the empty check passes
			// and userId is still sent; only a stored empty value leaves it out.
			String userid = FileUtils.getString("userid", "0");
			if (!TextUtils.isEmpty(userid)) {
				// userid 为空时不传
				mParams.put("userId", userid);
			}
			// The channel is read from the manifest meta-data once and cached in the shared
			// Constants.CHANNEL for all later requests.
			if(TextUtils.isEmpty(Constants.CHANNEL)){
				String channel = AppUtil.getMetaDataValue(mContext,"UMENG_CHANNEL");
				Constants.CHANNEL = channel;
			}
			mParams.put("channel", Constants.CHANNEL);
		}
	}

	/**
	 * 获取请求的方法
	 */
	public abstract String createRequestMethod();

	/**
	 * 设置参数，如果需要
	 */
	protected void setSpecialParameters() {

	}

	/**
	 * 解析请求成功时服务器返回的结果。
	 * 
	 * @param response
	 */
	public abstract Object parseSuccessResult(String response);

	/**
	 * 服务器返回的结果的基类。
	 * 
	 */
	public static class BaseResult {
		public int code = -1;// 返回码
		public String msg;
	}

	/**
	 * 根据参数设置keys和sign：keys为按参数排序后的参数名（逗号分隔），
	 * sign为排序后拼接的参数串去掉“=”后的MD5（大写）。
	 */
	private String setSignAndKeys() {
		// Sorting whole name=value strings orders them by name: for a=1&c=3&b=2 this gives keys
		// "a,b,c" and a raw sign of "a=1b=2c=3", which becomes "a1b2c3" before hashing.
		String[] pStrings = mParams.toString().split("&");
		Arrays.sort(pStrings);
		String keys = "";
		String rawsign = "";
		for (int i = 0; i < pStrings.length; i++) {
			String s = pStrings[i];
			rawsign = rawsign + s;
			String[] keyv = s.split("=");
			keys += keyv[0];
			if (i != pStrings.length - 1) {
				keys += ",";
			}
		}

		// 生成的key放入mParams的keys字段中
		mParams.put("keys", keys);

		String finalsign = AppUtil
				.MD5(rawsign.replace("=", "")).toUpperCase();

		mParams.put("sign", finalsign);

		// The result is the keys and sign fields added to mParams; the return value is always
		// null.
		return null;
	}
}
