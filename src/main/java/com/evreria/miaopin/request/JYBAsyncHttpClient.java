/*
 * Subclasses the loopj async HTTP client so every request runs with its own HttpContext, which is
 * layered over the client's shared one.
 */
package com.evreria.miaopin.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * loopj hands every request of a client the client's one HttpContext, from which HttpClient's
 * proxy-auth step reads the request's connection: concurrent requests could read one another's
 * released connection ("Connection has been shut down"). Here each request gets a context of its
 * own on top of the shared one (which keeps the cookies).
 */
public class JYBAsyncHttpClient extends AsyncHttpClient {

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
			HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
			Context context) {
		// BasicHttpContext with a parent reads missing attributes from the parent and keeps its
		// own writes. Cookies stored in the shared context stay visible, while per-request
		// attributes such as the connection are written to this context only.
		return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
				responseHandler, context);
	}
}
