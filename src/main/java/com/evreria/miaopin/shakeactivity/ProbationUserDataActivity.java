/*
 * Runs a two-step form for a trial user: step one collects province, city, birth year and industry
 * from pick-lists, and step two shows a grid of tags where up to three can be selected. initView
 * starts the requests, and every reply comes back through onSuccess or onFailure, which picks a
 * branch by its msgId. The chosen ids are kept in fields that use -1000 for "not chosen".
 * EDIT_STEP records the visible step. checkAndSetFinishButton reads it on every text change to
 * enable or gray out the next button. Finishing sends the step-one values together with the
 * selected tag ids in one request and closes the screen on success.
 */
package com.evreria.miaopin.shakeactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.AuthProbationUserInfoRequest;
import com.evreria.miaopin.buisnessrequest.GetCityListRequest;
import com.evreria.miaopin.buisnessrequest.GetIndustrysListRequest;
import com.evreria.miaopin.buisnessrequest.GetTryingUserInfoRequest;
import com.evreria.miaopin.buisnessrequest.GetTryingUserInfoRequest.ProUserInfo;
import com.evreria.miaopin.buisnessrequest.UserCharactersRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.Regions;
import com.evreria.miaopin.model.Regions.AreaNode;
import com.evreria.miaopin.model.UserCharacters;
import com.evreria.miaopin.model.UserCharacters.DictionaryItem;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AnimationUtils;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 试客数据填写
 */
public class ProbationUserDataActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener{
	
	private static final IJYBLog logger = JYBLogFactory.getLogger("ProbationUserDataActivity");
	
	/**
	 * Holds which step is on screen and is compared with equals against STEP_ONE or STEP_TWO; it
	 * starts on step one, and basicInfoSuccess and cancelBtnEvent switch it.
	 */
	private String EDIT_STEP = "stepOne";
	
	private String STEP_ONE = "stepOne" ;
	private String STEP_TWO = "stepTwo" ;
	
	private TextView titleTextView;
	private Button cancelBtn;
	private ListAdapter_DaRen mAdapter_Daren;
	private GridView darenGridView;
	private ArrayList<DictionaryItem> daRenList;
	int spac = 0; 
	
	private Button nextBtn;
	//tryoutuser_data_nextbtn
	
	private View editView_basic;//basicinfo view
	private View editView_daren;//daren view
	private TextView addressProvinceEditTex;//地址 省
	private TextView addressCityEditTex;//地址 市
	
	private TextView careerEditText;//职业
	private TextView birthdayEditText;//birthday
	
	
	/**
	 * Sent as "userId" when the tags are requested; nothing in this class reassigns it.
	 */
	private int userId = 1;
	private int regioned = 1;//地区
	private int characterType_daren  = 1;//达人
	
	/**
	 * Each request carries one of these ids and gets it back in onSuccess or onFailure, where it
	 * selects the branch; the values 0, 1, 2, 4, 5 and 6 are all distinct.
	 */
	public static final int AUTH_PROBATION_USERINFO = 1;//更新用户认证资料
	public static final int GET_USER_CHARCATERS_DR = 2;//达人
	public static final int UPDATE_USER_CHARCATERS = 4;//修改达人
	public static final int GET_USER_VERIFY_INFO = 5;//获取试客认证信息
	public static final int GET_USER_INDUSTRYS = 6;//获取职业
	public static final int GET_CITY_LIST = 0;//获取地区

	/**
	 * Birth year as a number; 0 means unset, and a displayed "0年" counts as empty in
	 * checkAndSetFinishButton.
	 */
	private int birthday = 0;//出生年份
	/**
	 * -1000 marks "not chosen"; the checks in chooseCity and checkAndSetFinishButton also treat 0
	 * as not chosen.
	 */
	private long mSelectProvinceId = -1000;//选中省份
	private long mSelectCitrId = -1000;//选中城市
	private long mSelectIndustryId = -1000;//选中行业
	
