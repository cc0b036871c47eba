/*
 * Receives broadcasts from the Getui push SDK, registers the device with the app's server, and
 * turns pass-through payloads into tappable notifications. An action of 10002 carries the client
 * id, which is saved, tagged with the app version and posted to the server by bindPush; the
 * server's answer comes back to onSuccess or onFailure under request code 15. An action of 10001
 * carries a message, which is acknowledged to the SDK and then passed to onPayLoad. onPayLoad
 * parses the JSON, generateJumpIntent picks the screen for its "opentype", and sendNotification
 * posts it. Every other action is ignored.
 */
package com.evreria.miaopin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evreria.miaopin.buisnessrequest.BindPushRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.shakeactivity.ApplyTryingActivity;
import com.evreria.miaopin.shakeactivity.MainActivity;
import com.evreria.miaopin.shakeactivity.ProbationReportDetailActivity;
import com.evreria.miaopin.shakeactivity.UserMessageActivity;
import com.evreria.miaopin.shakeactivity.UserProbationsActivity;
import com.evreria.miaopin.shakeactivity.WebViewActivity;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.loopj.android.http.RequestParams;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MiaopinPushReceiver extends BroadcastReceiver implements IRequestResultListener {
    private static final IJYBLog logger = JYBLogFactory.getLogger("MiaopinPushReceiver");
    /**
     * Request code for the bind call; onSuccess and onFailure switch on it to tell that result
     * apart from any other.
     */
    public static final int BIND_PUSH_RECEIVER = 15;
    /**
     * The constants below are values of a payload's "opentype", and generateJumpIntent maps each
     * one to a screen; a value with no case, such as 6, falls to its default and opens the main
     * screen.
     */
    public static final int LOSE_PASS_AUTH = 3;
    public static final int PROBATION_SEND = 4;
    public static final int PASS_AUTH = 10;
    public static final int REPORT_OK_MIAODOU = 9;
    public static final int WRITE_REPORT = 11;
    public static final int DEFAULT_TYPE = 0;
    public static final int GET_PROBATION = 1;
    public static final int LOSE_PROBATION = 2;
    public static final int REPORT_OK = 5;
    public static final int NOTICE = 12;
    /**
     * Fetched again on every sendNotification call, so it stays null until the first notification.
     */
    private NotificationManager mNotificationManager;

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing "action" extra reads as 0, which matches no case and falls to default.
        logger.v("GetuiSdkDemo onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            // Pass-through message payload
            case 10001: {
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                logger.v("taskid:" + taskid + "   messageid:" + messageid);
                // The receipt goes back to the SDK with code 90001 before the payload is checked,
                // so a message with no payload is still acknowledged.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                logger.v("第三方回执接口调用:" + (result ? "成功" : "失败"));
                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    logger.v("个推消息：data:" + data);
                    onPayLoad(context, data);
                }
                break;
            }
            // Client id assigned
            case 10002: {
                String cid = bundle.getString("clientid");
                logger.v("个推ClientId：" + cid);
                // A null or empty client id skips saving, tagging and binding altogether.
                if (!TextUtils.isEmpty(cid)) {
                    // Stored under "bind_client_id" before the server call, so the id is kept even
                    // if the bind later fails.
                    FileUtils.saveString("bind_client_id", cid);
                    String version = AppUtil.getAppVersion(context);
                    PushManager pushManager = new PushManager();
                    Tag tag = new Tag();
                    // The device gets a single tag whose name is the app version string; setTag's
                    // result code is only logged.
                    tag.setName(version);
                    Tag[] tags = {tag};
                    int setTag = pushManager.setTag(context, tags);
                    logger.v("setTag=====" + setTag);
                    // Binding runs on every id broadcast, so if the same id arrives again it is
                    // posted again.
                    bindPush(context, cid);
                }
                break;
            }
            default:
                break;
        }
    }

    private void bindPush(Context context, String clientId) {
        RequestParams params = new RequestParams();
        // The request body is clientId plus osType "1"; this receiver is passed as the listener so
        // the outcome reaches onSuccess or onFailure tagged with BIND_PUSH_RECEIVER.
        params.put("clientId", clientId);
        params.put("osType", "1");
        BindPushRequest request = new BindPushRequest(context, params, this, BIND_PUSH_RECEIVER);
        HttpManager.getInstance().post(request);
    }

    /**
     * Empty data is ignored, and malformed JSON is logged and dropped without a notification. A
     * missing "opentype" reads as 0 (main screen), a missing "msg" reads as an empty string, and a
     * missing "customcontent" reads as an empty object.
     */
    private void onPayLoad(Context context, String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Example: {"opentype":5,"msg":"hi","customcontent":{"reportId":"7"}} gives a
                // notification reading "hi" that opens ProbationReportDetailActivity with the
                // extra reportId "7".
                int openType = jsonObject.optInt("opentype");
                String msg = jsonObject.optString("msg");
                JSONObject customcontent = jsonObject.optJSONObject("customcontent");
                if (customcontent == null) {
                    customcontent = new JSONObject();
                }
                sendNotification(context, customcontent, msg, openType);
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here; the opt getters return defaults
                // instead of throwing.
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(Context context, JSONObject customcontent, String msg, int opentype) {
        this.mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = generateJumpIntent(context, opentype, customcontent);
        // A random non-negative id gives each push its own notification instead of replacing the
        // previous one; as the request code it gives each its own PendingIntent and extras.
        int id = new Random().nextInt(Integer.MAX_VALUE);
        // With FLAG_UPDATE_CURRENT, if a PendingIntent with this request code already exists, its
        // extras are replaced by this intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // DEFAULT_ALL: default sound, vibration and lights.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.app_logo).setContentTitle("妙品").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setContentText(msg);
        mBuilder.setContentIntent(contentIntent);
        // The random id is used both as the PendingIntent request code and as the notification id.
        // nextInt can return an id already in use, and then the earlier notification is replaced.
        this.mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Cases 2, 5 and 12 read their extras from customcontent; a key it lacks gives an empty extra.
     * Unknown types open the main screen.
     */
    private Intent generateJumpIntent(Context context, int opentype, JSONObject jsonObject) {
        Intent intent;
        // Several types share a screen: 1, 4 and 11 all open UserProbationsActivity, and 3 and 9
        // both open UserMessageActivity. Example: opentype 12 with customcontent {"link":"x"}
        // starts WebViewActivity with the extra "url" set to "x".
        switch (opentype) {
            case DEFAULT_TYPE:
                intent = new Intent(context, MainActivity.class);
                break;
            case GET_PROBATION:
                intent = new Intent(context, UserProbationsActivity.class);
                break;
            case LOSE_PROBATION:
                intent = new Intent(context, ApplyTryingActivity.class);
                String probationId = jsonObject.optString("probationId");
                intent.putExtra("probationId", probationId);
                break;
            case LOSE_PASS_AUTH:
                intent = new Intent(context, UserMessageActivity.class);
                break;
            case PROBATION_SEND:
                intent = new Intent(context, UserProbationsActivity.class);
                break;
            case REPORT_OK:
                intent = new Intent(context, ProbationReportDetailActivity.class);
                String reportId = jsonObject.optString("reportId");
                intent.putExtra("reportId", reportId);
                break;
            case REPORT_OK_MIAODOU:
                intent = new Intent(context, UserMessageActivity.class);
                break;
            case WRITE_REPORT:
                intent = new Intent(context, UserProbationsActivity.class);
                break;
            case NOTICE:
                intent = new Intent(context, WebViewActivity.class);
                String url = jsonObject.optString("link");
                intent.putExtra("url", url);
                break;
            default:
                intent = new Intent(context, MainActivity.class);
                break;
        }
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override // com.evreria.miaopin.request.IRequestResultListener
    public void onSuccess(int msg, Object obj) {
        // The result object is not read; a successful bind is only logged, and any other code does
        // nothing.
        switch (msg) {
            case BIND_PUSH_RECEIVER:
                logger.v("绑定成功");
                return;
            default:
                return;
        }
    }

    @Override // com.evreria.miaopin.request.IRequestResultListener
    public void onFailure(int msg, AbsBusinessRequest.BaseResult result) {
        // A failed bind is only logged, with no retry, and the client id saved earlier stays
        // stored.
        switch (msg) {
            case BIND_PUSH_RECEIVER:
                logger.v("绑定失败");
                return;
            default:
                return;
        }
    }
}
