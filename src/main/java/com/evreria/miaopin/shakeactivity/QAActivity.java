/*
 * Collects a feedback message, an optional contact and an optional picture, and posts them to the
 * server. The user can pick an image from the gallery. Its file path is looked up through
 * MediaStore, the image is decoded and uploaded at once, and the returned URL is kept in imgUrl.
 * The submit request later sends that URL with the text. Both requests report back to this
 * activity through onSuccess and onFailure, which switch on the message id given to each request.
 * The submit button is clickable only while the content field holds non-blank text.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.SubmitQARequest;
import com.evreria.miaopin.buisnessrequest.UploadPictureSequenceRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.ImageUtils;
import com.loopj.android.http.RequestParams;

/**
 * 
 * 类描述：提交反馈
 */
public class QAActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener {

    private static final IJYBLog logger = JYBLogFactory.getLogger("[QAActivity]");

    /**
     * Request ids handed to each request and echoed back to onSuccess and onFailure, which use
     * them to tell a feedback submit from a picture upload.
     */
    private static final int MSG_SEND = 0;
    private static final int MSG_UPLOAD_PICTURE_SEQUENCE = 1;

    /**
     * Matched in onActivityResult to recognise the gallery pick started by selectPhotoLocal.
     */
    private static final int REQUEST_CODE_SELECT_PHOTO = 3;

    private ImageView addImageView;
    private TextView mTitle = null;
    private ImageView showImgView;
    private ImageView imageQa;
    private TextView selectImgTextView;

    EditText mConnectPeople, mContent;

