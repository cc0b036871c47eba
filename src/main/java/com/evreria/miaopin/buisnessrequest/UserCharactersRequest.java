/*
 * Sends the "user/getUserCharacters" request and fills UserCharacters with the dictionary item
 * list Gson reads from the reply's result.allItems text.
 */
package com.evreria.miaopin.buisnessrequest;

import android.content.Context;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.UserCharacters;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.IRequestResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserCharactersRequest extends AbsBusinessRequest {

	private static final IJYBLog logger = JYBLogFactory.getLogger(UserCharactersRequest.class.getSimpleName());

	public UserCharactersRequest(Context context, RequestParams param,IRequestResultListener requestListener, int instanceId) {
		super(context, param, requestListener, instanceId);
	}
	
	public String createRequestMethod() {
		return "user/getUserCharacters";
	}

	@Override
	public Object parseSuccessResult(String resultStr) {
		UserCharacters userCharacters = new UserCharacters();
		try {
			JSONObject json = new JSONObject(resultStr);
			// A missing "result" object makes this throw, which the catch turns into a null
			// return; a missing "allItems" gives "", which Gson maps to a null list.
			String itemlist = json.optJSONObject("result").optString("allItems");
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<UserCharacters.DictionaryItem>>(){}.getType();
			ArrayList<UserCharacters.DictionaryItem> items = gson.fromJson(itemlist, listType);
			// The list goes into the static UserCharacters.allItems, shared by every instance, so
			// the returned object itself is not filled in here.
			UserCharacters.allItems = items;
		} catch (Exception e) {
			e.printStackTrace();
			// Null signals malformed JSON or a missing "result" to the caller, as opposed to an empty
			// UserCharacters.
			userCharacters = null;
		}
		return userCharacters;
	}

}
