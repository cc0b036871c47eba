/*
 * Supplies the method path Baidupush/findPushUrl/ and turns a response body into the URL string
 * found under result.url.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取推送消息
 */
public class AppPushGetUrlRequest extends AbsBusinessRequest {

    private static final IJYBLog logger = JYBLogFactory.getLogger("AppPushGetUrlRequest");

    public AppPushGetUrlRequest(Context context, RequestParams params,
            IRequestResultListener iResultListener, int msg) {
        super(context, params, iResultListener, msg);
    }

    @Override
    public String createRequestMethod() {
        return "Baidupush/findPushUrl/";
    }

    /**
     * 返回 result 中的 url，解析失败时返回 null
     */
    @Override
    public Object parseSuccessResult(String content) {
        PushGetUrl fType = null;
        try {
            JSONObject jsonObj = new JSONObject(content);
            // A missing result object makes the next line throw, and the catch turns that into a
            // null return. A result object without url gives an empty string.
            JSONObject result = jsonObj.optJSONObject("result");
            String url = result.optString("url");
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fType is never assigned, so this path always returns null.
        return fType;
    }

    public static class PushGetUrl {
        public String url;
        public String id;
    }

}
