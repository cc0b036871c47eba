/*
 * Asks the server for upgrade information and turns the reply into a NewVersionBean whose
 * updateType says whether the server's version is newer than the installed one. parseSuccessResult
 * passes the response text to parseNewVersionInfo, which reads info.upgrade_info and compares its
 * numeric code with getVersionCodeNum. NewVersionBean.toString writes a flat JSON form that
 * parseNewVersionInfoForBean reads back, so a bean can be kept as text and restored later.
 * getTestBean builds a bean from fixed values and compares dotted version names with compare
 * instead.
 */
package com.evreria.miaopin.buisnessrequest.Softupdate;

import android.content.Context;
import android.text.TextUtils;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckNewVersionRequest extends AbsBusinessRequest
{
	private static final IJYBLog logger = JYBLogFactory.getLogger(CheckNewVersionRequest.class.getSimpleName());

	public CheckNewVersionRequest(Context context, RequestParams param, IRequestResultListener requestListener, int instanceId)
	{
		super(context, param, requestListener, instanceId);
	}

	@Override
	public String createRequestMethod()
	{
		return "vela.sys.notification.client.upgrade";
	}

	@Override
	public Object parseSuccessResult(String resultStr)
	{
		NewVersionBean newVersionInfo=null;
		try
		{
			// The reply is parsed and written back to text before parsing again in
			// parseNewVersionInfo; mContext comes from the base class and supplies the installed
			// version.
			JSONObject jsonObj = new JSONObject(resultStr);
			
			logger.v(" update string"+jsonObj.toString());
			newVersionInfo = parseNewVersionInfo(jsonObj.toString(),mContext);
		}
		catch (Exception e)
		{
			// Any parse failure here yields null rather than a bean.
			newVersionInfo = null;
			e.printStackTrace();
		}
		return newVersionInfo;
	}
	
	/**
	 * Drops every dot from the installed version name and reads the rest as one integer, so
	 * "1.2.3" gives 123; a name that still fails to parse leaves -1.
	 */
	public static int getVersionCodeNum(Context context)
	{
		int code = -1;
		String version = AppUtil.getAppVersion(context);
		version = version.replaceAll("\\.", "");
		try
		{
			code = Integer.parseInt(version);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 
	 * @param version
	 * @param version2
	 * @return -1:version比version2小;0:version==version2;1:version比version2更大
	 */
	private static int compare(String version, String version2)
	{
		int ret = 0;
		// Splits on dots and compares part by part as integers, so "1.10" is greater than "1.9";
		// the first differing part decides.
		String[] parts1 = version.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < parts1.length && i < parts2.length; i++)
		{
			if (Integer.valueOf(parts1[i]) > Integer.valueOf(parts2[i]))
			{
				ret = 1;
				break;
			}
			else if (Integer.valueOf(parts1[i]) < Integer.valueOf(parts2[i]))
			{
				ret = -1;
				break;
			}
		}
		// When all shared parts match, the longer version counts as larger, so "1.2" against
		// "1.2.0" gives -1.
		if (ret == 0)
		{
			if (parts1.length < parts2.length)
				ret = -1;
			else if (parts1.length > parts2.length)
				ret = 1;
		}
		return ret;
	}   
	
	/**
	 * Returns null for empty text, invalid JSON, a missing info or upgrade_info object, or a
	 * missing msg key, because getString throws and the catch below only logs it.
	 */
	public static NewVersionBean parseNewVersionInfo(String jsonStr,Context context)
	{
		NewVersionBean newVersionInfo = null;

		// 消息为空，不处理
		if (TextUtils.isEmpty(jsonStr))
		{
			return newVersionInfo;
		}

		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONObject info = jsonObj.optJSONObject("info");
			if (info != null)
			{
				JSONObject result = info.optJSONObject("upgrade_info");
				if (result != null)
				{
					String description = result.getString("msg");
					String versionName = result.optString("code");
					result.optString("name");
					String url = result.optString("url");
					url=getTranslateUrl(url);
					// An empty code or url yields a bare bean with null fields and updateType 0,
					// which equals UPDATE_TYPE_NOUPDATE.
					if (TextUtils.isEmpty(versionName) || TextUtils.isEmpty(url))
					{
						newVersionInfo = new NewVersionBean();
					}
					else{
						int netCode = -1;

						try
						{
							// A non-numeric code leaves netCode at -1.
							netCode = Integer.parseInt(versionName);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						int appCode = getVersionCodeNum(context);

						// Example: code "124" with installed "1.2.3" (appCode 123) gives
						// UPDATE_TYPE_NORMAL, while code "123" gives UPDATE_TYPE_NOUPDATE.
						if (netCode > appCode)
						{
							newVersionInfo = new NewVersionBean();
							newVersionInfo.url = url;
							newVersionInfo.description = description;
							newVersionInfo.updateType = NewVersionBean.UPDATE_TYPE_NORMAL;
							newVersionInfo.version_name = versionName;
						}
						else if (netCode <= appCode){
							newVersionInfo = new NewVersionBean();
							newVersionInfo.url = url;
							newVersionInfo.description = description;
							newVersionInfo.updateType = NewVersionBean.UPDATE_TYPE_NOUPDATE;
							newVersionInfo.version_name = versionName;
						}
					}					
				}

			}

		}
		catch (Exception e)
		{
			logger.e("parse update info error", e);
		}
		return newVersionInfo;
	}
	
	/**
	 * Returns the URL unchanged.
	 */
	private static String getTranslateUrl(String url)
	{
		return url;
	}

	/**
	 * Uses fixed values in place of a server reply, so the branch taken depends only on the
	 * installed version name.
	 */
	public static NewVersionBean getTestBean(Context context){
		String description = "发现新版本了,是否升级？";
		String versionName = "10.0.3";
		String url = "http://bcscdn.baidu.com/netdisk/BaiduYun_5.2.0.apk";
		NewVersionBean newVersionInfo = null;

		if (TextUtils.isEmpty(versionName) || TextUtils.isEmpty(url))
		{
			newVersionInfo = new NewVersionBean();
		}
		else{
			String appVersion = AppUtil.getAppVersion(context);
			// Nothing here catches the exception compare throws if either name has a non-numeric
			// part.
			int ret = compare(versionName.trim(),appVersion.trim());
			if (ret > 0)
			{
				newVersionInfo = new NewVersionBean();
				newVersionInfo.url = url;
				newVersionInfo.description = description;
				newVersionInfo.updateType = NewVersionBean.UPDATE_TYPE_NORMAL;
				newVersionInfo.version_name = versionName;
			}
			else if (ret <= 0){
				newVersionInfo = new NewVersionBean();
				newVersionInfo.url = url;
				newVersionInfo.description = description;
				newVersionInfo.updateType = NewVersionBean.UPDATE_TYPE_NOUPDATE;
				newVersionInfo.version_name = versionName;
			}
		}
		return newVersionInfo;
	}
	
	/**
	 * 将服务端下发的json串解析为实体类对象
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static NewVersionBean parseNewVersionInfoForBean(String jsonStr)
	{
		NewVersionBean newVersionInfo = null;

		// 消息为空，不处理
		if (TextUtils.isEmpty(jsonStr))
		{
			return newVersionInfo;
		}

		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			// Every key is read with a throwing getter and the bean is created only after all four
			// succeed, so a missing or mistyped key returns null rather than a partial bean.
			String url = jsonObj.getString("url");
			String description = jsonObj.getString("description");
			int updateType = jsonObj.getInt("updateType");
			String versionName = jsonObj.getString("versionName");
			newVersionInfo = new NewVersionBean();
			newVersionInfo.url = url;
			newVersionInfo.description = description;
			newVersionInfo.updateType = updateType;
			newVersionInfo.version_name = versionName;

		}
		catch (Exception e)
		{
			logger.e("parse update info error", e);
		}
		return newVersionInfo;
	}

	/**
	 * 新版本通知实体类
	 * 
	 */
	static public class NewVersionBean implements Serializable
	{
		public String description; // 描述
		public int updateType; // 更新类型 0:不更新， 1：建议更新 2：强制更新
		public String url;
		public String version_name;
		private static final long serialVersionUID = 1L;
		/** 无版本更新 **/
		public static final int UPDATE_TYPE_NOUPDATE = 0;
		/** 普通版本更新 **/
		public static final int UPDATE_TYPE_NORMAL = 1;
		/** 强制版本更新 **/
		public static final int UPDATE_TYPE_FORCE = 2;
		/**下载类型，直接弹出下载对话框**/
		public static final String DOWNLOAD_TYPE_DOWNLOAD = "download";
		/**下载类型，跳转到浏览器指定页**/
		public static final String DOWNLOAD_TYPE_VIEW = "view";
		
		/**
		 * Writes the same four keys that parseNewVersionInfoForBean reads; a JSON error leaves the
		 * empty string.
		 */
		@Override
		public String toString() {
			String info = "";
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("description", description);
				jsonObj.put("url", url);
				jsonObj.put("versionName", version_name);
				jsonObj.put("updateType", updateType);
				info = jsonObj.toString();
			} catch (Exception e) {
			}
			return info;
		}
	}
}
