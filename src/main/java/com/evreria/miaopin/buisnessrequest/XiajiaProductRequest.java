/*
 * Sends the "user/cancelSell" request and returns the top-level "msg" text of the reply.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class XiajiaProductRequest extends AbsBusinessRequest
{
	public XiajiaProductRequest(Context context, RequestParams param,
			IRequestResultListener requestListener, int instanceId)
	{
		super(context, param, requestListener, instanceId);
	}

	@Override
	public String createRequestMethod()
	{
		return "user/cancelSell";
	}

	@Override
	public Object parseSuccessResult(String resultStr)
	{
		String msg=null;
		JSONObject json = null;
		try
		{
			json = new JSONObject(resultStr);
			// A reply without "msg" gives the empty string, while invalid JSON leaves msg null.
			msg=json.optString("msg");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return msg;
	}
	
}
