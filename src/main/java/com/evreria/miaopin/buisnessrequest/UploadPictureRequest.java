/*
 * Uploads a picture to "Shopweb/ajaxUploadPic/" and returns the picture reference from the
 * response's top-level "picture" key.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UploadPictureRequest extends AbsBusinessRequest {
	private static final IJYBLog  logger = JYBLogFactory.getLogger("UploadPictureRequest");
	public UploadPictureRequest(Context context, RequestParams params,
			IRequestResultListener listener, int request_seq) {
		super(context, params, listener, request_seq);
		// The constructor body runs after the base constructor, so these assignments override any
		// values it gave isEncopy and req_type. UploadPictureSequenceRequest uses the same
		// settings.
		isEncopy= false;
		req_type = "upload_pic";
		// Adds an "isEncrypt" value of "0" to mParams, next to the isEncopy flag.
		mParams.put("isEncrypt", "0");
	}

	@Override
	public String createRequestMethod() {
		return "Shopweb/ajaxUploadPic/";
	}

	@Override
	public Object parseSuccessResult(String responseString) {
		String retPicString = null;
		try {
			JSONObject jsonRootAll = new JSONObject(responseString);
			retPicString  = jsonRootAll.optString("picture");
		} catch (Exception e) {
			retPicString = null;
			e.printStackTrace();
		}
		return retPicString;
	}
}
