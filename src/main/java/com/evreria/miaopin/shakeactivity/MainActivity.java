/*
 * Hosts the app's main screen: a three-tab page of fragments, a one-time guide layer over the
 * tryout tab, a profile button, and a double-press back exit. During onCreate it builds the tabs,
 * registers the chat receivers and listeners, decides whether the guide layer is needed, caches
 * the region list and sends a version check. Server replies come back through onSuccess and
 * onFailure, keyed by the request id passed when each request was built. Receivers and listeners
 * registered in registerReceivers are released in onDestroy. The static mCurrentTab is rewritten
 * by onCreate and by every tab change.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.NewAppAlertDialog;
import com.evreria.miaopin.activity.NewProcessDialog;
import com.evreria.miaopin.application.BoxApplication;
import com.evreria.miaopin.buisnessrequest.GetCityListRequest;
import com.evreria.miaopin.buisnessrequest.SoftWareUpdateRequest;
import com.evreria.miaopin.chat.ChatActivity;
import com.evreria.miaopin.fragment.BaseFragment;
import com.evreria.miaopin.fragment.FineGoodsFragment;
import com.evreria.miaopin.fragment.MarketFragment;
import com.evreria.miaopin.fragment.TryoutFragment;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUpdateUtil;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.Constants;
import com.evreria.miaopin.util.FileUtils;
import com.evreria.miaopin.view.SlideTab;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends
        TranslateAnimationActivity implements IRequestResultListener,
        View.OnClickListener, SlideTab.ITabSlidListener {
    /**
     * Tab indices follow the order in which initTabHost adds the fragments: fine goods, tryout,
     * then market at index 2.
     */
    public static final int TAB_FINEGOODS = 0;
    public static final int TAB_TRYOUT = 1;
    private static final IJYBLog logger = JYBLogFactory
            .getLogger("MainActivity");
    public static final int LOAD_CART_LIST = 4;
    public static final int BIND_PUSH_RECEIVER = 5;
    public static final int CHECK_SOFT_UPDATE = 3;
    /**
     * onSuccess and onFailure compare their msg argument against this id to recognise the
     * version-check reply.
     */
    private static final int REQUEST_CHECK_VERSION = 0X000006;// request code of the version check
    public static final int GET_SHOP_WAY_INFO = 9;
    public static final String JUMP_INDEX = "jump_index";
    /**
     * Tab to open first, read from the launching intent's JUMP_INDEX extra; it defaults to the
     * fine goods tab when the extra is absent.
     */
    private int mJumpIndex = 0;
    /**
     * Static, so it outlives a single instance; onCreate resets it before the tabs are built, and
     * onTabSelected overwrites it on each change.
     */
    public static int mCurrentTab = TAB_FINEGOODS;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long mExitTime;
    private boolean mFirstTime = true;// whether the tryout tab has not been opened yet
    private MyConnectionListener mConnectionListener;
    private MyContactListener mContactListener;
    private MyGroupChangeListener mGroupChangeListener;
    protected NewProcessDialog mProgress;
    private FineGoodsFragment fineGoodsFragment;
    private MarketFragment mMarketFragment;
    private TryoutFragment mTryoutFragment;

    private View mMiaodouGuideView;// guide layer shown on the tryout tab
    /**
     * Loaded from the stored "is_miaodou_guide" flag in onCreate and set to true once either guide
     * button is tapped.
     */
    private boolean isGuide;// whether the guide layer has already been dismissed

    /**
     * True until onTabSelected first runs on the fine goods tab; that first visit skips startRoll,
     * and every later one calls it.
     */
    private boolean isFirst=true;
    /**
     * Receives new chat messages
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.i("MainActivity\uff1a\u6536\u5230\u65b0\u6d88\u606f\u2026\u2026");
            String from = intent.getStringExtra("from");
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance()
                    .getMessage(msgId);
            // leave the message to the chat page if it is showing this conversation
            if (ChatActivity.activityInstance != null) {
                // Group messages are matched by their recipient, the group, against the open chat;
                // one-to-one messages are matched by their sender.
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    if (message.getTo().equals(
                            ChatActivity.activityInstance
                                    .getToChatUsername())) {
                        return;
                    }
                } else {
                    if (from.equals(ChatActivity.activityInstance
                            .getToChatUsername())) {
                        return;
                    }
                }
            }
            // Stops the ordered broadcast from going further. Then the inherited notifyNewMessage
            // handles the message, and a refresh broadcast is sent to any listener registered for
            // that action.
            abortBroadcast();

            notifyNewMessage(message);
            Intent i = new Intent();
            i.setAction("com.evreria.miaopin.refresh");
            sendBroadcast(i);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are reset here because a new instance starts on the fine goods tab with the
        // tryout tab not yet opened.
        mCurrentTab = TAB_FINEGOODS;
        mFirstTime = true;
        Intent intent = getIntent();
        mJumpIndex = intent.getIntExtra(MainActivity.JUMP_INDEX,
                MainActivity.TAB_FINEGOODS);
        // The push service is initialised with the application context, not the activity, before
        // the layout is set.
        PushManager.getInstance().initialize(getApplicationContext());
        setContentView(R.layout.activity_tab);
        // initTabHost runs before initGuideView, so the onTabSelected call it makes still sees a
        // null guide view and cannot show the guide at launch.
        initTabHost();
        registerReceivers();
        // guide layer not dismissed yet by default
        isGuide = FileUtils.getBoolean("is_miaodou_guide", false);
        // The guide view is only looked up and wired when it has not been dismissed; otherwise
        // mMiaodouGuideView stays null, and onTabSelected's null check keeps it hidden.
        if (!isGuide) {
            initGuideView();
        }

        findViewById(R.id.iv_home_tab_user_rel).setOnClickListener(this);

        loadCityList();
        checkVersionForUpdate();
    }

    /**
     * Sets up the guide layer
     */
    private void initGuideView() {
        mMiaodouGuideView = findViewById(R.id.probation_miaodou_guide);
        RelativeLayout guideLayout = (RelativeLayout) findViewById(R.id.miaodou_guide_rl);
        // Converts a 150 dp top offset to pixels for this screen before applying it to the guide
        // layout.
        int topMar = AppUtil.DensityUtil.dip2px(this, 150.0F);
        // The cast requires the guide layout's parent to be a LinearLayout; any other parent type
        // would throw a ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) guideLayout
                .getLayoutParams();
        layoutParams.topMargin = topMar;
        guideLayout.setLayoutParams(layoutParams);

        // Both guide buttons route to this activity's onClick, which tells them apart by view id.
        mMiaodouGuideView.findViewById(R.id.miaodou_guide_close).setOnClickListener(
                this);
        mMiaodouGuideView.findViewById(R.id.miaodou_guide_jump).setOnClickListener(
                this);
    }

    /**
     * Asks the server whether a newer version exists
     */
    private void checkVersionForUpdate() {
        RequestParams params = new RequestParams();
        // The installed version code is sent as a string, together with the channel value read
        // from the manifest meta-data and a fixed system type.
        params.put("versionNumber", "" + AppUtil.getAppVersionCode(this));
        String channel = AppUtil.getMetaDataValue(this, "UMENG_CHANNEL");
        params.put("downChannel", channel);
        params.put("systemType", "1");
        // This activity acts as both context and result listener, so the reply arrives in
        // onSuccess or onFailure tagged with REQUEST_CHECK_VERSION.
        SoftWareUpdateRequest request = new SoftWareUpdateRequest(
                this, params, this, REQUEST_CHECK_VERSION);
        HttpManager.getInstance().post(request);
    }

    /**
     * Stores the bundled region data locally and loads it from the server
     * only when the local cache is empty.
     */
    private void loadCityList() {
        // The bundled area.json asset is written into the REGIONS cache before the cache is read.
        // The server request below therefore only runs when the value read back is empty.
        String json = AppUtil.readAssertResource(this, "area.json");
        FileUtils.saveString(Constants.REGIONS, json);

        String cityCacheList = FileUtils.getString(Constants.REGIONS, null);
        if (TextUtils.isEmpty(cityCacheList)) {
            RequestParams params = new RequestParams();
            // Built with request id 0, which matches neither switch in onSuccess or onFailure, so
            // any reply falls into their default branches.
            GetCityListRequest request = new GetCityListRequest(this,
                    params, this, 0);
            HttpManager.getInstance().post(request);
        } else {
            logger.v("\u4ece\u672c\u5730\u8bfb\u53d6\u57ce\u5e02\u6570\u636e");
        }
    }

    /**
     * Registers the chat receivers and listeners
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(EMChatManager
                .getInstance().getNewMessageBroadcastAction());
        // All three receivers use priority 3, so they get these ordered broadcasts before
        // receivers of lower priority and can abort them.
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);

        IntentFilter ackMessageIntentFilter = new IntentFilter(
                EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(3);
        registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

        IntentFilter cmdMessageIntentFilter = new IntentFilter(
                EMChatManager.getInstance().getCmdMessageBroadcastAction());
        cmdMessageIntentFilter.setPriority(3);
        registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);

        mContactListener = new MyContactListener();
        EMContactManager.getInstance().setContactListener(mContactListener);

        mConnectionListener = new MyConnectionListener();
        EMChatManager.getInstance().addConnectionListener(mConnectionListener);
        mGroupChangeListener = new MyGroupChangeListener();
        EMGroupManager.getInstance().addGroupChangeListener(mGroupChangeListener);
        // Called last, after every receiver and listener is in place.
        EMChat.getInstance().setAppInited();
    }

    /**
     * Builds the tabs and their fragments
     */
    private void initTabHost() {
        SlideTab slideTab = new SlideTab(this, findViewById(R.id.tabpagerootview));
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
        // Titles and fragments are added in the same order; the list index becomes the tab index
        // used by TAB_FINEGOODS, TAB_TRYOUT and mJumpIndex.
        titles.add("\u5999\u54c1");
        titles.add("\u8bd5\u5403");
        titles.add("\u96c6\u5e02");
        fineGoodsFragment = new FineGoodsFragment();
        mTryoutFragment = new TryoutFragment();
        mMarketFragment = new MarketFragment();
        fragments.add(fineGoodsFragment);
        fragments.add(mTryoutFragment);
        fragments.add(mMarketFragment);
        slideTab.init(titles, fragments);
        slideTab.setTabSlidListener(this);
        slideTab.setPage(mJumpIndex);
        // setPage does not run the selection logic here; it is called directly. With the default
        // index 0, isFirst becomes false without startRoll being called.
        onTabSelected(mJumpIndex);
    }


    @Override
    public void onSuccess(int msg, Object result) {
        switch (msg) {
            case REQUEST_CHECK_VERSION:
                logger.v("\u68c0\u6d4b\u7248\u672c\u6210\u529f");
                // A null result clears the stored "app_has_new_version" flag; a non-null one is
                // cast to UpdateBean and handed to onUpdate.
                if (result != null) {
                    SoftWareUpdateRequest.UpdateBean updateBean = (SoftWareUpdateRequest.UpdateBean) result;
                    onUpdate(updateBean);
                } else {
                    FileUtils.saveBoolean("app_has_new_version", false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows the update dialog, optional or forced.
     */
    private void onUpdate(final SoftWareUpdateRequest.UpdateBean updateBean) {
        // Nothing happens if the activity is finishing or remindUpgrade is exactly "0". An empty
        // or null remindUpgrade, or any other value, records that a new version exists and goes on
        // to the dialog.
        if (!this.isFinishing() && (TextUtils.isEmpty(updateBean.remindUpgrade) || !updateBean.remindUpgrade.equals("0"))) {
            FileUtils.saveBoolean("app_has_new_version", true);
            try {

                // A forceUpgrade of "0" gives a cancellable dialog with a cancel button, and "1"
                // gives one with no negative button. Any other value leaves the flag saved but
                // shows no dialog.
                if (updateBean.forceUpgrade.equals("0")) {
                    NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(
                            this);
                    String message = "\u6709\u65b0\u7248\u672c\u53ef\u4ee5\u5347\u7ea7";
                    String title = "\u6709\u65b0\u7248\u672c\u53ef\u4ee5\u5347\u7ea7";
                    // The default title and message are replaced only by non-empty server text.
                    if (!TextUtils.isEmpty(updateBean.versionDescription)) {
                        message = updateBean.versionDescription;
                    }
                    if (!TextUtils.isEmpty(updateBean.upgradeTitle)) {
                        title = updateBean.upgradeTitle;
                    }
                    builder.setDialogTitle(title);
                    builder.setDialogMessage(message);
                    builder.setPositiveBut("\u5347\u7ea7", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUpdateUtil.doDownloadNewVersion(MainActivity.this,
                                    updateBean);
                        }
                    });
                    builder.setNegativeBut("\u53d6\u6d88", null);
                    // The argument passed to create is true for this optional dialog and false for
                    // the forced one below.
                    NewAppAlertDialog mAlertDialog = builder.create(true);

                    mAlertDialog.show();
                } else if (updateBean.forceUpgrade.equals("1")) {
                    NewAppAlertDialog.Builder builder = new NewAppAlertDialog.Builder(
                            this);

                    String message = "\u6709\u65b0\u7248\u672c\u53ef\u4ee5\u5347\u7ea7";
                    String title = "\u6709\u65b0\u7248\u672c\u53ef\u4ee5\u5347\u7ea7";
                    if (!TextUtils.isEmpty(updateBean.versionDescription)) {
                        message = updateBean.versionDescription;
                    }
                    if (!TextUtils.isEmpty(updateBean.upgradeTitle)) {
                        title = updateBean.upgradeTitle;
                    }
                    builder.setDialogTitle(title);
                    builder.setDialogMessage(message);
                    builder.setPositiveBut("\u5347\u7ea7", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUpdateUtil.doDownloadNewVersion(MainActivity.this,
                                    updateBean);
                        }
                    });
                    // Passing null text and listener here is how the forced dialog is built
                    // without a way to decline.
                    builder.setNegativeBut(null, null);

                    NewAppAlertDialog mAlertDialog = builder.create(false);

                    mAlertDialog.show();
                }

            } catch (Exception e) {
                // Any exception while building or showing the dialog, including a null
                // forceUpgrade reaching equals, is printed and no dialog appears.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
        switch (msg) {

            case REQUEST_CHECK_VERSION:
                logger.v("\u68c0\u6d4b\u7248\u672c\u51fa\u9519");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id: the profile button and the two guide buttons.
        int i = v.getId();
        if (i == R.id.iv_home_tab_user_rel) {
            // A stored, non-empty userid opens the user centre. Without one, a pending
            // profile-completion flag opens the edit page with the stored id and password;
            // otherwise the registration page opens.
            String userid = FileUtils.getString("userid", null);
            Intent intent = null;
            if (!TextUtils.isEmpty(userid)) {
                intent = new Intent(this, UserCenterActivity.class);
            } else {
                // whether the user still has to complete the profile
                boolean need_enter_edituserinfo = FileUtils.getBoolean(
                        "need_enter_edituserinfo", false);
                if (need_enter_edituserinfo) {
                    String userid_h5 = FileUtils.getString("userid_form_h5", null);
                    String password = FileUtils.getString("pwd_h5", null);
                    intent = new Intent(this, UserEditInfoActivity.class);
                    intent.putExtra("userId", userid_h5);
                    intent.putExtra("password", password);
                    intent.putExtra("loginHX", true);

                } else {
                    intent = new Intent(this, RegistActivity.class);
                }
            }
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (i == R.id.miaodou_guide_close) {
            // Both guide buttons persist the dismissal before hiding the view, so the guide does
            // not come back on later launches.
            isGuide = true;
            FileUtils.saveBoolean("is_miaodou_guide", isGuide);
            mMiaodouGuideView.setVisibility(View.GONE);
        } else if (i == R.id.miaodou_guide_jump) {
            isGuide = true;
            FileUtils.saveBoolean("is_miaodou_guide", isGuide);
            mMiaodouGuideView.setVisibility(View.GONE);
            // open the h5 page
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = "http://mp.vendor.example/h5/q1";
            intent.putExtra("url", url);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }


    @Override
    public void onTabSelected(int index) {
        mCurrentTab = index;
        // mFirstTime is cleared only on the first selection of the tryout tab while the fragment
        // exists.
        if (mCurrentTab == TAB_TRYOUT && mFirstTime && mTryoutFragment != null) {
            mFirstTime = false;// tryout tab has been opened
        }
        // The guide appears each time the tryout tab is selected, until either guide button sets
        // isGuide.
        if (mCurrentTab == TAB_TRYOUT && mMiaodouGuideView != null && !isGuide) {// show the guide on the tryout tab until dismissed
            mMiaodouGuideView.setVisibility(View.VISIBLE);
        }
        // Trace: launching with jump index 1 calls stopRoll while isFirst stays true. The first
        // later visit to tab 0 then only clears isFirst, and the next visit to tab 0 calls
        // startRoll.
        if(mCurrentTab == TAB_FINEGOODS){
            if(!isFirst){
                fineGoodsFragment.startRoll();
            }
            isFirst=false;
        }else{
            // Any tab other than fine goods, the tryout and market tabs, stops the fine goods
            // roll.
            fineGoodsFragment.stopRoll();
        }

    }



    /**
     * Receives message acks
     */
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.i("\u6536\u5230\u4e86\u6d88\u606f\u56de\u6267ack");
            // The ack broadcast is always aborted, even when the chat page's own handling is left
            // to it below.
            abortBroadcast();
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance()
                    .getConversation(from);
            // The message is looked up in the sender's conversation; a missing conversation or
            // message is ignored.
            if (conversation != null) {
                EMMessage msg = conversation.getMessage(msgid);

                if (msg != null) {

                    // leave single chats open on the chat page to that page
                    if (ChatActivity.activityInstance != null) {
                        // Only one-to-one chats with the user shown on the chat page are skipped;
                        // every other found message is marked acked here.
                        if (msg.getChatType() == EMMessage.ChatType.Chat) {
                            if (from.equals(ChatActivity.activityInstance
                                    .getToChatUsername())) {
                                return;
                            }
                        }
                    }
                    msg.isAcked = true;
                }
            }

        }
    };

    /**
     * Receives cmd messages
     */
    private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every cmd broadcast is aborted before the message is read. The intent must carry a
            // parcelable EMMessage whose body is a CmdMessageBody, or the cast fails.
            abortBroadcast();

            String msgId = intent.getStringExtra("msgid");
            EMMessage message = (EMMessage) intent
                    .getParcelableExtra("message");
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            String action = cmdMsgBody.action;
            // The two %s placeholders are filled with the command action and the message's text
            // form, which are then logged and shown as a long toast.
            String str = String.format("\u900f\u4f20\u6d88\u606f\uff1aaction:%s,message:%s", action,
                    message.toString());
            logger.i("\u6536\u5230\u4e86\u900f\u4f20\u6d88\u606f\u2026\u2026:" + msgId + ":" + str);
            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG)
                    .show();
        }
    };

    /**
     * Contact change listener
     */
    private class MyContactListener implements EMContactListener {
        /**
         * Every contact callback has an empty body; the listener is registered so it can be
         * removed in onDestroy.
         */
        @Override
        public void onContactAdded(List<String> usernameList) {
        }

        @Override
        public void onContactDeleted(final List<String> usernameList) {
        }

        @Override
        public void onContactInvited(String username, String reason) {

        }

        @Override
        public void onContactAgreed(String username) {
        }

        @Override
        public void onContactRefused(String username) {

        }

    }

    /**
     * Connection listener
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            logger.i("MainActivity:\u4fdd\u6301\u8fde\u63a5\u4e2d\u2026\u2026");
        }

        @Override
        public void onDisconnected(final int error) {
            logger.i("MainActivity:\u65ad\u5f00\u8fde\u63a5\u4e86\u2026\u2026");
            // The error code is only logged; no logout or dialog follows.
            if (error == -1014) {// account logged in on another device
                logger.i("\u8d26\u53f7\u5728\u5176\u5b83\u8bbe\u5907\u4e0a\u767b\u5f55\u4e86");
            }
        }
    }

    /**
     * Group change listener
     */
    private class MyGroupChangeListener implements GroupChangeListener {

        @Override
        public void onInvitationReceived(String groupId, String groupName,
                                         String inviter, String reason) {
            logger.i("\u5f53\u524d\u7528\u6237\u6536\u5230\u52a0\u5165\u7fa4\u7ec4\u9080\u8bf7");
        }

        @Override
        public void onApplicationReceived(String groupId, String groupName,
                                          String applyer, String reason) {
            logger.i("\u7528\u6237\u7533\u8bf7\u52a0\u5165\u7fa4\u804a");
        }

        @Override
        public void onApplicationAccept(String groupId, String groupName,
                                        String accepter) {
            logger.i("\u52a0\u7fa4\u7533\u8bf7\u88ab\u540c\u610f");
        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName,
                                          String decliner, String reason) {
            logger.i("\u52a0\u7fa4\u88ab\u62d2\u7edd");
        }

        @Override
        public void onInvitationAccpted(String groupId, String inviter, String reason) {
            logger.i("\u7fa4\u7ec4\u9080\u8bf7\u88ab\u63a5\u53d7");
        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
            logger.i("\u7fa4\u7ec4\u9080\u8bf7\u88ab\u62d2\u7edd");
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            logger.i("\u5f53\u524d\u767b\u5f55\u7528\u6237\u88ab\u7ba1\u7406\u5458\u79fb\u9664\u51fa\u7fa4\u7ec4");
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName) {
            logger.i("\u7fa4\u88ab\u89e3\u6563");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // Trace: the first press at 10000 ms, with mExitTime 0, shows the toast and stores
            // 10000. A press at 11500 is 1500 ms later, at most 2000, so the app exits. A press at
            // 12600 would be 2600 ms later and would show the toast again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f",
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // The application-level exit runs before this activity finishes.
                BoxApplication.exitApp();
                finish();
            }
            return true;
        }
        // Other keys, and repeated back events from a held key, are reported as not handled.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is nulled after unregistering, so a second pass through this method skips
        // it instead of unregistering it twice.
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        if (ackMessageReceiver != null) {
            unregisterReceiver(ackMessageReceiver);
            ackMessageReceiver = null;
        }
        if (cmdMessageReceiver != null) {
            unregisterReceiver(cmdMessageReceiver);
            cmdMessageReceiver = null;
        }
        if (mGroupChangeListener != null) {
            EMGroupManager.getInstance().removeGroupChangeListener(
                    mGroupChangeListener);
            mGroupChangeListener = null;
        }

        if (mContactListener != null) {
            // The contact listener is removed with the no-argument call, unlike the group and
            // connection listeners, which are passed the instance to remove.
            EMContactManager.getInstance().removeContactListener();
            mContactListener = null;
        }
        if (mConnectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(
                    mConnectionListener);
        }

    }

}
