/*
 * Supplies the method path probation/getProductStory and parses the response's result value into a
 * Story. A Story holds a list of ProductStoryBean entries, each carrying a picture, a text, an
 * isText flag and a sortWeight.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.BaseObject;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetApplyProductStoryRequest extends AbsBusinessRequest{

    private static  final IJYBLog logger = JYBLogFactory.getLogger("GetApplyProductStoryRequest");

    public GetApplyProductStoryRequest(Context context, RequestParams params, IRequestResultListener iResultListener, int msg) {
        super(context, params, iResultListener, msg);
    }

    @Override
    public String createRequestMethod() {
        return "probation/getProductStory";
    }

    @Override
    public Object parseSuccessResult(String content) {
        Story story;
        try{
            JSONObject jsonObject = new JSONObject(content);
            // An absent result gives an empty string, which Gson turns into null rather than
            // throwing; bad JSON is caught and also returns null.
            String result = jsonObject.optString("result");
            Gson gson = new Gson();
            story = gson.fromJson(result, Story.class);
        }catch (Exception e){
            e.printStackTrace();
            story = null;
        }
        return story;
    }

    public class Story extends BaseObject{

        /**
         * Filled by Gson from the productStorys array, and stays null when that key is absent. The
         * order is the response's order; nothing here sorts by sortWeight.
         */
        public ArrayList<ProductStoryBean> productStorys;

        public class ProductStoryBean extends BaseObject{
            public String productStoryPicture;
            public String productStoryText;
            public int isText;
            public int sortWeight;

        }
    }

}
