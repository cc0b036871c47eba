/*
 * Requests the server's banner list. It supplies a fixed endpoint path to AbsBusinessRequest and
 * uses Gson to map the "result" object of a successful response onto a Banner holding picture and
 * link items.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class GetBannerDataRequest extends AbsBusinessRequest {

    public GetBannerDataRequest(Context context, RequestParams requestParams,IRequestResultListener requestResultListener,int requestMsg) {
        super(context, requestParams,requestResultListener,requestMsg);
    }

    @Override
    public String createRequestMethod() {
        return "activity/getBanners";
    }
    @Override
    public Object parseSuccessResult(String jsonString) {
        Banner result = null;
        JSONObject json;
        // Unparseable text or a missing "result" object leaves result null, so callers must handle a
        // null banner.
        try {
            json = new JSONObject(jsonString);
            // optJSONObject returns null when "result" is absent or is not an object, so the
            // toString call below throws and the catch takes over.
            JSONObject jsonResult = json.optJSONObject("result");
            result = new Gson().fromJson(jsonResult.toString(), Banner.class);
        } catch (Exception e) {
            // malformed response yields null
        }    
        return result;
    }
    
    
    
    /**
     * Gson fills these fields by matching JSON keys to their exact names, for example
     * {"banners":[{"bannerPicture":…,"bannerLink":…}]}.
     */
    public class Banner {
        public List<Item> banners;

        public class Item{

            public String bannerPicture;
            public String bannerLink;
            
        }
    }
}
