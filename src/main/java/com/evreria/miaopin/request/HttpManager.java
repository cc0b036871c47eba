/*
 * Sends AbsBusinessRequest objects through one shared AsyncHttpClient, whose timeout and user
 * agent are set the first time getInstance runs. For an encrypted request, the parameters are
 * sorted, URL-decoded and turned into a JSON object, which DESHelper encrypts and which is posted
 * as the single field edata; otherwise mParams is posted as it is. The URL is a host followed by
 * createRequestMethod(), and the host is HostUtil.HOST except for the register and picture-upload
 * types marked by req_type. A JYBAsyncHttpResponseHandler made for each call routes the answer
 * back to the request's listener.
 */
package com.evreria.miaopin.request;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.DESHelper;
import com.evreria.miaopin.util.HostUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
	private static final IJYBLog logger = JYBLogFactory
			.getLogger("HttpManager");
	private static HttpManager instance;
	private static AsyncHttpClient mClient = new JYBAsyncHttpClient();
	// 请求成功的响应码
	public static final int CODE_SUCCESS = 10000;
	// 网络不稳定、无网络中的网络错误码
	public static final int FAIL_RESULT_CODE_NETWORK = -100;
    /**
     * Set in getInstance; the two-argument post reads it, so getInstance must have run before that
     * overload is used.
     */
    private static Context context;
	private HttpManager() {

	}

	/**
	 * The client setup and the user agent are done before the lock is taken; the instance is
	 * checked again inside the lock, so only one HttpManager is created.
	 */
	public static HttpManager getInstance() {
		if (instance == null) {
			// 120000 ms, which is two minutes.
			mClient.setTimeout(120000);
			context = AppUtil.getAppContext();
			String ua = getUAString(context);
			mClient.setUserAgent(ua);
            logger.v(" ua = " + ua);
			synchronized (mClient) {
				if (instance == null) {
					instance = new HttpManager();
				}
			}
		}
		return instance;
	}

    /**
     * Builds "miaopin <version>(Android; <sdk>; <release>; <width>_<height>; <network>; <brand>;
     * <model>; <language>;<IMEI>)"; spaces in the brand and model become underscores so that each
     * one stays a single token.
     */
    public static String getUAString(Context context) {
        String brand = Build.BRAND.replaceAll(" ", "_");
        String model = Build.MODEL.replaceAll(" ", "_");
        String IMEI = AppUtil.getIMEI(context);
        int sdkversion = Integer.parseInt(Build.VERSION.SDK);
        String appVersion = AppUtil.getAppVersion(context);
        String macadrr = AppUtil.getLocalMacAddress(context);
        String networktype = AppUtil.getNetWorkType(context);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String language = Locale.getDefault().getLanguage();
        String firmware = Build.VERSION.RELEASE;

        String ua = "miaopin" + " " + appVersion + "(Android; "+sdkversion
                +"; "+firmware+ "; " + AppUtil.getScreenWidth() + "_"
                + AppUtil.getScreenHeight() + "; "
                + networktype + "; " + brand + "; " + model + "; "
                + language + ";" + IMEI + ")";
        return ua;
    }

	/**
	 * Every branch posts asynchronously, so this returns before any listener callback runs.
	 */
	public void post(AbsBusinessRequest request) {
        if(request != null){
            JYBAsyncHttpResponseHandler resultHander = new JYBAsyncHttpResponseHandler(
                    request);
            
            if(request.isEncopy){
            String finalString  = getFinalPostData(request);
           
            request.mFinalParams = new RequestParams();
            try {
                // If encryption throws, the exception is only printed and mFinalParams stays
                // empty, so the post goes out with no edata field.
                request.mFinalParams.put("edata", DESHelper.encrypt(finalString, "YOUR_KEY"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            logger.v("请求加密后的参数:"+request.mFinalParams.toString());
            // req_type is static, so this tests the shared value; resetting it after the post
            // sends the next request to HostUtil.HOST unless that request sets the type again.
            if(request.req_type.equals("regist_req")){
                String Host = "http://www.shop-api.example/index.php/";
                mClient.post(Host + request.createRequestMethod(),
                        request.mFinalParams, resultHander);
                request.req_type = "reqType";
                logger.v("注册请求的url：" + Host
                        + request.createRequestMethod());
            }else{
                mClient.post(HostUtil.HOST + request.createRequestMethod(),
                        request.mFinalParams, resultHander);
                logger.v("请求的url：" + HostUtil.HOST
                        + request.createRequestMethod());
            }
            
            }else{
                // Unencrypted requests post mParams itself, so here mFinalParams and mParams are
                // the same object.
                request.mFinalParams = request.mParams;
                logger.v("请求没有加密，最终参数："+request.mFinalParams.toString());
                
                if(request.req_type.equals("upload_pic")){//不加密的特殊接口，为上传图片类，图片类的url比较特殊，需要另外指定
                    String uploadPicHost = "http://www.shop-api.example/index.php/";
                    mClient.post(uploadPicHost + request.createRequestMethod(),
                            request.mParams, resultHander);
                    request.req_type = "reqType";
                    logger.v("图片请求的url：" + uploadPicHost
                            + request.createRequestMethod());
                }else{
                    mClient.post(HostUtil.HOST + request.createRequestMethod(),
                            request.mParams, resultHander);
                    logger.v("请求的url：" + HostUtil.HOST
                        + request.createRequestMethod());
                }
                
            }
            
        }
	}
	
    
    /**
     * Like post(request), but it sends through the given client. On the encrypted path req_type is
     * ignored, and v and client are added in clear next to edata. On the upload_pic path the post
     * still goes through the shared mClient.
     */
    public void post(AbsBusinessRequest request, AsyncHttpClient client) {
        if(request != null){
            JYBAsyncHttpResponseHandler resultHander = new JYBAsyncHttpResponseHandler(
                    request);
            if(request.isEncopy){
                String finalString  = getFinalPostData(request);
             
                request.mFinalParams = new RequestParams();
                try {
                    request.mFinalParams.put("edata", DESHelper.encrypt(finalString, "YOUR_KEY"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                logger.v("图片上传，请求加密后的参数:"+request.mFinalParams.toString());
                request.mFinalParams.put("v", AppUtil.getAppVersion(context));// 版本标记
                request.mFinalParams.put("client", "android");// 客户标记
                
                client.post(HostUtil.HOST + request.createRequestMethod(),
                           request.mFinalParams, resultHander);
                
            }else{
                request.mFinalParams = request.mParams;
                if(request.req_type.equals("upload_pic")){//不加密的特殊接口，为上传图片类，图片类的url比较特殊，需要另外指定
                    String uploadPicHost = "http://www.shop-api.example/index.php/";
                    // mFinalParams is the same object as mParams here, so these puts also go into
                    // the mParams posted below.
                    request.mFinalParams.put("v", AppUtil.getAppVersion(context));// 版本标记
                    request.mFinalParams.put("client", "android");// 客户标记
                    mClient.post(uploadPicHost + request.createRequestMethod(),
                            request.mParams, resultHander);
                    request.req_type = "reqType";
                    logger.v("post图片上传参数:" +  request.mFinalParams.toString());
                    logger.v("post图片请求的url：" + uploadPicHost
                            + request.createRequestMethod());
                }else{
                    client.post(HostUtil.HOST + request.createRequestMethod(),
                           request.mParams, resultHander);
                    logger.v("post图片上传，请求的url：" + HostUtil.HOST
                            + request.createRequestMethod());
                }
            }
        }
    }
	/**
	 * 将请求参数按名称排序后转换为待加密的json串
	 */
	private String getFinalPostData(AbsBusinessRequest request){
	    // Returns the JSON text that gets encrypted; for a=1&b=x+y it returns {"a":"1","b":"x y"},
	    // because URLDecoder turns "+" into a space.
	    JSONObject finalJsonObject = new JSONObject();
	    String params = request.mParams.toString();
	    logger.v("data---->"+params);
	    try {// 按表单编码取参数，值里的“&”“=”不再拆开，下面逐个解码
	        // If reading the entity fails, the toString() form from above is split instead.
	        params = EntityUtils.toString(request.mParams.getEntity(null));
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    String[] pStrings = params.split("&");
	    Arrays.sort(pStrings);
	    for (int i = 0; i < pStrings.length; i++) {
          // Encoded values carry "=" as %3D, so a pair normally splits into exactly a name and a
          // value; "page=" splits to a single element because trailing empty strings are dropped,
          // and it then gets an empty value.
          String[] twoStrings = pStrings[i].split("=");
          if(twoStrings.length == 1){
              twoStrings =  new String[] {twoStrings[0],""};
          }
          if(twoStrings.length >= 1){
              try {
                  twoStrings[1] = URLDecoder.decode(twoStrings[1], "UTF-8");
                  // This field holds JSON array text such as [1,2], so it is stored as a
                  // JSONArray; if the text fails to parse, the JSONException is caught and the key
                  // is left out.
                  if(twoStrings[0].equals("dictionaryItemIds")){//dictionaryItemIds带[]号的数据
                      JSONArray array = new JSONArray(twoStrings[1]);
                      finalJsonObject.putOpt(twoStrings[0], array);
              }else{
                  finalJsonObject.putOpt(twoStrings[0], twoStrings[1]);
            }
         } catch (JSONException | UnsupportedEncodingException e) {
             e.printStackTrace();
        }
      }
	}
        logger.v("请求待加密参数json：" + finalJsonObject.toString());
        String s = finalJsonObject.toString();
        try {
            URLEncoder.encode(s,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
	    
	    return finalJsonObject.toString();
	}
	
	
	
}