    private Button submitBtn;
    private ColorStateList greenTextColors, grayTextColors;
    /**
     * URL of the last successful upload. It stays empty until an upload succeeds, and submitQA
     * sends it only when it is non-empty. A later successful upload overwrites it.
     */
    private String imgUrl = "";
    /**
     * Decoded picture kept so that onSuccess can show it locally instead of loading it again from
     * the returned URL.
     */
    private Bitmap bmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qasubmit);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("在线反馈");

        addImageView = (ImageView) findViewById(R.id.add_fankui_img);
        addImageView.setOnClickListener(this);

        mContent = (EditText) findViewById(R.id.content);
        mContent.addTextChangedListener(new mTextWatcher(mContent));

        mConnectPeople = (EditText) findViewById(R.id.connect);

        showImgView = (ImageView) findViewById(R.id.qa_showimg_iv);
        showImgView.setOnClickListener(this);

        selectImgTextView = (TextView) findViewById(R.id.qa_select_text);

        imageQa = (ImageView) findViewById(R.id.iv_img_qa);
        imageQa.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        submitBtn = (Button) findViewById(R.id.submit);
        submitBtn.setOnClickListener(this);
        // Submit starts unclickable. Only mTextWatcher enables it, once the content field holds
        // non-blank text; the contact field is never checked.
        submitBtn.setClickable(false);

        // Both colour lists are loaded once here so that the watcher can switch the button colour
        // on every edit.
        Resources resource = getBaseContext().getResources();
        grayTextColors = resource.getColorStateList(R.color.gray);
        greenTextColors = resource.getColorStateList(R.color.tv_green);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                AppUtil.checkInput(QAActivity.this);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.submit:
                AppUtil.checkInput(QAActivity.this);
                // The progress bar shown here is hidden by onSuccess or onFailure when the
                // MSG_SEND result comes back.
                showProgressBar();
                submitQA();
                break;
            // The placeholder, the preview and the select image all open the same gallery picker,
            // so tapping the preview picks a replacement.
            case R.id.qa_showimg_iv:
                selectPhotoLocal();
                break;
            case R.id.add_fankui_img:
                selectPhotoLocal();
                break;
            case R.id.iv_img_qa:
                selectPhotoLocal();
                break;

            default:
                break;
        }
    }

    /**
     * 
     * 上传图片
     */
    private void uploadPictureSequence(Bitmap bitmap, int position) {
        // A null bitmap sends nothing. The only caller already routes a null decode to onFailure
        // instead.
        if (bitmap != null) {

            String filename = AppUtil.getPhotoFileName();
            RequestParams params = new RequestParams();
            UploadPictureSequenceRequest request =
                    new UploadPictureSequenceRequest(this, params, this,
                            MSG_UPLOAD_PICTURE_SEQUENCE, position);

            // The bitmap is sent as a stream under the form field upload_file, with the generated
            // file name. The other three fields carry fixed values.
            params.put("upload_file", AppUtil.Bitmap2InputStream(bitmap), filename);
            params.put("product", "mall");
            params.put("shopwebid", "");
            params.put("company_id", "");
            HttpManager.getInstance().post(request);
        }
    }

    /**
     * 
     * 选择相册上传图片
     */
    private void selectPhotoLocal() {
        // ACTION_PICK on the external images URI lets the user choose a gallery image. The chosen
        // Uri arrives in onActivityResult under REQUEST_CODE_SELECT_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.v("-----start-----onactivity");
        // A cancelled pick returns before the progress bar is shown, so no state changes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PHOTO:
                if (data != null) {
                    // The progress bar shown here is hidden by onSuccess or onFailure for the
                    // upload id. Local decode failures are routed there too, so the bar never
                    // stays up.
                    showProgressBar();
                    Uri selectedImage = data.getData();
                    onSelectPicFromGallery(selectedImage);
                }
                break;
            default:
                break;
        }
    }

    private void onSelectPicFromGallery(Uri selectedImage) {
        // Any exception from the path lookup or the decode, such as an empty cursor, ends in the
        // same upload-failure toast via onFailure with a null error.
        try {
            String img_path = getImgPath(selectedImage);
            logger.v("img_path:" + img_path);
            // bmp is overwritten even when decoding returns null, so a failed pick drops the
            // previously decoded picture.
            bmp = ImageUtils.decodeBitmap2(img_path);
            if (bmp != null) {
                uploadPictureSequence(bmp, 0);
            } else {
                onFailure(MSG_UPLOAD_PICTURE_SEQUENCE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(MSG_UPLOAD_PICTURE_SEQUENCE, null);
        }
    }

    /**
     * Turns a content Uri into a file path by querying its MediaStore DATA column and reading the
     * first row. If the query returns no rows, getString throws, and the caller's catch reports
     * this as an upload failure.
     */
    private String getImgPath(Uri selectedImage) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(selectedImage, proj, null, null, null);
        int actual_image_column_index =
                actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        return actualimagecursor.getString(actual_image_column_index);
    }


    /**
     * Sends the contact and content text as typed. feedbookPicture is added only after an earlier
     * upload succeeded, and userQq is always sent empty.
     */
    private void submitQA() {
        RequestParams params = new RequestParams();
        SubmitQARequest request = new SubmitQARequest(this, params, this, MSG_SEND);
        params.put("userMobile", mConnectPeople.getText().toString());
        params.put("feedbookText", mContent.getText().toString());
        if (!TextUtils.isEmpty(imgUrl)) {
            params.put("feedbookPicture", imgUrl);
        }
        params.put("userQq", "");
        HttpManager.getInstance().post(request);
    }

    @Override
    public void onSuccess(int msg, Object result) {
        hideProgressBar();
        switch (msg) {
            case MSG_SEND:
                Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_LONG).show();
                // After the thank-you toast, the inherited mPushRightBackListener is invoked with
                // a null view to leave the screen.
                mPushRightBackListener.onClick(null);
                break;
            case MSG_UPLOAD_PICTURE_SEQUENCE:
                UploadPictureSequenceRequest.SequencePhoto s =
                        (UploadPictureSequenceRequest.SequencePhoto) result;
                // The upload result is cast to SequencePhoto, and its url is what submitQA later
                // sends as feedbookPicture.
                imgUrl = s.url;
                logger.v("imgurl:" + imgUrl);
                // Hides the add placeholder and shows the preview view in its place.
                addImageView.setVisibility(View.GONE);
                imageQa.setVisibility(View.VISIBLE);
                // bmp is normally set here, because uploads start only from a decoded bitmap.
                // Otherwise the inherited imageLoader fetches the picture from imgUrl.
                if (bmp != null) {
                    imageQa.setImageBitmap(bmp);
                } else {
                    imageLoader.displayImage(imgUrl, imageQa, options);
                }
                hideProgressBar();
                break;
            default:
                break;
        }

    }

    @Override
    public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
        hideProgressBar();
        switch (msg) {
            case MSG_SEND:
                // A failed submit stays silent unless the server supplied a message.
                if (error != null && !TextUtils.isEmpty(error.msg)) {
                    Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
                }
                break;
            case MSG_UPLOAD_PICTURE_SEQUENCE:
                // The fixed toast ignores error. imgUrl is left unchanged, so a picture uploaded
                // earlier is still sent on submit.
                Toast.makeText(this, "啊哦，上传图片失败~请重试", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Hardware back leaves with the same slide animation as the back view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The EditText argument is ignored. afterTextChanged always reads mContent and trims it, so
     * whitespace-only text keeps submit unclickable and gray.
     */
    public class mTextWatcher implements TextWatcher {

        public mTextWatcher(EditText ed) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String content = mContent.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                submitBtn.setClickable(true);
                submitBtn.setTextColor(greenTextColors);
            } else {
                submitBtn.setClickable(false);
                submitBtn.setTextColor(grayTextColors);
            }

        }
    }
}
