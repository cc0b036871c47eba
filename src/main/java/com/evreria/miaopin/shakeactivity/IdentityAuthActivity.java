/*
 * Runs a two-step identity verification screen: the first "next" tap swaps the description panel
 * for a photo panel, where the user takes or picks a photo through a bottom dialog. handlePicture
 * decodes the chosen image, stores the bitmap and local path in fields, and posts SHOW_IMG to
 * mHandler so the preview and the "done" button update on the main thread. Tapping "done" uploads
 * the file at localPath, and the URL in that reply is sent in a second request whose success
 * closes the screen with RESULT_OK. A failure of either request hides the progress bar and toasts
 * the server message, if there is one.
 */
package com.evreria.miaopin.shakeactivity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.UploadPictureSequenceRequest;
import com.evreria.miaopin.buisnessrequest.UserAuthIdentityRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.model.ProductImageInfo;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.request.JYBAsyncHttpClient;
import com.evreria.miaopin.util.AnimationUtils;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.ImageUtils;
import com.evreria.miaopin.view.IOSBottomPopDialog;
import com.evreria.miaopin.view.drag.DragAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;

/**
 * 
 * @ClassName: IdentityAuthActivity
 * @Description: 身份证认证
 */
public class IdentityAuthActivity extends TranslateAnimationActivity implements View.OnClickListener, IRequestResultListener {

	private final static IJYBLog logger = JYBLogFactory
			.getLogger("IdentityAuthActivity");
	
    /**
     * Request codes handed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery pick.
     */
    public final static int REQUEST_CODE_CAPTURE_PHOTO = 1003;
	public final static int REQUEST_CODE_SELECT_PHOTO = 1004;

    /**
     * Message codes for mHandler: SHOW_IMG refreshes the preview after a decode, and
     * HANDLER_SET_IMG dismisses mProgress.
     */
    public static final int SHOW_IMG = 5;
	public static final int HANDLER_SET_IMG = 6;

	/**
	 * msgType values given to the requests and switched on in onSuccess, so the upload reply can
	 * be told apart from the identity submission reply.
	 */
	private static final int USER_AUTH_IDENTITY = 1;
	private static final int MSG_UPLOAD_PICTURE_SEQUENCE = 99;

	private TextView titTextView;
	private Button cancelBtn, nextBtn, againBtn,lookBigImgBtn;
	private ImageView photographIV;
	private View textDescView, photographView;
	//身份验证的步骤描述
	private String TEXT_DESC = "text_desc";
	private String PHOTOGRAPH = "photograph";
	/**
	 * Current step, compared with equals in nextBtnEvent; it moves from TEXT_DESC to PHOTOGRAPH
	 * and never back.
	 */
	private String AUTH_STEP = TEXT_DESC;

    /**
     * Written by handlePicture, possibly on a background thread, and read by mHandler (bitmap) and
     * nextBtnEvent (localPath).
     */
    private Bitmap bitmap = null;
    private String localPath,bigPicPath;
    private long mVisibleMemSize = -1;//内存区域的可用空间
	private String authImgUrl = "";
	private AsyncHttpClient client = null;
    /**
     * Camera output target set in takePhotoFromCamera; onCapturePicFromCamera reads it, so it must
     * be set before the capture result arrives.
     */
    private File tempFile;

