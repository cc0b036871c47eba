/*
 * Uploads one picture of an ordered set to "Shopweb/ajaxUploadPic/". It pairs the returned
 * "picture" value with the position the caller passed in, so each result carries its index. The
 * setup matches UploadPictureRequest, plus the stored index.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UploadPictureSequenceRequest extends AbsBusinessRequest {
	private static final IJYBLog  logger = JYBLogFactory.getLogger("UploadPictureSequenceRequest");

	/**
	 * Result holder. index defaults to -1, and parseSuccessResult always overwrites it with
	 * mIndex.
	 */
	public static class SequencePhoto{
		public String url;
		public int index=-1;
	}
	public UploadPictureSequenceRequest(Context context, RequestParams params,
			IRequestResultListener listener, int request_seq,int index) {
		super(context, params, listener, request_seq);
		// The field initializer for mIndex runs after super returns and before this line, so the
		// index passed in is the value that remains.
		this.mIndex = index;
		mParams.put("isEncrypt", "0");
		isEncopy= false;
		req_type = "upload_pic";
	}

	@Override
	public String createRequestMethod() {
		return "Shopweb/ajaxUploadPic/";
	}
	
	private int mIndex = -1;
	
	@Override
	public Object parseSuccessResult(String responseString) {
		SequencePhoto photo = null;
		
		try {
			JSONObject jsonRootAll = new JSONObject(responseString);
			String retPicString  = jsonRootAll.optString("picture");
			photo = new SequencePhoto();
			photo.url = retPicString;
			photo.index = mIndex;
		} catch (Exception   e) {
			photo = null;
			e.printStackTrace();
		}
		return photo;
	}
}
