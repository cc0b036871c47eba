/*
 * Lets the user enter a trial report's title and pick a cover photo, then publishes the whole
 * report. The report is a JSON draft stored under "save_reports_data_<probationId>_<userId>", with
 * one object per step ("setup_1" to "setup_7"); this screen reads and writes "setup_7". Publishing
 * runs in a fixed order. getImgData counts and starts an upload for every step picture that is
 * still a local path. Each upload success writes its returned URL back into the draft. Once the
 * success count equals the total, parseReportData assembles the payload and reportsData2WebReq
 * posts it. A local "exit_report" broadcast closes the screen.
 */
package com.evreria.miaopin.shakeactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.JinyuanbaoAlertDialog;
import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.buisnessrequest.PublishReportsRequest;
import com.evreria.miaopin.buisnessrequest.UploadPictureSequenceRequest;
import com.evreria.miaopin.model.ProductImageInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.request.JYBAsyncHttpClient;
import com.evreria.miaopin.util.AnimationUtils;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.util.ImageUtils;
import com.evreria.miaopin.util.ReportDataUtils;
import com.evreria.miaopin.util.ShareUtil;
import com.evreria.miaopin.view.IOSBottomPopDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告封面
 *
 */

public class ReportsTempActivity_Title extends TranslateAnimationActivity implements OnClickListener, IRequestResultListener {

    /**
     * Request type for the final publish post; onSuccess uses it to tell the publish reply apart
     * from picture-upload replies.
     */
    private static final int REPORTS_DATA_TO_WEBREQ = 1;

    /**
     * Request type given to every picture upload. Each upload also carries its own index, which
     * comes back in the result.
     */
    private static final int MSG_UPLOAD_PICTURE_SEQUENCE = 100;
    private String probationId;
    /**
     * Built in onCreate with a two-minute timeout; only the picture uploads pass this client to
     * HttpManager.
     */
    private AsyncHttpClient client = null;
    ImageView mReportProgress;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_PHOTO = 0x0;
    private static final int REQUEST_CODE_CAPTURE_PHOTO = 0x1;

    private Dialog mPopDialog; // 拍照弹出对话框
    /**
     * Set in takePhotoFromCamera before the camera starts, then read in onCapturePicFromCamera
     * once the camera returns.
     */
    private File tempFile; // 拍照缓存文件
    private Bitmap selectBitmap;

    private EditText inputReportsTitleET;
    private TextView titleLenghtTV;
    private ImageView mAddImg;
    private TextView mAddImageTip;

    private String localPath;
    private String bigPicPath;
    /**
     * Path of the current cover image. It is saved as "reportImg" and must be non-empty for the
     * publish button to be enabled.
     */
    private String img_path;
    /**
     * Available internal memory in megabytes, passed to every decodeBitmapReport call.
     */
    private static long mVisibleMemSize = -1;
    private TextView descColorTextView;
    private Button publishBtn;
    /**
     * Counters for one publish attempt: getImgData raises the total and each upload success raises
     * the uploaded count. Publishing happens when the two are equal.
     */
    private int totalPicCount = 0;
    private int upLoadPicCount = 0;
    private static final int SHOW_IMG = 2;
    /**
     * Filled by parseReportData from the step-7 cover entry; used as the share image.
     */
    private String mReportImgUrl = "";