	/**
	 * Filled in chooseIndustry by parsing the string stored under Constants.INDUSTRYS; onSuccess
	 * has no branch that sets it.
	 */
	private GetIndustrysListRequest.Industrys mIndustrys;
	/**
	 * Province node whose child nodes feed the city dialog; chooseProvince and setProUserInfo set
	 * it.
	 */
	private Regions.AreaNode mProCitys;
	/**
	 * Parsed from the stored string on first use, or taken from the GET_CITY_LIST reply.
	 */
	private Regions mRegions;
	/** the prefill that waits for the region list */
	private ProUserInfo mPendingUserInfo;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tryoutuser_data);
		// initView also shows the progress bar and sends the user-info, industry and tag requests.
		initView();
		
	}

	/**
	 * 获取试客信息
	 */
	private void loadProbationUserInfo(){
		// Sends no parameters; the reply arrives as GET_USER_VERIFY_INFO and is passed to
		// setProUserInfo.
		RequestParams params = new RequestParams()  ;
		GetTryingUserInfoRequest request = new GetTryingUserInfoRequest(this, params , this, GET_USER_VERIFY_INFO);
		HttpManager.getInstance().post(request);
	}


	/**
	 * 更新试客信息
	 */
	private void uploadProbationUserInfo(){
		// Every value is sent as a string, so an unchosen id goes out as "-1000"; the reply
		// arrives as AUTH_PROBATION_USERINFO and switches to step two.
		RequestParams params = new RequestParams()  ;
		params.put("provinceId", ""+mSelectProvinceId);
		params.put("cityId", ""+mSelectCitrId);
		params.put("birthday", ""+birthday);
		params.put("industryId", ""+mSelectIndustryId);
		AuthProbationUserInfoRequest request = new AuthProbationUserInfoRequest(this, params , this, AUTH_PROBATION_USERINFO);
		HttpManager.getInstance().post(request);
	}
	
	
	/**
	 * 获取用户达人
	 */
	private void getCaractersReq(int type){
		// The reply arrives as GET_USER_CHARCATERS_DR and builds the tag grid.
		RequestParams params = new RequestParams()  ;
		params.put("userId", ""+userId);
		params.put("userCharacterType", ""+type);
		
		UserCharactersRequest request = new UserCharactersRequest(this, params , this, GET_USER_CHARCATERS_DR);
		HttpManager.getInstance().post(request);
	}
	
	
	/**
	 * 更新用户达人信息，同时提交地区、出生年份和职业
	 */
	private void updateCaractersReq(String type ,String itemIds){
		// itemIds is the JSON array text built in nextBtnEvent, for example ["12","30"]; the
		// step-one values travel in the same request, and the UPDATE_USER_CHARCATERS reply closes
		// the screen.
		RequestParams params = new RequestParams()  ;
		params.put("userCharacterType", type);
		params.put("dictionaryItemIds", itemIds);
		params.put("provinceId", ""+mSelectProvinceId);
		params.put("cityId", ""+mSelectCitrId);
		params.put("birthday", ""+birthday);
		params.put("industryId", ""+mSelectIndustryId);
		AuthProbationUserInfoRequest request = new AuthProbationUserInfoRequest(this, params , this, UPDATE_USER_CHARCATERS);
		HttpManager.getInstance().post(request);
	}


	/**
	 * 获取行业
	 */
	private void getIndustrysListReq(){
		// The reply comes back as GET_USER_INDUSTRYS, which has no branch in onSuccess and ends in
		// default.
		RequestParams params = new RequestParams()  ;
		GetIndustrysListRequest request = new GetIndustrysListRequest(this, params , this, GET_USER_INDUSTRYS);
		HttpManager.getInstance().post(request);
	}
	@Override
	public void onSuccess(int msgId , Object result) {
		// The progress bar shown by initView covers three parallel requests, so the first reply of
		// any kind hides it.
		hideProgressBar();
		switch (msgId) {
		case GET_USER_CHARCATERS_DR:
			logger.v("获取成功========");
			// setDarenData does not read this object; it takes the list from the static
			// UserCharacters.allItems.
			UserCharacters characters = (UserCharacters) result;
			setDarenData(characters);
			break;
		case UPDATE_USER_CHARCATERS:
			updateChartersSuccess();
			break;
		case AUTH_PROBATION_USERINFO:
			basicInfoSuccess();
			break;
		case GET_USER_VERIFY_INFO:
		{
			GetTryingUserInfoRequest.ProUserInfo userInfo = (ProUserInfo) result;
			setProUserInfo(userInfo);
		}
			break;
		case GET_CITY_LIST:
			mRegions = (Regions) result;
			if (mRegions != null && mPendingUserInfo != null) {
				// The pending value is cleared before the prefill runs, so a later city-list reply
				// does not repeat it; because mRegions is now set, setProUserInfo does not park it
				// again.
				ProUserInfo pending = mPendingUserInfo;
				mPendingUserInfo = null;
				setProUserInfo(pending);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * 设置用户信息
 	 */
	private void setProUserInfo(ProUserInfo userInfo) {
		// A null reply leaves the form unchanged.
		if(userInfo!=null){
			mSelectProvinceId = userInfo.address.provinceId;
			mSelectCitrId = userInfo.address.cityId;
			
			int bir = userInfo.birthday;
			// The text takes the form "1990年"; a year of 0 shows "0年", which keeps the button
			// disabled.
			birthdayEditText.setText(bir+"年");
			birthday = bir;
			logger.v("birthday--->"+birthday);

			mSelectIndustryId = userInfo.userCareer.industryId;
			String zyName = userInfo.userCareer.industryName;
			careerEditText.setText(zyName);
			logger.v("zyName===="+zyName);
			
			// When regions are not cached, a city-list request (GET_CITY_LIST) is issued and the
			// method returns; its answer in onSuccess runs this prefill again.
			if(mRegions==null){
				// Without a stored region list, the info is parked and the list is requested; the
				// prefill stops here and continues when GET_CITY_LIST answers.
				String s = FileUtils.getString(Constants.REGIONS, null);
				if (TextUtils.isEmpty(s)) {
					mPendingUserInfo = userInfo;
					loadCityList();
					return;
				}
				mRegions = GetCityListRequest.parseRegions(s);
			}
			int i =0  ;
			// If no province id matches, mProCitys keeps its previous value, and if that is null
			// chooseCity asks for a province first.
			for (i = 0  ; i < mRegions.regions.size(); i++) {
				AreaNode areaNode = mRegions.regions.get(i);
				if (mSelectProvinceId == areaNode.id) {
					mProCitys = areaNode;
					break ;
				}
			}
			// Collects the cities of every province, not only the selected one, so the saved city
			// id is matched across the whole list.
			ArrayList<AreaNode> tempNodes = new ArrayList<Regions.AreaNode>();
			
			for (i = 0; i < mRegions.regions.size(); i++) {
				Regions.AreaNode aNode = mRegions.regions.get(i);
				if(aNode.id==mSelectProvinceId){
					String shengfen = aNode.alias;
					addressProvinceEditTex.setText(shengfen);
					logger.v("shengfen===="+shengfen);
				}
				
				long nodeid = aNode.id;
				// For these four listed ids the selectable entries sit two levels down, under the
				// children of the province node; for all other provinces the direct children are
				// used.
				if (nodeid ==110000||//	北京市
						nodeid == 120000||//天津市
							nodeid == 310000||//上海市
							nodeid == 500000	//重庆市
						) {
					for (int ii=0; ii<aNode.nodes.size();ii++) {
						
						for (int jj = 0; jj < aNode.nodes.get(ii).nodes.size(); jj++) {
							tempNodes.add(aNode.nodes.get(ii).nodes.get(jj));
						}
					}
				}else{
					for (int ii=0; ii<aNode.nodes.size();ii++) {
						tempNodes.add(aNode.nodes.get(ii));
					}
				}
				
			}
			// The city text is set only when a node id equals the saved city id; otherwise it
			// stays as it was.
			for (int y = 0; y < tempNodes.size(); y++) {
				if (tempNodes.get(y).id == mSelectCitrId) {
					String city = tempNodes.get(y).alias;
					addressCityEditTex.setText(city) ;
					logger.v("city===="+city);
				}
				
			}
			// The text watchers already run the check on each setText; this call covers the case
			// where no text changed.
			checkAndSetFinishButton();
		}
	}


	/**
	 * 切换到达人选择页
 	 */
	private void basicInfoSuccess() {
		// Called both by nextBtnEvent in step one and by the AUTH_PROBATION_USERINFO reply.
		cancelBtn.setText("上一步");
		editView_daren.setVisibility(View.VISIBLE);
		editView_daren.setAnimation(AnimationUtils.showViewAnimation_left());
		editView_basic.setVisibility(View.GONE);
		editView_basic.setAnimation(AnimationUtils.hideViewAnimation_right());
		// EDIT_STEP must change before nextBtn.setText, because that text change fires the watcher
		// on nextBtn, and the check then uses the step-two rule of at least one selected tag.
		EDIT_STEP = STEP_TWO;
		titleTextView.setText("试客信息");
		nextBtn.setText("完成");
		
	}


	/**
	 * 更新试客信息成功
	 */
	private void updateChartersSuccess() {
		// Returns RESULT_OK to the caller and closes with the slide-right transition.
		hideProgressBar();
		Toast.makeText(this, "信息提交成功", Toast.LENGTH_LONG).show();
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}


	/**
	 * 创建达人数据
	 */
	private void setDarenData(UserCharacters characters) {
		// If the static list is null or empty, no adapter is set and mAdapter_Daren stays null, so
		// step two keeps the button disabled.
		daRenList = UserCharacters.allItems;
		if (daRenList!=null&&daRenList.size()>0) {
			logger.v("======="+daRenList.size());
			mAdapter_Daren = new ListAdapter_DaRen(daRenList, this);
			darenGridView.setAdapter(mAdapter_Daren);
			darenGridView.setOnItemClickListener(mAdapter_Daren);
		}
		
	}


	private void initView(){
		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText("试客信息");
		cancelBtn = (Button) findViewById(R.id.tryoutuser_data_cancelbtn);
		nextBtn = (Button) findViewById(R.id.tryoutuser_data_nextbtn);
		// The button stays disabled and gray until checkAndSetFinishButton finds the step
		// complete.
		nextBtn.setEnabled(false);
		nextBtn.setTextColor(getResources().getColor(R.color.gray));
		cancelBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		
		editView_basic = findViewById(R.id.tryout_userinfo_fillin_layout1);
		editView_daren = findViewById(R.id.tryout_userinfo_fillin_layout2);
		
		addressProvinceEditTex = (TextView) findViewById(R.id.tryoutuser_address_province);
		addressProvinceEditTex.setOnClickListener(this);
		addressCityEditTex = (TextView) findViewById(R.id.tryoutuser_address_city);
		addressCityEditTex.setOnClickListener(this);
		
		careerEditText = (TextView) findViewById(R.id.tryoutuser_occupation_et);
		careerEditText.setOnClickListener(this);
		birthdayEditText = (TextView) findViewById(R.id.tryoutuser_age_et);
		birthdayEditText.setOnClickListener(this);
		
		darenGridView = (GridView) findViewById(R.id.tryout_userinfo_daren_gridview);
		daRenList = new ArrayList<UserCharacters.DictionaryItem>();
		findViewById(R.id.tryoutuser_address_city).setOnClickListener(this);
		findViewById(R.id.tryoutuser_address_province).setOnClickListener(this);
		
		// Any text change in these four fields or in the button label runs checkAndSetFinishButton
		// through mTextWather.
		addressProvinceEditTex.addTextChangedListener(new mTextWather(addressProvinceEditTex));
		addressCityEditTex.addTextChangedListener(new mTextWather(addressCityEditTex));
		careerEditText.addTextChangedListener(new mTextWather(careerEditText));
		birthdayEditText.addTextChangedListener(new mTextWather(birthdayEditText));
		nextBtn.addTextChangedListener(new mTextWather(nextBtn));
		
		showProgressBar();
		loadProbationUserInfo();
		getIndustrysListReq();//获取职业
		getCaractersReq(characterType_daren);//获取达人信息
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tryoutuser_data_cancelbtn://取消
			cancelBtnEvent();
			break;
        case R.id.tryoutuser_data_nextbtn://下一步
        	nextBtnEvent();
			break;
        	
        case R.id.tryoutuser_occupation_et://职业
        	chooseIndustry();
			break;
			
        case R.id.tryoutuser_age_et://出生年份
        	chooseBirthYear();
        	
			break;
        	
        case R.id.tryoutuser_address_province://地址
        	chooseProvince();
			break;
        	
        case R.id.tryoutuser_address_city://市区
        	chooseCity();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择出生年份
	 */
	private void chooseBirthYear() {
		// Offers the 41 years from 1970 to 2010.
		final CharSequence[] charSequences = {"1970" , "1971","1972","1973","1974","1975","1976","1977","1978",
				"1979","1980","1981","1982","1983",
				"1984","1985","1986","1987","1988",
				"1989","1990","1991","1992","1993","1994","1995","1996","1997",
				"1998","1999","2000","2001","2002",
				"2003","2004","2005","2006","2007",
				"2008","2009","2010"
				};
		new AlertDialog.Builder(this).setTitle("出生年份")
			.setIcon(R.drawable.app_logo)
			.setItems(charSequences, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					birthdayEditText.setText(charSequences[which]+"年");
					String birthdayStr = (String) charSequences[which] ;
					try {
						// parse throws ParseException for text that is not a year, and the catch
						// then leaves birthday unchanged; for "1985" the field becomes 1985 and
						// the text "1985年".
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
						formatter.parse(birthdayStr);
						birthday = Integer.valueOf(birthdayStr) ;
						checkAndSetFinishButton();
						logger.v("birthday===" + birthday);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}).show();
		
	}
	
	
	private void loadCityList() {
	
		// Sends a request only when nothing is stored under Constants.REGIONS; callers parse the
		// stored string themselves when it exists.
		String regions = FileUtils.getString(Constants.REGIONS, null);
		if (TextUtils.isEmpty(regions)) {
			RequestParams params = new RequestParams();
			GetCityListRequest request = new GetCityListRequest(this, params, this, GET_CITY_LIST);
			HttpManager.getInstance().post(request);
		}
	}
	/**
	 * 职业
	 */
	private void chooseIndustry(){
		// With no stored industries it only sends the request and returns, so no dialog opens on
		// this tap.
		if (mIndustrys == null) {
			String s = FileUtils.getString(Constants.INDUSTRYS, null);
			if (TextUtils.isEmpty(s)) {
				getIndustrysListReq();
				return;
			}
			mIndustrys = GetIndustrysListRequest.parseIndustrys(s);
		}
		
		// Dialog index which maps to the same index in industryList, and the listener uses it to
		// read industryId.
		final CharSequence[] charSequences = new CharSequence[mIndustrys.industryList.size()];
		for (int i = 0; i < mIndustrys.industryList.size(); i++) {
			charSequences[i] = mIndustrys.industryList.get(i).industryName;
		}
		
		new AlertDialog.Builder(this).setTitle("选择职业")
			.setIcon(R.drawable.app_logo)
			.setItems(charSequences, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					careerEditText.setText(charSequences[which]);
					mSelectIndustryId = mIndustrys.industryList.get(which).industryId ;
					checkAndSetFinishButton();
				}
			}).show();
		
	}


	/**
	 * 选择省份
	 */
	private void chooseProvince() {
		// Same pattern as chooseIndustry: with nothing stored, only the region list is requested
		// and no dialog appears.
		if (mRegions == null) {
			String s = FileUtils.getString(Constants.REGIONS, null);
			if (TextUtils.isEmpty(s)) {
				loadCityList();
				return;
			}
			mRegions = GetCityListRequest.parseRegions(s);
		}
		final CharSequence[] charSequences = new CharSequence[mRegions.regions.size()];
		for (int i = 0; i < mRegions.regions.size(); i++) {
			charSequences[i] = mRegions.regions.get(i).alias;
		}
		
		new AlertDialog.Builder(this).setTitle("选择省份")
			.setIcon(R.drawable.app_logo)
			.setItems(charSequences, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					addressProvinceEditTex.setText(charSequences[which]);
					// Another province drops the city chosen in the old one.
					if (mSelectProvinceId != mRegions.regions.get(which).id) {
						mSelectCitrId = -1000;
						addressCityEditTex.setText("");
					}
					mSelectProvinceId = mRegions.regions.get(which).id ;
					// Keeping the node lets chooseCity list this province's cities.
					mProCitys = mRegions.regions.get(which);
					checkAndSetFinishButton();
				}
			}).show();
	}
	/**
	 * 选择市区
	 */
	private void chooseCity(){
		// -1000 is the "not chosen" value from the field defaults. 0 is treated the same way, as
		// in checkAndSetFinishButton, and so is a province whose node the regions have not given yet.
		if (mSelectProvinceId == -1000||mSelectProvinceId==0||mProCitys==null) {
			Toast.makeText(this, "请先选择省份", Toast.LENGTH_LONG).show();
			return ;
		}
		// Final so the dialog listener can map the tapped index back to a node id.
		final ArrayList<AreaNode> tempNodes = new ArrayList<Regions.AreaNode>();
		
		long nodeid = mProCitys.id;
		// Same four ids as in setProUserInfo, where cities are grandchildren of the province node;
		// only this branch checks nodes for null.
		if (nodeid ==110000||//	北京市
				nodeid == 120000||//天津市
					nodeid == 310000||//上海市
					nodeid == 500000	//重庆市
				) {
			if(mProCitys.nodes!=null){
				for (int i=0; i<mProCitys.nodes.size();i++) {
					for (int j=0; j<mProCitys.nodes.get(i).nodes.size();j++) {
						tempNodes.add(mProCitys.nodes.get(i).nodes.get(j));
					}
				}
			}
		}else{
			for (int i=0; i<mProCitys.nodes.size();i++) {
				tempNodes.add(mProCitys.nodes.get(i));
			}
		}
		CharSequence[] charSequences = new CharSequence[tempNodes.size()];
		for (int i = 0; i < tempNodes.size(); i++) {
			charSequences[i] = tempNodes.get(i).alias ;
		}
		final CharSequence[] citys = charSequences ;
		
		new AlertDialog.Builder(this).setTitle("选择城市")
		.setIcon(R.drawable.app_logo)
		.setItems(citys, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				addressCityEditTex.setText(citys[which]);
				
				mSelectCitrId = tempNodes.get(which).id ;
				checkAndSetFinishButton();
			}
		}).show();
	}
	/**
	 * In step one it closes the screen; in step two it returns to step one without sending
	 * anything.
	 */
	private void cancelBtnEvent(){
		if(EDIT_STEP.equals(STEP_ONE)){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(EDIT_STEP.equals(STEP_TWO)){
			
			editView_daren.setAnimation(AnimationUtils.hideViewAnimation_left());
			editView_daren.setVisibility(View.GONE);
			
			editView_basic.setAnimation(AnimationUtils.showViewAnimation_right());
			editView_basic.setVisibility(View.VISIBLE);
			
			EDIT_STEP = STEP_ONE;
			titleTextView.setText("试客信息");
			// This label change fires the nextBtn watcher, which now runs the step-one check.
			nextBtn.setText("下一步");
			cancelBtn.setText("取消");
		}
	}
	
	

	/**
	 * 下一步或者是完成
	 */
	private void nextBtnEvent(){
		// Step one only switches views locally; the values are first sent with the step-two
		// request.
		if (EDIT_STEP.equals(STEP_ONE)) {
			basicInfoSuccess();
		}else if(EDIT_STEP.equals(STEP_TWO)){
			// Collects the ids of the tags marked "1"; the character type is always sent as "1".
			JSONArray jArray = new JSONArray() ;
			for (int i = 0; i < mAdapter_Daren.getAllList().size(); i++) {
				DictionaryItem dItem = mAdapter_Daren.getAllList().get(i);
				if (dItem.isSelected.equals("1")) {
					String itemid = dItem.dictionaryItemId;
					logger.v("itemid========" + itemid);
					jArray.put(itemid) ;
				}
			}
			String selectitem = jArray.toString();
			logger.v("selectitem======="+selectitem);
			showProgressBar();
			updateCaractersReq("1", selectitem);
		}
	}

	
	/**
	 * View holder kept in each grid cell's tag, so getView looks up the two image views only once
	 * per inflated cell.
	 */
	public static class Holder_DaRen{
		public ImageView tagImg ;
		public ImageView selectImg ;
	}
	/**
	 * 达人需要从接口获取。
	 * 
	 */
	public class ListAdapter_DaRen extends BaseListAdapter<DictionaryItem>{
		
		
		public ListAdapter_DaRen(List<DictionaryItem> list, Context c) {
			super(list, c);
		}
		@Override
		public List<DictionaryItem> getAllList() {
			return super.getAllList();
		}

		/**
		 * Counts the selected tags first; tapping an unselected tag while three are selected shows
		 * a toast and changes nothing, and otherwise the tag toggles between "0" and "1".
		 */
		@Override
		public void onListItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			logger.v("tryout user data onListItemClick =====" + pos);
			DictionaryItem item = mAdapter_Daren.getAllList().get(pos);
			
			int selectNum = 0;
			
			for (int i = 0; i < mAdapter_Daren.getAllList().size(); i++) {
				DictionaryItem diItem = mAdapter_Daren.getAllList().get(i);
				if (diItem.isSelected.equals("1")) {
					selectNum += 1;
				}
			}
			
			if(item.isSelected.equals("0")){
				if(selectNum == 3){
					Toast.makeText(ProbationUserDataActivity.this, "最多选择三个个性标签", Toast.LENGTH_LONG).show();
					return ;
				}
				item.isSelected = "1";
			}
			else {
				if(item.isSelected.equals("1")){
					item.isSelected = "0";
				}//end if
				}//end else
			// Redraws the selection marks, then rechecks the button so that deselecting the last
			// tag disables "完成".
			mAdapter_Daren.notifyDataSetChanged();
			
			checkAndSetFinishButton();
		}

		/**
		 * Reuses a recycled cell when one is given; the mark is hidden for "0" and shown for "1".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder_DaRen holder_daRen;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tryoutuser_data_daren_gridview_item, null);
				holder_daRen = new Holder_DaRen();
				holder_daRen.tagImg = (ImageView)convertView.findViewById(R.id.tryoutuser_data_darenitem_iv);
				holder_daRen.selectImg = (ImageView)convertView.findViewById(R.id.tryoutuser_data_darenitem_selectiv);
				convertView.setTag(holder_daRen);
			}else{
		    	holder_daRen = (Holder_DaRen) convertView.getTag() ;
		    }
			
			UserCharacters.DictionaryItem tg = (UserCharacters.DictionaryItem) getItem(position);
			// imageLoader and options are fields inherited by the enclosing activity.
			ProbationUserDataActivity.this.imageLoader.displayImage(tg.dictionaryItemUrl, holder_daRen.tagImg, ProbationUserDataActivity.this.options);
			if (tg.isSelected.equals("0")) {
				holder_daRen.selectImg.setVisibility(View.GONE);
			}
			else if (tg.isSelected.equals("1")) {
				holder_daRen.selectImg.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
	}

	@Override
	public void onFailure(int msgId, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		if (error!=null&&!TextUtils.isEmpty(error.msg)) {
			Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * 第一步资料填写完整，或第二步至少选择一个达人时，按钮可用;
	 */
	private void checkAndSetFinishButton() {
		// Step one needs valid province and city ids and non-empty birth-year and industry texts;
		// the birth year is judged by its displayed text, not by the birthday field.
		if (EDIT_STEP.equals(STEP_ONE)) {
			String addressPro = addressProvinceEditTex.getText().toString() ;
			String addressCity = addressCityEditTex.getText().toString() ;
			String birthday = birthdayEditText.getText().toString() ;
			String career = careerEditText.getText().toString() ;
			
			logger.v(addressPro+"::" + addressCity +"::" + birthday+ "::" +career + "::"+mSelectProvinceId+"::"+mSelectCitrId);
			if (mSelectProvinceId==-1000||mSelectProvinceId==0
					||mSelectCitrId==-1000
					||mSelectCitrId==0
					||TextUtils.isEmpty(birthday)
					||birthday.equals("0年")
					||TextUtils.isEmpty(career)) {
				nextBtn.setEnabled(false);
				nextBtn.setTextColor(getResources().getColor(R.color.gray));
			}else{
				nextBtn.setEnabled(true);
				nextBtn.setTextColor(getResources().getColor(R.color.green_text_color));
			}
			
		}else if(EDIT_STEP.equals(STEP_TWO)) {
			// Runs without a loop when mAdapter_Daren is null, so the count stays 0.
			JSONArray jArray = new JSONArray() ;
			for (int i = 0; mAdapter_Daren != null && i < mAdapter_Daren.getAllList().size(); i++) {
				DictionaryItem dItem = mAdapter_Daren.getAllList().get(i);
				if (dItem.isSelected.equals("1")) {
					String itemid = dItem.dictionaryItemId;
					logger.v("itemid========" + itemid);
					jArray.put(itemid) ;
				}
			}
			// Step two only needs at least one selected tag to enable "完成"; with no tag list there is none.
			if(jArray.length() > 0)
			{
				nextBtn.setEnabled(true);
				nextBtn.setTextColor(getResources().getColor(R.color.green_text_color));
			}else{
				nextBtn.setEnabled(false);
				nextBtn.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	}
	
	/**
	 * Remembers its view so afterTextChanged can tell the four input fields apart from the next
	 * button.
	 */
	public class mTextWather implements TextWatcher{
		private View view;
		
		public mTextWather(View v){
			this.view = v ;
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The input fields and the next button lead to the same check, and changes from any
			// other view are ignored.
			if (view==addressProvinceEditTex
					||view==addressCityEditTex
					||view==careerEditText||view==birthdayEditText) {
				checkAndSetFinishButton();
				return ;
			}
			if(view == nextBtn){
				checkAndSetFinishButton();
			}
		}
		
	}

}