    private Dialog mPopDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_auth);
		AppUtil.clearPicCache(this);

		client = new JYBAsyncHttpClient();
		// Two-minute timeout (120000 ms) for uploads sent with this client; the identity
		// submission is posted without it.
		client.setTimeout(120000);
		client.setUserAgent(HttpManager.getUAString(this));

		titTextView = (TextView) findViewById(R.id.title);
		titTextView.setText("身份认证");
		cancelBtn = (Button) findViewById(R.id.identity_auth_cancelbtn);
		nextBtn = (Button) findViewById(R.id.identity_auth_nextbtn);
		cancelBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		textDescView = findViewById(R.id.identity_auth_desc_layout);
		photographView = findViewById(R.id.identity_auth_photograph_layout);
		photographIV = (ImageView) findViewById(R.id.identity_auth_ex_img);
		photographIV.setOnClickListener(this);
		againBtn = (Button) findViewById(R.id.identity_auth_img_againbtn);
		againBtn.setOnClickListener(this);

		lookBigImgBtn = (Button) findViewById(R.id.identity_auth_look_bigimg_btn);
		lookBigImgBtn.setOnClickListener(this);
		
        // Bytes divided twice by 1024 gives megabytes; for example, 2147483648 bytes becomes 2048,
        // which is passed to decodeBitmap3.
        this.mVisibleMemSize = AppUtil.getAvailableInternalMemorySize() / 1024 / 1024;
		logger.v(" mVisibleMemSize = "+this.mVisibleMemSize);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.identity_auth_cancelbtn:
			cancelBtnEvent();
			break;
		case R.id.identity_auth_nextbtn:
			nextBtnEvent();
			break;
		case R.id.identity_auth_img_againbtn:
            addImgView();
			break;
            case R.id.identity_auth_look_bigimg_btn:
                Intent intent = new Intent(this, IdentityAuthBigImgActivity.class);
                intent.putExtra("imgPath", localPath);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			    break;
          // These ids belong to the picker popup built in addImgView with this activity as
          // listener; each choice also closes the dialog.
          case R.id.takephoto_new:
              takePhotoFromCamera();
              dismissPopDialog();
              break;
          case R.id.selectphoto_new:
              selectPhotoLocal();
              dismissPopDialog();
              break;
          case R.id.cancel_new:
              dismissPopDialog();
              break;
		default:
			break;
		}
	}

	/**
	 * Keeps the dialog in mPopDialog so dismissPopDialog can close it once a choice is made.
	 */
	private void addImgView() {
		View popupView = AnimationUtils.popupSelectPicMode(IdentityAuthActivity.this,"选择上传的图片",this);
		mPopDialog = IOSBottomPopDialog.showAlert(popupView);
	}
	/**
	 * 上传身份图片
	 * @param picpath
	 * @param key
	 */
	private void uploadPictureSequence(String picpath, int key){
		// Sends the file as multipart field "upload_file", and the reply reaches onSuccess as
		// MSG_UPLOAD_PICTURE_SEQUENCE; if the file cannot be attached, the exception is printed
		// and the request is still posted.
		RequestParams param = new RequestParams();
		UploadPictureSequenceRequest upload = new UploadPictureSequenceRequest(this, param, this, MSG_UPLOAD_PICTURE_SEQUENCE,key);
		try {
			param.put("upload_file", new File(picpath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		param.put("product", "mall");
		param.put("company_id", "");
		param.put("shopweb_id", "");
		HttpManager.getInstance().post(upload, client);
	}
	private void uploadPictureSequence(Bitmap bp, int key){
        // Streams the bitmap under a generated file name; a null bitmap sends nothing.
        if (bp != null) {
			String picName = AppUtil.getPhotoFileName();
			RequestParams param = new RequestParams();
			UploadPictureSequenceRequest upload = new UploadPictureSequenceRequest(this, param, this,
					MSG_UPLOAD_PICTURE_SEQUENCE,key);
			param.put("upload_file", AppUtil.Bitmap2InputStream(bp), picName);
			param.put("product", "mall");
			HttpManager.getInstance().post(upload, client);
		}
	}
	
	/**
	 * 身份认证
	 */
	private void userAuthIdentity(){
		RequestParams param = new RequestParams();
		UserAuthIdentityRequest request = new UserAuthIdentityRequest(this,
				param, this, USER_AUTH_IDENTITY);
		// The URL comes from the upload reply, so this request only makes sense after the upload
		// succeeds.
		param.put("authIdentityImage", authImgUrl);
		HttpManager.getInstance().post(request);
	}
	
	@Override
	public void onSuccess(int msgType, Object bean) {
		switch (msgType) {
		case MSG_UPLOAD_PICTURE_SEQUENCE:
			UploadPictureSequenceRequest.SequencePhoto seq = (UploadPictureSequenceRequest.SequencePhoto)bean;
			// The upload success chains straight into the submission, and the progress bar stays
			// shown until the second reply hides it.
			authImgUrl = seq.url;
			logger.v("pic path====="+authImgUrl);
			userAuthIdentity();
			break;
		case USER_AUTH_IDENTITY:
			hideProgressBar();
			Toast.makeText(IdentityAuthActivity.this, "提交成功，等待审核",
					Toast.LENGTH_LONG).show();
			AppUtil.sendRefreshUserCenterIntent();
			this.setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

    private void dismissPopDialog() {
        // Nulling the reference makes repeated calls no-ops.
        if (mPopDialog != null) {
            mPopDialog.dismiss();
            mPopDialog = null;
        }
    }
	private void takePhotoFromCamera(){
		Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
        tempFile = AppUtil.getPhotoFile();
		// The camera writes the full image to tempFile via EXTRA_OUTPUT, so the result intent's
		// data is not read for captures.
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(tempFile));
		startActivityForResult(captureIntent, REQUEST_CODE_CAPTURE_PHOTO);
	}
	
	private void selectPhotoLocal(){
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
	}
	
	private void cancelBtnEvent(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private void nextBtnEvent(){
		// First tap shows the photo panel and disables "done" until SHOW_IMG re-enables it after
		// an image is decoded.
		if(AUTH_STEP.equals(TEXT_DESC)){
			photographView.setVisibility(View.VISIBLE);
			photographView.setAnimation(AnimationUtils.showViewAnimation_left());
			textDescView.setVisibility(View.GONE);
			textDescView.setAnimation(AnimationUtils.hideViewAnimation_right());
			AUTH_STEP = PHOTOGRAPH;
			nextBtn.setText("完成");
			nextBtn.setTextColor(getResources().getColor(R.color.gray));
			nextBtn.setEnabled(false);
			photographIV.setEnabled(true);
		}else if(AUTH_STEP.equals(PHOTOGRAPH)){
			// Second tap starts the upload of the decoded image at localPath.
			showProgressBar();
			uploadPictureSequence(localPath, 0);
		}
	}
	
	@Override
	public void onFailure(int msgType, AbsBusinessRequest.BaseResult error) {
		hideProgressBar();
		if (error != null && !TextUtils.isEmpty(error.msg)) {
			Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled captures or picks are ignored, and the preview stays unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAPTURE_PHOTO: // 拍照
				onCapturePicFromCamera();
				break;
			case REQUEST_CODE_SELECT_PHOTO:
				selectPicFromMedia(data);
				break;
			}

		}
	}
	
	private void selectPicFromMedia(Intent data){
		Uri selectedImageUri = data.getData();
		if (selectedImageUri != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			// 将URI转换为String类型
			Cursor actualimagecursor = managedQuery(selectedImageUri, proj,
					null, null, null);
			String img_path = "";
			try {
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				img_path = actualimagecursor
						.getString(actual_image_column_index);
				handlePicture(img_path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//拍照后回调
	private void onCapturePicFromCamera(){
		// Decoding runs off the main thread, so handlePicture must reach the UI only through
		// runOnUiThread and mHandler.
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				try {
					// The media scan broadcast lets the new photo appear in the gallery.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(tempFile)));
					handlePicture(tempFile.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		task.execute("");
	}
	//处理图片
	private DragAdapter.DragItem handlePicture(String originalPicPath) {
		// Decodes with the available memory in MB; a null result does nothing, and a null bitmap
		// shows a toast. Either way the method returns null.
		ProductImageInfo productImageInfo = ImageUtils.decodeBitmap3(this,originalPicPath, mVisibleMemSize);
		if (productImageInfo != null) {
			bitmap = productImageInfo.getBitmap();
			localPath = productImageInfo.getLocalPath();
			bigPicPath = productImageInfo.getBigPicPath();
			if (bitmap == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								IdentityAuthActivity.this.getApplicationContext(),
								"检测到有图片不存在,未选取", 3000
								).show();
					}
				});
			} else {
				mHandler.sendEmptyMessage(SHOW_IMG);
			}
		}
		return null;
	}
    private void showPicHandleDialog() {
        showProgressBar();
    }
	
	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_IMG:
			    photographIV.setImageBitmap(bitmap);
			    againBtn.setText("重新拍摄");
			    lookBigImgBtn.setVisibility(View.VISIBLE);
			    nextBtn.setTextColor(getResources().getColor(R.color.green_text_color));
			    nextBtn.setEnabled(true);
				break;
			case HANDLER_SET_IMG:
				if(mProgress!=null){
					mProgress.dismiss();
				}
				break;
			}
		}
	};
}