    private ReportsTempActivity_Title.ExitReceiver mReceiver;
    /**
     * Set in sendReport to the trimmed title; used as both the share title and the share text.
     */
    private String mShareTitle = "";
    private String mShareContent = "";
    /**
     * Publish reply, kept so the share button can use its shareLink.
     */
    private PublishReportsRequest.PublishSuccess ps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_temp_title);

        // probationId is part of the draft storage key and is forwarded to the preview screen.
        probationId = getIntent().getStringExtra("probationId");
        logger.v("probationId====" + probationId);
        mReportProgress = (ImageView) findViewById(R.id.report_progress);
        client = new JYBAsyncHttpClient();
        client.setTimeout(2 * 60 * 1000); // 两分钟超时
        client.setUserAgent(HttpManager.getUAString(this));

        findViewById(R.id.reports_temp_title_cancelbtn).setOnClickListener(this);
        findViewById(R.id.reports_temp_title_savebtn).setOnClickListener(this);
        mAddImageTip = (TextView) findViewById(R.id.report_addimg_text);
        mAddImg = (ImageView) findViewById(R.id.report_addimg_iv);
        mAddImg.setOnClickListener(this);
        findViewById(R.id.reports_temp_title_previewbtn).setOnClickListener(this);
        publishBtn = (Button) findViewById(R.id.reports_temp_title_publishbtn);
        publishBtn.setOnClickListener(this);
        /**
         * 刚进入页面的时候图片发布按钮是灰色并且不能发布
         */
        publishBtn.setEnabled(false);
        publishBtn.setTextColor(getResources().getColor(R.color.gray));

        inputReportsTitleET = (EditText) findViewById(R.id.reports_temp_title_et);

        // Every edit to the title recomputes the length counter and the publish button state.
        inputReportsTitleET.addTextChangedListener(mTextWatcher);
        titleLenghtTV = (TextView) findViewById(R.id.reports_temp_title_lenght_num);

        /**
         * 获取可用内存
         */
        mVisibleMemSize = AppUtil.getAvailableInternalMemorySize() / 1024 / 1024;
        logger.v(" mVisibleMemSize = " + mVisibleMemSize);
        // Restores step 7 of any saved draft into the title field and the cover image.
        fillLocationData(7);

        // Shows the progress indicator at entry 8 of the REPORT_PROGRESS table.
        AppUtil.setReportProgressView(mReportProgress, Constants.REPORT_PROGRESS[8]);
        /*定义一个IntentFilter，并将广播BroadcastReceiver与之绑定*/
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered with the local broadcast manager, so it only hears in-app
        // broadcasts; onDestroy unregisters it.
        intentFilter.addAction("com.evreria.miaopin.exit_report");
        mReceiver = new ReportsTempActivity_Title.ExitReceiver();
        AppUtil.getLocalBroadcastManager().registerReceiver(mReceiver, intentFilter);

    }

    /**
     * Loads the draft JSON and takes the "setup_<setupNum>" object from it, restoring the title
     * and the cover path when each is non-empty. An empty draft, a missing step or malformed JSON
     * leaves the fields blank; parse errors are caught here.
     */
    private void fillLocationData(int setupNum) {
        String setup = "setup_" + setupNum;
        String sp = FileUtils.getString(
                "save_reports_data_" + probationId + "_" + AppUtil.getUserId(), "");
        if (!TextUtils.isEmpty(sp)) {
            logger.v("sp:" + sp);
            try {
                JSONObject jsonObject = new JSONObject(sp);
                JSONObject setupJson = jsonObject.optJSONObject(setup);
                if (setupJson != null) {
                    String reportTitle = setupJson.optString("reportTitle");
                    String reportImg = setupJson.optString("reportImg");
                    if (!TextUtils.isEmpty(reportTitle)) {
                        inputReportsTitleET.setText(reportTitle);
                    }
                    if (!TextUtils.isEmpty(reportImg)) {
                        mAddImageTip.setVisibility(View.GONE);
                        logger.v("reportBg:" + reportImg);
                        img_path = reportImg;
                        imageLoader.displayImage("file://" + reportImg, mAddImg, options);
                    }
                    // setText has already fired the watcher, but that happened before img_path was
                    // set, so the button state is checked again now that the image is known.
                    setLeftCountAndCheckBtnStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Also receives clicks from the photo popup, because addImgView registers this activity as
        // that popup's listener.
        switch (v.getId()) {
            case R.id.reports_temp_title_cancelbtn:
                AppUtil.checkInput(this);
                saveData();
                //执行广播
                AppUtil.sendBroadcastForExitReport();

            // Saves the draft, then closes with the slide-right transition.
            case R.id.reports_temp_title_savebtn:
                AppUtil.checkInput(this);
                saveData();
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.reports_temp_title_previewbtn:
                AppUtil.checkInput(this);
                displayLocation();
                break;

            // Only opens a confirmation dialog; the report is sent when the user confirms there.
            case R.id.reports_temp_title_publishbtn:
                publishBtnEvent();
                AppUtil.checkInput(this);
                break;

            case R.id.report_addimg_iv:
                addImgView();
                break;

            // 以下是点击添加图片后弹出框中的选项
            case R.id.takephoto_new:
                takePhotoFromCamera();
                dismissPopDialog();
                break;
            case R.id.selectphoto_new:
                selectPhotoLocal();
                dismissPopDialog();
                break;

            case R.id.cancel_new: // 取消
                dismissPopDialog();
                break;

        }

    }

    /**
     * Writes the trimmed title and the current cover path into "setup_7" of the draft, passing
     * "10" as the page argument.
     */
    private void saveData() {
        String reportsTitle = inputReportsTitleET.getText().toString().trim();
        ReportDataUtils.saveReportData(probationId, "10", "setup_7", "reportTitle", reportsTitle);
        ReportDataUtils.saveReportData(probationId, "10", "setup_7", "reportImg", img_path);
    }

    // 到位置介绍
    private void displayLocation() {
        // Saves first so that the preview screen reads the current title and cover.
        saveData();
        Intent intent = new Intent(this, ReportDisplayLocationActivity.class);
        intent.putExtra("probationId", probationId);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    // 底部弹出框
    private void addImgView() {
        // Passing this activity as the listener routes the popup's take, select and cancel clicks
        // back to onClick.
        View view = AnimationUtils.popupSelectPicMode(this, "选择图片", this);
        mPopDialog = IOSBottomPopDialog.showAlert(view);
    }

    private void publishBtnEvent() {
        displayPublishDialog();
    }

    private void displayPublishDialog() {
        NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(this);
        // The dialog is created before its buttons are set; the button listeners capture it so
        // they can dismiss it.
        final NewAppAlertDialog dialog = builder.create(true);
        String title = "恭喜，您已完成试用报告";
        String msg = "发布后，妙品才会收到你的报告";
        builder.setDialogTitle(title);
        builder.setDialogMessage(msg);
        builder.setBottomTextColor(getResources().getColor(R.color.nine_three_color));
        builder.setPositiveBut("发布", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The progress bar is hidden again on a publish reply, on onFailure, or by the
                // length check in sendReport.
                showProgressBar();
                sendReport();
                dialog.dismiss();
            }
        });
        builder.setNegativeBut("返回修改", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Rejects titles whose counted length is over 30, then saves the title and cover. It rewrites
     * step 7's info as a single picture entry and starts the uploads. If nothing needs uploading
     * it publishes at once; otherwise upLoadPicSuccess publishes after the last upload finishes.
     */
    protected void sendReport() {

        try {
            if (getInputCount() > 30) {
                Toast.makeText(ReportsTempActivity_Title.this, "报告标题最长30个字符", Toast.LENGTH_LONG).show();
                hideProgressBar();
                return;
            }

            String reportsTitle = inputReportsTitleET.getText().toString().trim();
            mShareTitle = reportsTitle;
            ReportDataUtils.saveReportData(probationId, "10", "setup_7", "reportTitle", reportsTitle);
            ReportDataUtils.saveReportData(probationId, "10", "setup_7", "reportImg", img_path);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isText", "0");
            jsonObject.put("reportPicture", img_path);
            jsonObject.put("sortWeight", "0");
            jsonArray.put(jsonObject);
            // With sortWeight "0" on step 7, getImgData gives this entry upload index 70, and
            // parseReportData reads entry 0 as the cover.
            ReportDataUtils.saveReportData(probationId, "10", "setup_7", "info", jsonArray);
            // Each attempt counts only its own uploads, so a retry after a failed upload can
            // still reach the total and publish.
            totalPicCount = 0;
            upLoadPicCount = 0;
            getImgData();
            // When every picture is already an http URL, no upload callback will ever arrive, so
            // publishing has to start here.
            if (totalPicCount == 0) {
                reportsData2WebReq();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uploads a picture file. The index travels with the request so the success callback knows
     * which draft entry the returned URL belongs to.
     */
    private void uploadPictureSequence(String path, int index) {
        RequestParams params = new RequestParams();
        UploadPictureSequenceRequest request = new UploadPictureSequenceRequest(this, params, this, MSG_UPLOAD_PICTURE_SEQUENCE, index);
        try {
            // RequestParams.put with a File declares FileNotFoundException, so the call needs its
            // own catch.
            params.put("upload_file", new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("product", "mall");
        params.put("company_id", "");
        params.put("shopweb_id", "");
        // Posted through the activity's two-minute client.
        HttpManager.getInstance().post(request, client);
    }

    /**
     * Uploads a decoded bitmap as a stream under a generated file name. A null bitmap posts
     * nothing, so no callback arrives for that index.
     */
    private void uploadPictureSequence(Bitmap bitmap, int index) {
        if (bitmap != null) {
            String filename = AppUtil.getPhotoFileName();

            RequestParams params = new RequestParams();
            UploadPictureSequenceRequest request = new UploadPictureSequenceRequest(this, params, this, MSG_UPLOAD_PICTURE_SEQUENCE, index);
            params.put("upload_file", AppUtil.Bitmap2InputStream(bitmap), filename);
            params.put("product", "mall");
            params.put("company_id", "");
            params.put("shopweb_id", "");
            HttpManager.getInstance().post(request, client);

        }
    }

    /**
     * Sends the payload from parseReportData as the "data" field, posted through HttpManager
     * without the upload client.
     */
    private void reportsData2WebReq() {
        String lastData = parseReportData();
        logger.v("lastData=============" + lastData);
        RequestParams params = new RequestParams();
        params.put("data", lastData);
        PublishReportsRequest request = new PublishReportsRequest(this, params, this, REPORTS_DATA_TO_WEBREQ);
        HttpManager.getInstance().post(request);
    }

    @Override
    public void onSuccess(int requestType, Object result) {
        // The result object's type depends on the request type, so each case casts it differently.
        switch (requestType) {

            case REPORTS_DATA_TO_WEBREQ:
                hideProgressBar();
                ps = (PublishReportsRequest.PublishSuccess) result;
                setPublishSuccess(ps);
                break;

            case MSG_UPLOAD_PICTURE_SEQUENCE: //上传图片成功
                UploadPictureSequenceRequest.SequencePhoto photo = (UploadPictureSequenceRequest.SequencePhoto) result;
                upLoadPicSuccess(photo);
                break;

        }
    }

    /**
     * A resultStatus of "2" counts as success: cached pictures and the draft are cleared, refresh
     * broadcasts go out, and the thank-you dialog opens. Any other status shows resultString; a
     * null reply does nothing.
     */
    private void setPublishSuccess(PublishReportsRequest.PublishSuccess ps) {
        if (ps != null) {
            if (!TextUtils.isEmpty(ps.resultStatus) && ps.resultStatus.equals("2")) {
                // 清理本地图片缓存
                AppUtil.clearPicCache(ReportsTempActivity_Title.this, probationId);
                // 清理本地草稿缓存
                FileUtils.removeKey("save_reports_data_" + probationId + "_" + AppUtil.getUserId());
                AppUtil.sendBroadcastForRefreshProbations();
                AppUtil.sendRefreshUserCenterIntent();
                publishReportsDialog();
            } else {
                Toast.makeText(ReportsTempActivity_Title.this, ps.resultString, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Counts the upload, then splits the index back into a step and a sortWeight. It sets the URL
     * on the matching entry in that step's info, saves the array back, and publishes once the
     * count reaches the total.
     */
    private void upLoadPicSuccess(UploadPictureSequenceRequest.SequencePhoto photo) {
        String imgUrl = photo.url;
        int index = photo.index;
        logger.v("报告图片上传" + "===url=" + imgUrl + "=index=" + index);
        upLoadPicCount++;
        try {
            // index 首位为步骤号，其余为该图片的 sortWeight
            String stepNum = String.valueOf(index).substring(0, 1);
            String itemNum = String.valueOf(index).substring(1, String.valueOf(index).length());
            logger.v("stepNum========" + stepNum + "=itemNum==" + itemNum);
            String sp = FileUtils.getString("save_reports_data_" + probationId + "_" + AppUtil.getUserId(), "");
            JSONObject data = new JSONObject(sp);
            String setupNO = "setup_" + stepNum;
            JSONObject setupNoJsonObject = data.optJSONObject(setupNO);
            JSONArray info = setupNoJsonObject.optJSONArray("info");
            JSONArray fianlInfo = new JSONArray();
            String pageNO = "";
            if (info != null) {

                for (int j = 0; j < info.length(); j++) {
                    JSONObject jo = (JSONObject) info.get(j);
                    String sortWeight = jo.optString("sortWeight");
                    String isText = jo.optString("isText");
                    String reportText = jo.optString("reportText");
                    // The matched entry is changed in place to hold the URL; every other entry
                    // keeps its own fields.
                    if (sortWeight.equals(itemNum)) {
                        jo.put("reportPicture", imgUrl);
                        jo.put("sortWeight", sortWeight);
                        jo.put("isText", isText);
                        if (stepNum.equals("2")) {
                            // Step 2 is saved with page "3" and every other step with page "1".
                            pageNO = "3";
                        } else {
                            pageNO = "1";
                        }

                    } else {
                        jo.put("sortWeight", sortWeight);
                        jo.put("isText", isText);
                        jo.put("reportText", reportText);
                    }
                    fianlInfo.put(jo);
                }

                // Writes the rewritten array back under this step.
                ReportDataUtils.saveReportData(probationId, pageNO, "setup_" + stepNum, "info", fianlInfo);
            }
            // Only the callback that completes the count publishes; with 3 pictures, publishing
            // starts on the third success.
            if (upLoadPicCount == totalPicCount) {
                reportsData2WebReq();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Alternative completion dialog. "返回修改" has an empty handler; "发布报告" cancels the dialog and
     * shows the thank-you dialog without sending anything.
     */
    private void lastSave2Dialog() {
        JinyuanbaoAlertDialog.Builder builder = new JinyuanbaoAlertDialog.Builder(this);
        builder.setDialogTitle("恭喜，您已完成试用报告");
        builder.setDialogMessage(null);
		/* 创建对象 */
        final JinyuanbaoAlertDialog mDialog = builder.create(false);
        builder.setPositiveBut("返回修改", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        builder.setNegativeBut("发布报告", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.cancel();
                publishReportsDialog();
            }
        });
        mDialog.show();
    }

    /**
     * Thank-you dialog shown after a successful publish. Both of its buttons dismiss it and send
     * the exit broadcast, which ExitReceiver answers by finishing this activity.
     */
    private void publishReportsDialog() {

        NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(this);

        String s = "感谢您为大家提供客观真实的评价\n赠予的积分会根据您的报告给出";
        String title = "我们已经收到您的报告";
        String bottomTxt = null;

        builder.setDialogTitle(title);
        builder.setDialogMessage(s);
        builder.setBottomText(bottomTxt);
        builder.setBottomTextColor(getResources().getColor(R.color.green_text_color));

        final NewAppAlertDialog dialog = builder.create(false);
        builder.setPositiveBut("分享给小伙伴", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String shareurl = "http://mp.shop.example/h5/";
                // Uses the server's shareLink when the reply has one, and otherwise falls back to
                // the built-in page address.
                if (ps != null && !TextUtils.isEmpty(ps.shareLink)) {
                    shareurl = ps.shareLink;
                }
                ShareUtil.showShare(imageLoader, ReportsTempActivity_Title.this, false, null, null, null, shareurl, mShareTitle, mReportImgUrl, mShareTitle, null, null);
                dialog.dismiss();
                //执行广播
                AppUtil.sendBroadcastForExitReport();
            }
        });
        builder.setNegativeBut("我知道了", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                //执行广播
                AppUtil.sendBroadcastForExitReport();
            }
        });
        dialog.show();
    }

    @Override
    public void onFailure(int requestType, AbsBusinessRequest.BaseResult error) {
        hideProgressBar();
        if (error != null && !TextUtils.isEmpty(error.msg)) {
            Toast.makeText(ReportsTempActivity_Title.this, error.msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks "setup_1" to "setup_7". For each picture entry (isText "0") that has a path not
     * starting with "http", it counts the entry and uploads it with index = step number followed
     * by sortWeight.
     */
    public void getImgData() {
        String sp = FileUtils.getString("save_reports_data_" + probationId + "_" + AppUtil.getUserId(), "");
        try {
            JSONObject data = new JSONObject(sp);
            for (int i = 1; i < 8; i++) {
                String setupNO = "setup_" + i;
                JSONObject setupNoJsonObject = data.optJSONObject(setupNO);
                if (setupNoJsonObject != null) {
                    JSONArray info = setupNoJsonObject.optJSONArray("info");
                    if (info != null) {
                        for (int j = 0; j < info.length(); j++) {
                            JSONObject jo = (JSONObject) info.get(j);
                            String isText = jo.optString("isText");
                            String reportPicture = jo.optString("reportPicture");
                            String sortWeight = jo.optString("sortWeight");

                            if ("0".equals(isText) && !TextUtils.isEmpty(reportPicture)) {
                                logger.v("reportPicture:" + reportPicture);
                                // Entries that already hold an uploaded URL are neither counted
                                // nor uploaded again.
                                if (!reportPicture.startsWith("http")) {
                                    totalPicCount++;
                                    int step = i;
                                    // Example: step 4 with sortWeight "5" gives the string "45",
                                    // so the index is 45.
                                    int index = Integer.valueOf(step + sortWeight);
                                    handlerPicture(reportPicture, index);
                                }

                            }

                        }
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the publish payload from the draft: totalScore from step 6, reportTitle and
     * coverPicture from step 7, and one detail object per stored step, plus probationId and userId
     * read from the draft. Returns null when the draft fails to parse.
     */
    public String parseReportData() {
        String sp = FileUtils.getString("save_reports_data_" + probationId + "_" + AppUtil.getUserId(), "");
        JSONObject data;
        String s = null;
        try {
            data = new JSONObject(sp);
            JSONObject upData = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            for (int i = 1; i < 8; i++) {
                JSONObject setupData = new JSONObject();
                String setupNO = "setup_" + i;
                JSONObject setupNoJsonObject = data.optJSONObject(setupNO);
                if (setupNoJsonObject != null) {
                    JSONArray info = setupNoJsonObject.optJSONArray("info");
                    String score = setupNoJsonObject.optString("score");
                    String reportTitle = setupNoJsonObject.optString("reportTitle");
                    // A step 6 that has a score adds only totalScore and no detail object. Without
                    // a score it falls into the else branch like the other steps.
                    if (i == 6 && !TextUtils.isEmpty(score)) {
                        upData.put("totalScore", score);

                    } else {

                        // Step 7 also gets a detail object, with no reportContentType because the
                        // switch below falls to its default.
                        if (i == 7) {
                            if (!TextUtils.isEmpty(reportTitle)) {
                                upData.put("reportTitle", reportTitle);
                            }
                            if (info != null) {
                                // Entry 0 is the cover entry written by sendReport. An empty array
                                // throws here, and parseReportData then returns null.
                                JSONObject jsonObject = info.getJSONObject(0);
                                String coverPicture = jsonObject.optString("reportPicture");
                                if (!TextUtils.isEmpty(coverPicture)) {
                                    mReportImgUrl = coverPicture;
                                    upData.put("coverPicture", coverPicture);
                                }

                            }

                        }
                        switch (i) {
                            case 1:
                            case 2:
                                // The sum is evaluated before the string join, so step 1 maps to
                                // "2" and step 2 maps to "3".
                                setupData.put("reportContentType", i + 1 + "");
                                break;
                            case 3:
                                setupData.put("reportContentType", "6");
                                break;
                            case 4:
                                setupData.put("reportContentType", "5");
                                break;
                            case 5:
                                setupData.put("reportContentType", "10");
                                break;
                            default:
                                break;
                        }
                        if (info != null) {
                            setupData.put("reportDetail", info);
                        }
                        if (!TextUtils.isEmpty(score)) {
                            setupData.put("score", score);
                        }
                        jsonArray.put(setupData);
                    }

                }
            }
            // The detail array is left out entirely when no step was stored.
            if (jsonArray.length() != 0) {
                upData.put("probationReportDetail", jsonArray);
            }
            // This local value, read from the draft, hides the field of the same name.
            String probationId = data.optString("probationId");
            String userId = data.optString("userId");
            upData.put("probationId", probationId);
            upData.put("userId", userId);
            s = upData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Decodes the picture. With no localPath it uploads the decoded bitmap; otherwise it uploads
     * the bigPicPath file when that is set, and the localPath file if not.
     */
    private void handlerPicture(String localUrl, int index) {
        ProductImageInfo productImageInfo = ImageUtils.decodeBitmapReport(this, localUrl, mVisibleMemSize, probationId);
        if (TextUtils.isEmpty(productImageInfo.localPath)) {
            Bitmap bitmap = productImageInfo.getBitmap();
            logger.v("bitmap:" + bitmap);
            uploadPictureSequence(bitmap, index);
        } else if (!TextUtils.isEmpty(productImageInfo.bigPicPath)) {
            uploadPictureSequence(productImageInfo.bigPicPath, index);
        } else {
            uploadPictureSequence(productImageInfo.localPath, index);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 相册选择照片
                case REQUEST_CODE_SELECT_PHOTO:
                    selectPicFromMedia(data);
                    break;

                // 相机拍摄照片
                case REQUEST_CODE_CAPTURE_PHOTO:
                    onCapturePicFromCamera();
                    break;

            }
        }
    }

    /**
     * Decoding the captured photo runs off the main thread; handlePicture then sends SHOW_IMG so
     * the view is updated through mHandler.
     */
    private void onCapturePicFromCamera() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... str) {
                try {
                    // Asks the media scanner to index the new photo file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempFile)));

                    handlePicture(tempFile.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.execute("");
    }

    // 相册选择照片完成后调用
    private void selectPicFromMedia(final Intent data) {
        Uri photoUri = data.getData();
        String img_path = "";
        if (photoUri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Looks up the file path of the chosen gallery item through its DATA column.
            Cursor actualimagecursor = managedQuery(photoUri, proj, null, null, null);
            try {

                int index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                img_path = actualimagecursor.getString(index);
                handlePicture(img_path);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the picture and keeps the localPath, or the bigPicPath when there is no localPath,
     * as the cover. The UI is updated by message because the camera path calls this from a
     * background thread.
     */
    private void handlePicture(String path) {
        ProductImageInfo productImageInfo = ImageUtils.decodeBitmapReport(this, path, mVisibleMemSize, probationId);
        selectBitmap = productImageInfo.getBitmap();
        localPath = productImageInfo.getLocalPath();
        bigPicPath = productImageInfo.getBigPicPath();
        if (!TextUtils.isEmpty(productImageInfo.getLocalPath())) {
            img_path = productImageInfo.getLocalPath();
        } else {
            img_path = productImageInfo.getBigPicPath();
        }
        mHandler.sendEmptyMessage(SHOW_IMG);
    }

    /**
     * 拍摄照片
     */
    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its output into tempFile through EXTRA_OUTPUT.
        tempFile = AppUtil.getPhotoFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_PHOTO);
    }

    /**
     * 从相册中选择照片
     */
    private void selectPhotoLocal() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
    }

    /**
     * 取消图片拍摄弹出框
     */
    private void dismissPopDialog() {
        // The null check makes a second dismiss harmless, and clearing the field lets the next
        // addImgView create a new popup.
        if (mPopDialog != null) {
            mPopDialog.dismiss();
            mPopDialog = null;
        }
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case SHOW_IMG:
                    // After the new cover is shown, the publish button state is checked again.
                    if (img_path != null) {
                        mAddImageTip.setVisibility(View.GONE);
                        imageLoader.displayImage("file://" + img_path, mAddImg, options);
                        setLeftCountAndCheckBtnStatus();
                    }
                    break;
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setLeftCountAndCheckBtnStatus();
        }
    };

    /**
     * Shows the title's counted length, in red when it exceeds 30. The publish button is enabled
     * only when the title is non-empty, a cover exists and the count is at most 30.
     */
    private void setLeftCountAndCheckBtnStatus() {
        titleLenghtTV.setText(getInputCount() + "");

        int inputLength = AppUtil.CountString2Lenght(inputReportsTitleET.getText().toString().trim(), 30);

        if (inputLength > 30) {
            titleLenghtTV.setTextColor(Color.RED);
        } else {
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.gray_color);
            if (csl != null) {
                titleLenghtTV.setTextColor(csl);
            }
        }

        /* 设置按钮特性 */
        String titleStr = inputReportsTitleET.getText().toString().trim();

        // 标题非空、已有报告图片且字数不超过30时，发布按钮可用
        if ((!TextUtils.isEmpty(titleStr) && !TextUtils.isEmpty(img_path) && getInputCount() <= 30)) {
            publishBtn.setEnabled(true);
            publishBtn.setTextColor(getResources().getColor(R.color.green_text_color));
        } else {
            publishBtn.setEnabled(false);
            publishBtn.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * sendReport's 30 limit uses this same count, so the button state and the send check agree.
     */
    private long getInputCount() {
        return AppUtil.CountString2Lenght(inputReportsTitleET.getText().toString().trim(), 30);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁广播
        if (mReceiver != null) {
            // Unregistering here pairs with the registration in onCreate; clearing the field stops
            // a second unregister.
            AppUtil.getLocalBroadcastManager().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the activity only for the exit-report action it was registered for.
            if (intent.getAction().equals("com.evreria.miaopin.exit_report")) {
                ReportsTempActivity_Title.this.finish();
            }
        }
    }

}
