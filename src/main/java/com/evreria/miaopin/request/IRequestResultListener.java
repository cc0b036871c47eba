/*
 * A pair of callbacks that reports each request's outcome, tagged with that request's msg id.
 */
package com.evreria.miaopin.request;

import com.evreria.miaopin.request.AbsBusinessRequest.BaseResult;

public interface IRequestResultListener {
	public void onSuccess(int msg, Object data);

	public void onFailure(int msg, BaseResult result);
}
