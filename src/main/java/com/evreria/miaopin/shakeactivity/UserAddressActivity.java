/*
 * Loads the user's saved delivery address from the server, lets the user edit name, phone and
 * street and pick province, city and district from chained list dialogs, then submits the result.
 * onCreate wires the views and posts the address request, and onSuccess with MSG_GET_ADDRESS fills
 * the form through setUserAddress, which also matches the saved ids to region nodes. The three id
 * fields plus mProCitys and mProDistricts are shared state: the city dialog needs a province node,
 * and the district dialog needs a city node. checkAndSetFinishButton reruns after every text
 * change and every pick, and a successful submit returns the joined address to the caller as extra
 * "address".
 */
package com.evreria.miaopin.shakeactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.GetCityListRequest;
import com.evreria.miaopin.buisnessrequest.GetHisAddressRequest;
import com.evreria.miaopin.buisnessrequest.GetHisAddressRequest.UserAddress;
import com.evreria.miaopin.buisnessrequest.SubmitUserAddressRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.Regions;
import com.evreria.miaopin.model.Regions.AreaNode;
import com.evreria.miaopin.request.AbsBusinessRequest.BaseResult;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *  修改收货地址的页面
 */
public class UserAddressActivity extends TranslateAnimationActivity
        implements OnClickListener, IRequestResultListener
{
    /**
     * Request tag for fetching the saved address. onSuccess switches on it, so it must differ from
     * SUBMIT_USER_ADDRESS (2) and from the 0 that loadCityList uses.
     */
    public static final int MSG_GET_ADDRESS = 1000;

    private static final int SUBMIT_USER_ADDRESS = 2;// 提交修改地址的标签
    private static final IJYBLog logger = JYBLogFactory.getLogger("UserAddressActivity");

    private TextView titleTextView, finishBtn; // 完成按钮
    private EditText mConsigneeNameET, mPhoneET, mStreetET;// 收货人姓名，联系电话，街道详细地址
    private TextView mShowProvinceTV, mShowCityTV, mShowDistrictTV;// 显示省、市、区县

    /**
     * 全国的省份
     */
    private Regions mRegions;
    /**
     * 当前选中的省份
     */
    private AreaNode mProCitys;
    /**
     * 当前选中的城市
     */
    private AreaNode mProDistricts;
    /**
     * 选中的省份的id
     */
    private long mSelectProvinceId = -1000;
    /**
     * 选中的城市的id
     */
    private long mSelectCitrId = -1000;

    /**
     * 选中的区县的id
     */
    private long mSelectDistrictId = -1000;
    
    private StringBuffer sb;// 根据EditText和TextView中的文本由此类生成最后的文本。
    /**
     * 收件人名字
     */
    private String userRealName;
    /**
     * 联系电话
     */
    private String mobilePhone;
    /**
     * 详细地址
     */
    private String addressDetail;

    /**
     * The finish button starts disabled and gray. The text watchers are attached before the
     * address request is posted, so filling the form later re-checks the button. The progress bar
     * shown after posting is hidden by whichever callback fires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);
        
        findViewById(R.id.back).setOnClickListener(mPushRightBackListener);
        titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText("收货地址");
        
        // 初始时改变 完成按钮 的状态
        finishBtn = (TextView) findViewById(R.id.address_finishbtn);
        finishBtn.setOnClickListener(this);
        finishBtn.setEnabled(false);
        finishBtn.setTextColor(getResources().getColor(R.color.gray));
        
        mConsigneeNameET = (EditText) findViewById(R.id.address_layout_consigneename_et);//收货人姓名
        mPhoneET = (EditText) findViewById(R.id.address_layout_phone_et);//收货人的手机号
        // 给他们添加自己以及监听器
        mConsigneeNameET.addTextChangedListener(new mTextWatcher(mConsigneeNameET));
        mPhoneET.addTextChangedListener(new mTextWatcher(mPhoneET));
        
        // 一下是必须填写的之区域
        findViewById(R.id.address_province_rl).setOnClickListener(this);
        findViewById(R.id.address_city_rl).setOnClickListener(this);
        findViewById(R.id.address_district_rl).setOnClickListener(this);

        mShowProvinceTV = (TextView) findViewById(R.id.address_province_showtv);
        mShowCityTV = (TextView) findViewById(R.id.address_city_showtv);
        mShowDistrictTV = (TextView) findViewById(R.id.address_district_showtv);

        mStreetET = (EditText) findViewById(R.id.address_layout_street_et);
        mStreetET.addTextChangedListener(new mTextWatcher(mStreetET));

        loadUserAddress();
        showProgressBar();
    } // end method onCreate
    
    private void loadUserAddress()
    {
        // The request carries no parameters. The reply comes back through onSuccess or onFailure
        // with MSG_GET_ADDRESS, because this activity is passed as the listener.
        RequestParams params = new RequestParams();
        GetHisAddressRequest request = new GetHisAddressRequest(
                this, params, this, MSG_GET_ADDRESS);
        HttpManager.getInstance().post(request);
    }
    
    /**
     * 如果Constants.REGIONS中没有存储的话，就去服务器上取
     */
    private void loadCityList()
    {
        // When Constants.REGIONS already holds text, nothing is posted. The request goes out with
        // msgId 0, which matches no case in onSuccess.
        String cityListJson = FileUtils.getString(Constants.REGIONS, null);
        if (TextUtils.isEmpty(cityListJson))
        {
            RequestParams params = new RequestParams();
            GetCityListRequest request = new GetCityListRequest(
                    this, params, this, 0);
            HttpManager.getInstance().post(request);
        }
    }

    /**
     * 提交 地址信息 到服务器中
     */
    private void submitUserAddress()
    {
        // Only reached from finishBtnEvent after every id is positive, so the -1000 placeholder is
        // never sent. userRealName and addressDetail were URL-encoded there, while the phone goes
        // as typed, trimmed.
        RequestParams params = new RequestParams();
        SubmitUserAddressRequest request = new SubmitUserAddressRequest(
                this, params, this, SUBMIT_USER_ADDRESS);
        
        params.put("deliveryName", userRealName);
        params.put("mobilePhone", mobilePhone);
        params.put("provinceId", "" + mSelectProvinceId);
        params.put("cityId", "" + mSelectCitrId);
        params.put("areaId", "" + mSelectDistrictId);
        params.put("addressDetail", addressDetail);// 变成utf-8编码
        HttpManager.getInstance().post(request);
    }

    @Override
    // 返回结果的成功回调函数
    public void onSuccess(int msgId, Object object)
    {
        // Any msgId other than the two tags, including 0 from the region request, falls through to
        // default and does nothing.
        switch (msgId)
        {
        // 获取收货地址
        case MSG_GET_ADDRESS:
            UserAddress uAddress = (UserAddress) object;
            setUserAddress(uAddress);
            hideProgressBar();
            break;
            
        // 提交地址
        case SUBMIT_USER_ADDRESS:
            hideProgressBar();
            Toast.makeText(this, "修改地址成功", Toast.LENGTH_LONG).show();
            
            // The displayed texts are joined with no separators. For example, province "P", city
            // "C", district "D" and street "S 1" give "PCDS 1". The street here is the raw trimmed
            // text, not the encoded addressDetail.
            String province = mShowProvinceTV.getText().toString().trim();
            String city = mShowCityTV.getText().toString().trim();
            String district = mShowDistrictTV.getText().toString().trim();
            String street = mStreetET.getText().toString().trim();
            sb = new StringBuffer();
            sb.append(province).append(city).append(district).append(street);
            
            Intent intent = new Intent();
            intent.putExtra("address", sb.toString());
            // The caller receives RESULT_OK with the joined address. The activity then finishes
            // with the push-right animation.
            this.setResult(Activity.RESULT_OK, intent);
            // 刷新用户信息
            AppUtil.sendRefreshUserCenterIntent();

            this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;

        default:
            break;
        }
    } // end method onSuccess
    
    private void setUserAddress(UserAddress uAddress)
    {
        // A null reply leaves the "please choose" placeholders, the -1000 ids and the disabled
        // button unchanged.
        if (uAddress == null)
        {
            return;
        }
        // Each setText on these EditTexts fires mTextWatcher, which reruns the button check while
        // the ids still hold their earlier values. The final check happens only after the ids are
        // assigned below.
        mConsigneeNameET.setText(uAddress.deliveryName);
        mPhoneET.setText(uAddress.mobilePhone);
        if (!TextUtils.isEmpty(uAddress.provinceName))
        {
            mShowProvinceTV.setText(uAddress.provinceName);
            mShowProvinceTV.setTextColor(getResources().
                    getColor(R.color.contents_text));
        }
        else
        {
            // The placeholder keeps the layout's default text color. Only real names switch to
            // contents_text.
            mShowProvinceTV.setText("请选择");
        }
        
        if (!TextUtils.isEmpty(uAddress.cityName))
        {
            mShowCityTV.setText(uAddress.cityName);
            mShowCityTV.setTextColor(getResources().
                    getColor(R.color.contents_text));
        }
        else
        {
            mShowCityTV.setText("请选择");
        }
        
        if (!TextUtils.isEmpty(uAddress.areaName))
        {
            mShowDistrictTV.setText(uAddress.areaName);
            mShowDistrictTV.setTextColor(getResources().
                    getColor(R.color.contents_text));
        }
        else
        {
            mShowDistrictTV.setText("请选择");
        }
        
        mStreetET.setText(uAddress.addressDetail);

        // These replace the -1000 "nothing chosen" value with the server's ids; -1000 or an id of 0
        // (an empty saved address) blocks the finish button and submission.
        mSelectCitrId = uAddress.cityId;
        mSelectProvinceId = uAddress.provinceId;
        mSelectDistrictId = uAddress.areaId;
        
        // If the region list is not cached, the method returns before any nodes are resolved.
        // mProCitys and mProDistricts then stay null, so the city and district dialogs refuse to
        // open until a province is picked again.
        if (mRegions == null)
        {
            String cityListJson = FileUtils.getString(Constants.REGIONS, null);
            if (TextUtils.isEmpty(cityListJson))
            {
                // 获取省份信息
                loadCityList();
                return;
            }
            else
            {
                mRegions = GetCityListRequest.parseRegions(cityListJson);
            }
        }
        // 根据已保存的省份和城市id找到对应的节点
        for (int i = 0; i < mRegions.regions.size(); i++)
        {
            // The saved province id is matched first, then its city. mProCitys stays set even when
            // the city id is not among the province's nodes, so the city dialog can still open.
            // For example, if province 5 is found but city 12 is not, mProDistricts stays null and
            // the outer loop keeps scanning.
            AreaNode areaNode = mRegions.regions.get(i);
            if (mSelectProvinceId == areaNode.id)
            {
                mProCitys = areaNode;
                for (int j = 0; j < mProCitys.nodes.size(); j++)
                {
                    AreaNode node = mProCitys.nodes.get(j);
                    if (mSelectCitrId == node.id)
                    {
                        mProDistricts = node;
                        checkAndSetFinishButton();
                        return;
                    }
                }//end for mProCitys
            }
        }//end for mRegions
        // Reached when the province or the city id matched no node. The button is still
        // re-evaluated against the restored ids.
        checkAndSetFinishButton();
    }//end method setUserAddress
    
    @Override
    public void onFailure(int msgId, BaseResult baseResult)
    {
        // Runs for every request tag, including a failed submit, so the form stays open for
        // another try. A toast appears only when the server sent a non-empty message.
        hideProgressBar();
        if (baseResult != null && !TextUtils.isEmpty(baseResult.msg))
        {
            Toast.makeText(UserAddressActivity.this, baseResult.msg,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 完成按钮
            case R.id.address_finishbtn:
                // finishBtnEvent repeats every check and reports only the first missing value by
                // toast.
                AppUtil.checkInput(this);
                finishBtnEvent();
                break;
            case R.id.address_district_rl:
                // show() returns before the user picks, so the checks after each choose call see
                // the ids as they were before the dialog; each pick checks again.
                chooseDistrict();
                // show() returns before the user picks anything.
                checkAndSetFinishButton();
                break;
            case R.id.address_city_rl:
                chooseCity();
                checkAndSetFinishButton();
                break;
            case R.id.address_province_rl:
                chooseProvince();
                checkAndSetFinishButton();
                break;
        }
    }//end method onClick

    /**
     * 完成按钮事件。
     */
    private void finishBtnEvent()
    {
        try
        {
            // The fields are read fresh at each tap. On success they stay in the member fields for
            // submitUserAddress.
            userRealName = mConsigneeNameET.getText().toString().trim();// 姓名
            mobilePhone = mPhoneET.getText().toString().trim();// 手机号
            addressDetail = mStreetET.getText().toString().trim();// 详细地址
            // URLEncoder turns a space into '+', so "a b" becomes "a+b". An empty input stays
            // empty, so the emptiness checks below still work on the encoded values.
            userRealName = URLEncoder.encode(userRealName, "UTF-8");//utf-8编码
            addressDetail = URLEncoder.encode(addressDetail, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // The checks run in this order: name, phone, street, province, city, district. Only the
        // first missing item is reported.
        if (TextUtils.isEmpty(userRealName))
        {
            Toast.makeText(UserAddressActivity.this, "请填写收货人姓名", Toast.LENGTH_LONG)
                    .show();
        }
        else if (TextUtils.isEmpty(mobilePhone))
        {
            Toast.makeText(UserAddressActivity.this, "请填写联系电话", Toast.LENGTH_LONG)
                    .show();
        }
        else if (TextUtils.isEmpty(addressDetail))
        {
            Toast.makeText(UserAddressActivity.this, "请填写详细街道", Toast.LENGTH_LONG)
                    .show();
        }
        else if (mSelectProvinceId <= 0)
        {
            Toast.makeText(UserAddressActivity.this, "请填写省份", Toast.LENGTH_LONG)
                    .show();
        }
        else if (mSelectCitrId <= 0)
        {
            Toast.makeText(UserAddressActivity.this, "请填写城市", Toast.LENGTH_LONG)
                    .show();
        }
        else if (mSelectDistrictId <= 0)
        {
            Toast.makeText(UserAddressActivity.this, "请填写区/县", Toast.LENGTH_LONG)
                    .show();
        }
        else
        {
            // The progress bar is hidden again by onSuccess or onFailure for SUBMIT_USER_ADDRESS.
            showProgressBar();
            submitUserAddress();
        }
    }// end method finishBtnEvent

    /**
     * 省份
     */
    private void chooseProvince()
    {
        // With an empty cache, the first tap only starts the region download and no dialog
        // appears. Once the cache holds text, it is parsed once and kept in mRegions.
        if (mRegions == null)
        {
            String cityListJson = FileUtils.getString(Constants.REGIONS, null);
            if (TextUtils.isEmpty(cityListJson))
            {
                // 获取省份信息
                loadCityList();
                return;
            }
            else
            {
                mRegions = GetCityListRequest.parseRegions(cityListJson);
            }
        }

        // The item array is built in the same order as mRegions.regions, so the dialog's index
        // "which" reads the matching node directly.
        final CharSequence[] charSequences = new CharSequence[mRegions.regions.size()];

        for (int i = 0; i < mRegions.regions.size(); i++)
        {
            charSequences[i] = mRegions.regions.get(i).alias;
        }

        new AlertDialog.Builder(this)
                .setTitle("选择省份")
                .setIcon(R.drawable.app_logo)
                .setItems(charSequences, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mShowProvinceTV.setText(charSequences[which]);
                        mShowProvinceTV.setTextColor(getResources()
                                .getColor(R.color.contents_text));
                        /*
                         * 记录选中的省份id，提交前的判空操作中要用到。
                         * 下标which和上面的charSequences对应。
                         */
                        // Another province drops the city and district chosen in the old one.
                        if (mSelectProvinceId != mRegions.regions.get(which).id)
                        {
                            mSelectCitrId = -1000;
                            mSelectDistrictId = -1000;
                            mProDistricts = null;
                            mShowCityTV.setText("请选择");
                            mShowDistrictTV.setText("请选择");
                        }
                        // Picking the same province again keeps the existing city and district
                        // choices. mProCitys is refreshed either way.
                        mSelectProvinceId = mRegions.regions.get(which).id;
                        mProCitys = mRegions.regions.get(which);
                        checkAndSetFinishButton();
                    }
                }).show();
    }
    
    /**
     * 地市
     */
    private void chooseCity()
    {
        // 0 is also treated as no province here, and so is a province not found in the region
        // list (mProCitys unset).
        if (mSelectProvinceId != -1000 && mSelectProvinceId != 0 && mProCitys != null)
        {
            // The items come from the currently selected province node, so their order matches
            // mProCitys.nodes for the index lookup.
            final CharSequence[] charSequences = new CharSequence[mProCitys.nodes
                    .size()];
            for (int i = 0; i < mProCitys.nodes.size(); i++)
            {
                charSequences[i] = mProCitys.nodes.get(i).alias;
            }

            new AlertDialog.Builder(this)
                    .setTitle("选择城市")
                    .setIcon(R.drawable.app_logo)
                    .setItems(charSequences,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    mShowCityTV.setText(charSequences[which]);
                                    mShowCityTV.setTextColor(getResources()
                                            .getColor(R.color.contents_text));
                                    /*
                                     * 记录选中的城市id，提交前的判空操作中要用到。
                                     * 下标which和上面的charSequences对应。
                                     */
                                    mSelectCitrId = mProCitys.nodes.get(which).id;
                                    // Only the city id and city node change here.
                                    // mSelectDistrictId keeps whatever value it had before.
                                    mProDistricts = mProCitys.nodes.get(which);
                                    checkAndSetFinishButton();
                                }
                            }).show();
        }
        else
        {
            Toast.makeText(UserAddressActivity.this, "请先选择省份", Toast.LENGTH_LONG)
                    .show();
        }
    }

    // 行政地区
    private void chooseDistrict()
    {
        // A city not found in the region list (mProDistricts unset) counts as no city.
        if (mSelectCitrId != -1000 && mSelectCitrId != 0 && mProDistricts != null)
        {
            // The list is built from mProDistricts.nodes, which is set either by a city pick or by
            // setUserAddress's id match.
            final CharSequence[] charSequences = new CharSequence[mProDistricts.nodes
                    .size()];
            for (int i = 0; i < mProDistricts.nodes.size(); i++)
            {
                charSequences[i] = mProDistricts.nodes.get(i).alias;
            }

            new AlertDialog.Builder(this)
                    .setTitle("选择区县")
                    .setIcon(R.drawable.app_logo)
                    .setItems(charSequences,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    mShowDistrictTV
                                            .setText(charSequences[which]);
                                    mShowDistrictTV.setTextColor(getResources()
                                            .getColor(R.color.contents_text));
                                    // The index "which" lines up with charSequences, which was
                                    // filled in node order.
                                    mSelectDistrictId = mProDistricts.nodes
                                            .get(which).id;
                                    checkAndSetFinishButton();
                                }
                            }).show();
        }
        else
        {
            Toast.makeText(UserAddressActivity.this, "请先选择城市", Toast.LENGTH_LONG)
                    .show();
        }
    }
    
    
    // 确保当所有待填项全非空的时候才能启用完成按钮
    private void checkAndSetFinishButton()
    {
        // The button is enabled only when all three trimmed texts are non-empty and all three ids
        // are positive. For example, a name, phone and street with province 3, city 7 and district
        // -1000 leave it gray.
        String userName = mConsigneeNameET.getText().toString().trim();
        String phone = mPhoneET.getText().toString().trim();
        String detailAddress = mStreetET.getText().toString().trim();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(detailAddress)
                || mSelectProvinceId <= 0 || mSelectCitrId <= 0
                || mSelectDistrictId <= 0 )
        {
            finishBtn.setEnabled(false);
            finishBtn.setTextColor(getResources().
                    getColor(R.color.gray));
        }
        else
        {
            finishBtn.setEnabled(true);
            finishBtn.setTextColor(getResources().
                    getColor(R.color.green_text_color));
        }
    }
    
    /**
     * 让EditText监控文字改变情况，达到设置完成按钮能否点击的目的。
     * 如果姓名，联系电话，街道为空，完成按钮不能点击。
     */
    public class mTextWatcher implements TextWatcher
    {
        /**
         * The field being watched, compared by reference in afterTextChanged.
         */
        private EditText edText = null;

        public mTextWatcher(EditText ed)
        {
            edText = ed;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The three registrations in onCreate all pass one of these fields, so every edit
            // reruns checkAndSetFinishButton. beforeTextChanged and onTextChanged do nothing.
            if (edText == mConsigneeNameET || edText == mPhoneET
                    || edText == mStreetET)
            {
                checkAndSetFinishButton();
            }
        }

    }// end mTextWatcher
} // end class UserAddressActivity
