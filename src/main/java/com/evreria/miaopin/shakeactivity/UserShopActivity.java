/*
 * Requests the user's shop data once on creation through HttpManager, passing a page number and
 * page size. The request is tagged REQUEST_SHOP_DATA so the shared onSuccess callback can tell
 * this reply apart, cast it to UserShopData and hold it in a local. ShopDataAdapter follows the
 * view-holder pattern over on-sale products and reuses the holder stored in a recycled row's tag.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.UserShopDataRequest;
import com.evreria.miaopin.model.UserShopData;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 用户个人店铺信息
 */
public class UserShopActivity extends TranslateAnimationActivity implements
		IRequestResultListener {

	private static final int REQUEST_SHOP_DATA = 0;
	/**
	 * Page numbering starts at 0, and this value is passed to loadData on create.
	 */
	private int pageNo=0;
	private int pageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usershop);
		initView();
		loadData(pageNo);
	}

	private void initView() {

	}

	private void loadData(int pageNo) {
		RequestParams request=new RequestParams();
		// Both paging values are sent as strings, built by concatenating them with an empty
		// string.
		request.put("pageNo", ""+pageNo);
		request.put("pageSize", ""+pageSize);
		UserShopDataRequest requester = new UserShopDataRequest(this, request,
				this, REQUEST_SHOP_DATA);
		HttpManager.getInstance().post(requester);
	}

	@Override
	public void onSuccess(int msg, Object result) {
		switch (msg) {
		// The result is cast without a null check, so it relies on the request delivering a
		// UserShopData for this tag.
		case REQUEST_SHOP_DATA:
			UserShopData userShopData = (UserShopData) result;

			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		
	}
	
	private class ShopDataAdapter extends BaseListAdapter<UserShopData.OnSellProduct> {

		public ShopDataAdapter(List<UserShopData.OnSellProduct> list, Context c) {
			super(list, c);
		}

		@Override
		public void onListItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder=null;
			if(convertView==null){
				vHolder=new ViewHolder();
			}else{
				vHolder=(ViewHolder)convertView.getTag();
			}
			return convertView;
		}
	}

	public class ViewHolder {

	}
	
}
