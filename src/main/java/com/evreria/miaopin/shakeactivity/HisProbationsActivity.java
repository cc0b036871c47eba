/*
 * Loads and lists one user's past trial reports, where the user id comes from the starting intent.
 * onCreate shows a progress bar and posts one request. onSuccess and onFailure receive the result,
 * matched by the GET_HIS_PROBATION request code. Results go into the probations list that the
 * adapter shares, and an empty result shows the empty view instead. Tapping a report opens its
 * detail screen by report id.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.adapter.BaseListAdapter;
import com.evreria.miaopin.buisnessrequest.HisProbationsRequest;
import com.evreria.miaopin.model.HisProbation;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.view.IOSListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能模块—>妙品—>试用报告-->历史记录
 */
public class HisProbationsActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener {

    /**
     * Request code passed with the request and matched in onSuccess to recognise this result.
     */
    private static final int GET_HIS_PROBATION = 0;
    /**
     * Empty-state view, shown when the server returns no reports.
     */
    private LinearLayout ll;
    /**
     * When false, a successful load replaces the list. When true, results are appended.
     */
    private boolean isLoadMore;
    private long hisUserId;
    private IOSListView mListView;
    private int pageNo;
    private HisProbationsAdapter mAdapter;
    /**
     * Shared with the adapter by reference, so clearing or adding here changes what the list shows
     * once notified.
     */
    private List<HisProbation.HisProbationInfo> probations = new ArrayList<HisProbation.HisProbationInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_his_probations);
        // The report owner's id. It is -1 when the intent has no such extra and is then sent as
        // is.
        hisUserId = getIntent().getLongExtra("hisUserId", -1l);
        initView();
        // The progress bar is hidden again in both onSuccess and onFailure.
        showProgressBar();
        loadData(pageNo);

    }

    private void loadData(int pageNo) {
        RequestParams params = new RequestParams();
        // The user id is sent as a string form parameter.
        params.put("hisUserId", hisUserId + "");
        HisProbationsRequest request = new HisProbationsRequest(this, params, this, GET_HIS_PROBATION);
        HttpManager.getInstance().post(request);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        findViewById(R.id.iv_back_his_probations).setOnClickListener(this);
        ll = (LinearLayout) findViewById(R.id.ll_no_probation_his);
        mListView = (IOSListView) findViewById(R.id.lv_his_probations);
        // Pull-to-refresh and load-more are both off, so this screen only ever makes the request
        // from onCreate.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_his_probations://返回
                finish();
                // The right-slide animation mirrors the left-slide used when a detail screen is
                // opened.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    public void onSuccess(int msg, Object result) {
        hideProgressBar();
        switch (msg) {
            case GET_HIS_PROBATION:
                HisProbation hisProbation = (HisProbation) result;
                if (hisProbation != null) {
                    List<HisProbation.HisProbationInfo> list = hisProbation.hisProbationList;
                    if (!isLoadMore) {
                        // Clears the old items first so a fresh load does not repeat them.
                        probations.clear();
                    }
                    if (list == null || list.size() == 0) {
                        // An empty or null list shows the empty view and returns before setData,
                        // so no adapter is created.
                        ll.setVisibility(View.VISIBLE);
                        return;
                    }
                    probations.addAll(list);
                    setData();
                } else {
                    ll.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Creates and attaches the adapter on the first result. After that the shared list is already
     * updated, so a notify is enough.
     */
    private void setData() {
        if (mAdapter == null) {
            mAdapter = new HisProbationsAdapter(probations, HisProbationsActivity.this);
            mListView.setAdapter(mAdapter);
            // The adapter serves as the list's item click listener, so clicks reach
            // onListItemClick below.
            mListView.setOnItemClickListener(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
        // Only the progress bar is hidden. The list and empty view stay as they were.
        hideProgressBar();
    }

    /**
     * 自定义的历史记录适配器
     */
    private class HisProbationsAdapter extends BaseListAdapter<HisProbation.HisProbationInfo> {
        public HisProbationsAdapter(List<HisProbation.HisProbationInfo> list, Context c) {
            super(list, c);
        }

        @Override
        public void onListItemClick(AdapterView<?> parent, View view, int pos, long id) {
            logger.v("item on Click:" + pos);
            // position 0 is the list header
            if (pos == 0) {
                return;
            }
            HisProbation.HisProbationInfo hisProbationInfo = (HisProbation.HisProbationInfo) getItem(pos - 1);
            Intent intent = new Intent(getApplicationContext(), ProbationReportDetailActivity.class);
            intent.putExtra("reportId", hisProbationInfo.reportId);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row caches its three child views in a ViewHolder tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_his_probation, null);
                viewHolder.probationBg = (ImageView) convertView.findViewById(R.id.iv_his_probation_item);
                viewHolder.probationTitle = (TextView) convertView.findViewById(R.id.tv_his_probation_title_item);
                viewHolder.probationDes = (TextView) convertView.findViewById(R.id.tv_his_probation_des_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Unlike click positions, getView positions index the data directly, with no header
            // offset.
            HisProbation.HisProbationInfo hisProbationInfo = (HisProbation.HisProbationInfo) getItem(position);
            viewHolder.probationDes.setText("<<" + hisProbationInfo.reportTitle + ">>");
            viewHolder.probationTitle.setText(hisProbationInfo.probationName);
            // The cover picture URL is handed to imageLoader with the shared display options.
            imageLoader.displayImage(hisProbationInfo.coverPicture, viewHolder.probationBg, options);

            return convertView;
        }
    }

    class ViewHolder {
        ImageView probationBg;
        TextView probationTitle;
        TextView probationDes;
    }
}
