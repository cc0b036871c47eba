/*
 * Shows the signed-in user's trial applications from the server, split into two shared lists:
 * uncompleted entries are drawn as rows inside a list header, and completed entries go through the
 * list adapter. Data loads on create, again after any child screen returns RESULT_OK, and whenever
 * the local refresh broadcast arrives. Every response goes through onSuccess, which refills both
 * lists and calls setData to rebuild the header. Tapping an uncompleted row routes by its apply
 * status to an application screen, a bottom dialog for identity and address, or a shipped-goods
 * dialog. Tapping a completed row routes by its report status.
 */
package com.evreria.miaopin.shakeactivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.UserAllProbationRequest;
import com.evreria.miaopin.model.UserAllProbation;
import com.evreria.miaopin.model.UserAllProbation.ProbationInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AnimationUtils;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.IOSBottomPopDialog;
import com.evreria.miaopin.view.IOSListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class UserProbationsActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener, IOSListView.IOSListViewListener{
    private IOSListView mListView;
    private LinearLayout mNoProbationLL;
    /**
     * Completed entries, which back the adapter. The adapter keeps this same list instance, so
     * reloads clear and refill it instead of replacing it.
     */
    private List<ProbationInfo> finish = new ArrayList<UserAllProbation.ProbationInfo>();
    /**
     * Uncompleted entries, rebuilt as header rows on each setData call.
     */
    private List<ProbationInfo> unfinish = new ArrayList<UserAllProbation.ProbationInfo>();
    private static final int LOAD_ALL_PORBATIONS = 0;
    private UserProbationsAdapter mAdapter;
    private View headView;
    
    
    private boolean isLoading;
    private int pageNo;
    private int pageSize = 10;
    private boolean isAllowRefresh;
    private boolean isAllowLoadMore;
    private boolean isLoadMore;
    /**
     * Bottom dialog currently shown by probationStatusDialog, or null when none is open.
     */
    private Dialog mPopDialog = null;
    private static final int REQUEST_ADDRESS=1;
    private static final int REQUEST_IDENTITYAUTH=2;
    private RefreshReceiver receiver;
    private String kuaidiName;
    private String kuaidiId;
    private String probationId;
    private String probationTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_probations);
		initView();
		// The receiver is registered here and unregistered in onDestroy, so a refresh broadcast
		// reloads the list even while another screen is on top.
		receiver=new RefreshReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.evreria.miaopin.refresh_user_probations");
		kuaidiName = getIntent().getStringExtra("kuaidiName");
		kuaidiId = getIntent().getStringExtra("kuaidiId");
		probationId = getIntent().getStringExtra("probationId");
		probationTitle = getIntent().getStringExtra("probationTitle");
		AppUtil.getLocalBroadcastManager().registerReceiver(receiver, intentFilter);
		// Either onSuccess or onFailure hides this progress bar again.
		showProgressBar();
		loadData();
	}
	
	/**
	 * Posts the user id stored under "userid" (empty string if none) and tags the request with
	 * LOAD_ALL_PORBATIONS, so the reply reaches onSuccess or onFailure with that tag.
	 */
	private void loadData(){
		RequestParams request = new RequestParams();
		request.put("userId", FileUtils.getString("userid", ""));
		UserAllProbationRequest requester= new UserAllProbationRequest(this, request,
                this, LOAD_ALL_PORBATIONS);
        HttpManager.getInstance().post(requester);
	}

	private void initView() {
		mListView =(IOSListView)findViewById(R.id.lv_user_probations);
		findViewById(R.id.iv_back_user_probations).setOnClickListener(this);
		mNoProbationLL=(LinearLayout)findViewById(R.id.ll_no_probation);
		// Pull refresh and load-more are both switched off, so the list shows only what a full
		// loadData returns.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
    }
	

	@Override
	public void onClick(View v) {
	   Intent intent_address=null;
       switch(v.getId()){
              case R.id.iv_back_user_probations:
                      finish();
                      overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                      break;
              case R.id.uc_dialog_close_iv :
            	  this.dismissPopDialog();
        		break;
	        case R.id.uc_address_status_btn:
	        	// Started for a result so that onActivityResult reloads the list once the address
	        	// is saved. The bottom dialog is closed after the new screen starts.
	        	intent_address = new Intent(UserProbationsActivity.this, UserAddressActivity.class);
	            startActivityForResult(intent_address, REQUEST_ADDRESS);
	    		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    		this.dismissPopDialog();
	    		break;
	        case R.id.uc_auth_status_btn:
	           	Intent intent = new Intent(UserProbationsActivity.this, IdentityAuthActivity.class);
	        	this.startActivityForResult(intent,REQUEST_IDENTITYAUTH);
	    		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    		this.dismissPopDialog();
	    		break;
             default:
                     break;
       }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any request code reloads on RESULT_OK, so both the address and the identity screens
    	// refresh the list.
    	if(resultCode == RESULT_OK){
    		loadData();
    	}
	}
	
	@Override
	public void onSuccess(int msg, Object result) {
		hideProgressBar();
		switch(msg){
		case LOAD_ALL_PORBATIONS:
			// 加载数据
			UserAllProbation uap = (UserAllProbation) result;
			// Example: completion empty and uncompletion null counts as no data, so the
			// empty-state layout is shown and setData is not called.
			if(uap == null || ((uap.completion == null || uap.completion.size()==0 ) && (uap.uncompletion == null || uap.uncompletion.size()==0)) ){
				mNoProbationLL.setVisibility(View.VISIBLE);
			}else{
				mNoProbationLL.setVisibility(View.GONE);
				if(uap != null){
					finish.clear();
					unfinish.clear();
					if(uap.completion != null){
						finish.addAll(uap.completion);
					}
					if(uap.uncompletion != null){
						unfinish.addAll(uap.uncompletion);
					}
					setData();
				}
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Builds a new header on every call and removes the previous one first, so repeated loads
	 * never stack headers.
	 */
	private void setData() {
		if(headView != null){
			mListView.removeHeaderView(headView);
		}
		headView = View.inflate(UserProbationsActivity.this, R.layout.head_user_probations, null);
		
        LinearLayout porbationContainers = (LinearLayout)headView.findViewById(R.id.ll_container_porbations);
        
        TextView tv_finish = (TextView)headView.findViewById(R.id.tv_finish);
        TextView tv_unfinish = (TextView)headView.findViewById(R.id.tv_unfinish);
        // Each section title is hidden when its list is empty, so with no uncompleted entries only
        // the completed heading stays visible.
        if(finish == null || finish.size() == 0){
        	tv_finish.setVisibility(View.GONE);
        }
        
        if(unfinish == null || unfinish.size() == 0){
        	tv_unfinish.setVisibility(View.GONE);
        }
		for (int i = 0; i < unfinish.size(); i++) {
			 final ProbationInfo probationInfo = unfinish.get(i);
			 View view = View.inflate(UserProbationsActivity.this, R.layout.item_user_probations, null);
			 ImageView imageView = (ImageView)view.findViewById(R.id.iv_probation_item);
			 TextView textView =(TextView)view.findViewById(R.id.tv_user_probation_des);
			 TextView probationStatus =(TextView)view.findViewById(R.id.tv_probaion_stauts);
			 View line = view.findViewById(R.id.view_line);
			 probationStatus.setText(probationInfo.applyStatusText);
			 imageLoader.displayImage(probationInfo.coverPicture, imageView,options);
			 textView.setText(probationInfo.applyStatusMsg);
			 // With three uncompleted entries, only the row at i == 2 hides its divider. INVISIBLE
			 // keeps the space the line takes.
			 if(i==unfinish.size()-1){  
				 line.setVisibility(View.INVISIBLE);
		      }
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Values are read from the entry captured for this row when it is tapped, so
					// each row acts on its own application.
					int auth = probationInfo.identityStatus;
					String address = probationInfo.addressDelivery;
					int applyStatus = probationInfo.applyStatus;
					String mProbationId = probationInfo.probationId;
					String mProbationTitle = probationInfo.probationTitle;
					String mStatusTitle = probationInfo.applyStatusText;
					String mStatusMsg = probationInfo.applyStatusMsg;
					// These stay empty below status 4. When the shipped dialog sees them empty, it
					// shows the "no tracking number" toast instead of opening the tracking page.
					String mKuaidiName = "";
					String mKuaidiId = "";
					// 已发货及之后的状态才有快递信息
					if (applyStatus >= 4) {
						mKuaidiName = probationInfo.expressName;
						mKuaidiId = probationInfo.expressOrderId;
					}
					userProbationInfo(auth, address, applyStatus,
							mProbationId, mProbationTitle, mStatusTitle,
							mStatusMsg, mKuaidiName, mKuaidiId);
				}
			});
			porbationContainers.addView(view);
		}
		// The header is added back before the adapter is set on the first load.
		mListView.addHeaderView(headView);
		if(finish != null || finish.size() != 0){
			// The adapter, its click listener and the list listener are set up only on the first
			// load. Later loads just notify the adapter, because it already holds the refilled
			// finish list.
			if(mAdapter == null){
				mAdapter = new UserProbationsAdapter(finish, this);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(mAdapter);
				mListView.setIOSListViewListener(this);
				}else{
					mAdapter.notifyDataSetChanged();
				}
		}
	}

	@Override
	public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		if (error == null || TextUtils.isEmpty(error.msg)) {
			return;
		}
		Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
	}
	
	public class UserProbationsAdapter extends BaseListAdapter<UserAllProbation.ProbationInfo> {

		public UserProbationsAdapter(List<ProbationInfo> list, Context c) {
			super(list, c);
		}
		@Override
		public void onListItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Positions count the header rows too, so the header count is subtracted. Example:
			// with one header, pos 3 maps to item 2, and a tap on the header itself (pos 0) does
			// nothing.
			int count = mListView.getHeaderViewsCount();
			logger.v("click:" + pos + "HeaderViewsCount:" + count);
			if (pos >= count) {
				ProbationInfo pm = (ProbationInfo)getItem(pos - count );
				// Only status 2 opens the report detail, passing the report id. Statuses 0, 1 and
				// 3 show a toast, and any other value does nothing.
				switch (pm.reportStatus) {
				case 0:
					//none
					Toast.makeText(getApplicationContext(), "无", Toast.LENGTH_LONG).show();
					break;
				case 1:
					//审核中
					Toast.makeText(getApplicationContext(), "等待审核中", Toast.LENGTH_LONG).show();
					break;
				case 2:
					// 审核通过
					Intent intent = new Intent(AppUtil.getAppContext(), ProbationReportDetailActivity.class);
					intent.putExtra("reportId", pm.reportId);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case 3:
					//未通过
					Toast.makeText(getApplicationContext(), "未通过", Toast.LENGTH_LONG).show();
					break;
				}
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			logger.v("getView:" + position);
			UserAllProbation.ProbationInfo vaule = (UserAllProbation.ProbationInfo) getItem(position);
			ViewHolder viewHolder;
			 // Row views are inflated and looked up only when there is no recycled view. Their
			 // references are cached in the tag for reuse.
			 if (convertView == null){
                 viewHolder = new ViewHolder(); 
                 convertView = View.inflate(UserProbationsActivity.this, R.layout.item_user_probation_over, null);  
                 viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_probation_over_item);  
                 viewHolder.textView = (TextView)convertView.findViewById(R.id.tv_user_probation_over_des);
                 viewHolder.line = convertView.findViewById(R.id.view_line);  
                 convertView.setTag(viewHolder);  
             }else {  
                 viewHolder = (ViewHolder) convertView.getTag();  
             }
			 // Only the last position hides its divider line; a recycled row shows it again.
			 if(position == this.getCount()-1){
				 viewHolder.line.setVisibility(View.GONE);  
			 }else{
				 viewHolder.line.setVisibility(View.VISIBLE);
			 }
			imageLoader.displayImage(vaule.coverPicture, viewHolder.imageView, options);
			viewHolder.textView.setText(vaule.probationName);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
		View line;
	}

	/**
	 * Pull refresh and load-more are disabled in initView, so these listener callbacks have
	 * nothing to do.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
	
	}
	
	
	private void probationStatusDialog(int mAuthStatus, String mAddressTxt){
		// The dialog view's buttons call back into onClick through this activity. The reference is
		// kept so that dismissPopDialog can close it.
		View dialogView = AnimationUtils.userCenterDialog(this, this, mAuthStatus, mAddressTxt);
		mPopDialog = IOSBottomPopDialog.showAlertDialog(this, dialogView);
	}
	private void dismissPopDialog() {
		// Clearing the reference makes a second call a no-op.
		if(mPopDialog != null){
			mPopDialog.dismiss();
			mPopDialog = null;
		}
	}
	
	private void userProbationInfo(int mAuthStatus, String mAddressTxt,
			int applyStatus, String mProbationId, String mProbationTitle,String statusTitle,String statusMsg,
			String mKuaidiName, String mKuaidiId) {
		// Statuses 0 and 2 open the application screen for this trial, 1 shows the identity and
		// address dialog, and 4 shows the shipped-goods dialog. Any other status does nothing.
		switch (applyStatus) {
		case 0:
		case 2:
			Intent intent = new Intent(this, ApplyTryingActivity.class);
			intent.putExtra("probationId", mProbationId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 1:
			probationStatusDialog(mAuthStatus, mAddressTxt);
			break;						
		case 4:
			editReportTempDialog(statusTitle,statusMsg,mProbationId, mProbationTitle, mKuaidiName, mKuaidiId);
			break;
		default :break;			
		}
	}
	
	/**
	 * @Des 编写试用报告框
	 */
	private void editReportTempDialog(String title, String msg, final String mProId, final String mProTitle,final String kuaidiName, final String kuaidiId) {
		NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(this);
		final String 
		positiveBut="查看快递", 
		negativeBut="开始试用";
		builder.setDialogTitle("商品已发货啦");
		builder.setDialogMessage("你可以查看快递信息，若长时间未收到货，请联系我们。若已收到货物，请点击下方开始试用吧");
		builder.setBottomTextColor(getResources().getColor(R.color.nine_three_color));
	 	builder.setCloseDialogIV(true);
		// The dialog is created before the button handlers are attached, because each handler
		// captures it to dismiss it after acting.
		final NewAppAlertDialog dialog = builder.create(true);
		builder.setPositiveBut(positiveBut, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tracking page opens only when both the courier name and the tracking number
				// are non-empty. Otherwise a toast is shown. The dialog closes in both cases.
				if(!TextUtils.isEmpty(kuaidiName) && !TextUtils.isEmpty(kuaidiId)){
					String kuaidiUrl = "http://m.kuaidi100.com/index_all.html?type="+kuaidiName+"&postid="+kuaidiId;
					Intent intent = new Intent(UserProbationsActivity.this, WebViewActivity.class);
					intent.putExtra("url", kuaidiUrl);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Toast.makeText(UserProbationsActivity.this, "暂无快递单号,请稍后查询", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeBut(negativeBut, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting the trial opens the text report screen with this trial's id and title.
				Intent intent = new Intent(AppUtil.getAppContext(), ReportsTempActivity_TextDesc.class);
				intent.putExtra("probationId", mProId);
				intent.putExtra("probationTitle", mProTitle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds a dialog with the given title and message, empty button labels and click handlers
	 * that do nothing.
	 */
	private void applyStatusDialog(String title, String msg) {
		NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(this);
		String positiveBut = "", negativeBut ="";
		builder.setDialogTitle(title);
		builder.setDialogMessage(msg);

		builder.setPositiveBut(positiveBut, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		builder.setNegativeBut(negativeBut, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		final NewAppAlertDialog dialog = builder.create(true);
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checking for null and clearing the field means the receiver is unregistered once.
		if(receiver!=null){
			AppUtil.getLocalBroadcastManager().unregisterReceiver(receiver);
			receiver=null;
		}
	}
	
	private class RefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// The broadcast is matched against the same action string the filter in onCreate uses.
			if("com.evreria.miaopin.refresh_user_probations".equals(action)){
				logger.v("刷新用户试用列表数据");
				loadData();
			}
		}
	}

}
