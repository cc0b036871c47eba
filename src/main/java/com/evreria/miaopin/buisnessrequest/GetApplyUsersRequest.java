/*
 * Supplies the method path probation/getProbationUser and builds an ApplyUsers holding the total
 * count and the user list from the response's result object.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ApplyUsers;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取申请试用通过的用户列表
 */
public class GetApplyUsersRequest extends AbsBusinessRequest{

    private static final IJYBLog logger = JYBLogFactory.getLogger("GetApplyUsersRequest");

    public GetApplyUsersRequest(Context context, RequestParams params, IRequestResultListener iResultListener, int msg) {
        super(context, params, iResultListener, msg);
    }

    @Override
    public String createRequestMethod() {
        return "probation/getProbationUser";
    }

    @Override
    public Object parseSuccessResult(String content) {
        ApplyUsers applyUsers = new ApplyUsers();
        try{
            JSONObject jsonObj = new JSONObject(content);
            JSONObject result = jsonObj.optJSONObject("result");
            Gson g = new Gson();
            // An absent total reads as 0. An absent user list becomes an empty string, which Gson
            // reads as a null list, so the object comes back with probationUsers null.
            int total = result.optInt("probationUserTotal");
            String usersJson = result.optString("probationUsers");
            // The TypeToken subclass keeps the generic ArrayList<ApplyUser> type that erasure
            // would otherwise drop, so Gson builds ApplyUser elements.
            Type listType = new TypeToken<ArrayList<ApplyUsers.ApplyUser>>(){}.getType();
            ArrayList<ApplyUsers.ApplyUser> list = g.fromJson(usersJson, listType);
            applyUsers.probationUserTotal = total;
            applyUsers.probationUsers = list;
        }catch (Exception e){
            e.printStackTrace();
            // A missing result object throws above, and the whole result becomes null rather than
            // a partly filled object.
            applyUsers = null;
        }
        return applyUsers;
    }
}
