/*
 * Runs a two-step phone registration on one screen. Step one takes a phone and a password;
 * checkPhoneAccount validates them and CheckAccount asks the server whether the number is free. On
 * success, rCheckSuccess stores the returned code in mRegValid, swaps to the code-entry layout and
 * starts a 60-second resend countdown driven by mHandler. Step two compares the typed code with
 * mRegValid and then calls Regist. A successful registration saves the credentials through
 * FileUtils and opens UserEditInfoActivity. NOW_STEP decides whether back leaves the screen or
 * returns to step one, and a local login broadcast closes the screen.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.RegistAccountRequest;
import com.evreria.miaopin.buisnessrequest.RegistCheckAccountRequest;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.loopj.android.http.RequestParams;

public class RegistActivity extends TranslateAnimationActivity implements View.OnClickListener,
        IRequestResultListener {

    /**
     * Request ids passed to each request and switched on in onSuccess.
     */
    public static final int MSG_CHECK = 100;

    public static final int MSG_REGIST = 101;

    protected static final IJYBLog logger = JYBLogFactory.getLogger("RegistActivity");

    private View inputAccountView;

    private View vCodeView;

    private EditText phoneEditText;

    private EditText passwordEditText;

    private Button loginBtn;

    private Button registBtn;

    private Button finishBtn;

    private TextView showUserPhoneTV;

    private EditText vcodeEditText;

    private TextView mRegetVerCode;

    private ImageView backIV;

    /**
     * mPhone and mPassword are captured by checkPhoneAccount and reused unchanged by CheckAccount,
     * Regist and the FileUtils saves.
     */
    private String mPhone = "";

    private String mPassword = "";

    /**
     * The code returned by the account check. It is replaced on every successful check, including
     * resends.
     */
    private String mRegValid = "";

    private int STEP_1 = 1;

    private int STEP_2 = 2;

    /** 当前步骤 */
    private int NOW_STEP = 1;

    /**
     * Closes this screen when action.user.login arrives through the local broadcast manager. The
     * filter registered in onCreate limits delivery to that action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.user.login"))
                finish();
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        inputAccountView = findViewById(R.id.register_input_account_layout);
        vCodeView = findViewById(R.id.vcode_yanzheng_layout);

        registBtn = (Button) findViewById(R.id.register_btn);
        registBtn.setOnClickListener(this);
        // 完成注册按钮
        finishBtn = (Button) findViewById(R.id.vcode_yanzheng_commit_btn);
        finishBtn.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.register_loginbtn);
        loginBtn.setOnClickListener(this);
        backIV = (ImageView) findViewById(R.id.register_back);
        backIV.setOnClickListener(this);

        phoneEditText = (EditText) findViewById(R.id.register_username_edit);
        passwordEditText = (EditText) findViewById(R.id.register_password_edit);

        phoneEditText.addTextChangedListener(new mTextWatcher(phoneEditText));
        passwordEditText.addTextChangedListener(new mTextWatcher(passwordEditText));
        showUserPhoneTV = (TextView) findViewById(R.id.vcode_yanzheng_phone_text);
        vcodeEditText = (EditText) findViewById(R.id.vcode_yanzheng);
        vcodeEditText.addTextChangedListener(new mTextWatcher(vcodeEditText));
        mRegetVerCode = (TextView) findViewById(R.id.vcode_yanzheng_status);
        mRegetVerCode.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction("action.user.login");
        // Registered here and unregistered in onDestroy, so the receiver lives only as long as the
        // activity.
        AppUtil.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
    }

    /**
     * Serves both the first check and a resend. Each success goes through rCheckSuccess, which
     * replaces mRegValid and restarts the countdown.
     */
    private void CheckAccount() {
        RequestParams params = new RequestParams();
        params.put("mobile", mPhone);
        params.put("password", mPassword);
        RegistCheckAccountRequest request = new RegistCheckAccountRequest(this, params, this, MSG_CHECK);
        HttpManager.getInstance().post(request);
        showProgressBar();
    }

    /**
     * Sends mRegValid, the code from the server. The commit button calls this only when the typed
     * code equals it.
     */
    private void Regist() {
        RequestParams params = new RequestParams();
        params.put("mobile", mPhone);
        params.put("password", mPassword);
        params.put("regValid", mRegValid);
        RegistAccountRequest request = new RegistAccountRequest(this, params, this, MSG_REGIST);
        HttpManager.getInstance().post(request);
        showProgressBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                AppUtil.checkInput(RegistActivity.this);
                clickBackEvent();
                break;
            case R.id.register_loginbtn:
                AppUtil.checkInput(RegistActivity.this);
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.register_btn:
                AppUtil.checkInput(RegistActivity.this);
                checkPhoneAccount();
                break;
            case R.id.vcode_yanzheng_status:
                AppUtil.checkInput(RegistActivity.this);
                // stopHandler runs first and clears isGetingcode and any pending tick. A tap
                // therefore resets remain to 60 and starts a fresh countdown before the new check
                // request goes out.
                stopHandler();
                if (isGetingcode) {
                    Toast.makeText(this, "验证码已发送", Toast.LENGTH_LONG).show();
                } else {
                    remain = 60;
                    isGetingcode = true;
                    mHandler.sendEmptyMessage(0);
                }
                AppUtil.checkInput(RegistActivity.this);
                CheckAccount();
                break;
            case R.id.vcode_yanzheng_commit_btn:
                AppUtil.checkInput(RegistActivity.this);
                String inputVcode = vcodeEditText.getText().toString().trim();
                // The trimmed input must match mRegValid exactly. For example, " 1234 " typed
                // against a code of 1234 passes after trimming.
                if (inputVcode.equals(mRegValid)) {
                    AppUtil.checkInput(RegistActivity.this);
                    showProgressBar();
                    Regist();
                } else {
                    Toast.makeText(RegistActivity.this, "验证码不正确", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回键的事件
     */
    private void clickBackEvent() {
        // In step two, back only swaps the layouts and cancels the countdown; mPhone, mPassword
        // and mRegValid keep their values.
        if (NOW_STEP == STEP_1) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (NOW_STEP == STEP_2) {
            stopHandler();
            inputAccountView.setVisibility(View.VISIBLE);
            vCodeView.setVisibility(View.GONE);
            NOW_STEP = STEP_1;
        }
    }

    /**
     * 停止倒计时
     */
    private void stopHandler() {
        isGetingcode = false;
        mRegetVerCode.setEnabled(true);
        mRegetVerCode.setText("重新发送");
        mRegetVerCode.setTextColor(0xff06b160);
        // Removing pending message 0 cancels the queued tick, so starting a new countdown never
        // leaves two tick chains running.
        mHandler.removeMessages(0);
    }

    private boolean isGetingcode = false;

    /**
     * Seconds left before a resend is allowed. Each tick decrements it before it is shown.
     */
    long remain = 60;

    /**
     * Countdown tick. It is created in a field initializer, so it is bound to the main looper and
     * can touch views. Trace: remain=60 and message 0 is sent; the first tick shows 59 and queues
     * the next tick 1000 ms later. When remain reaches 0, stopHandler re-enables the resend view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            try {
                remain--;
                if (remain > 0) {
                    mRegetVerCode.setText(remain + "秒可重发");
                    mRegetVerCode.setEnabled(false);
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    mRegetVerCode.setTextColor(0xffcccccc);
                } else {
                    stopHandler();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    /**
     * textwatchers
     */
    public class mTextWatcher implements TextWatcher {

        private EditText editText = null;

        public mTextWatcher(EditText ed) {
            editText = ed;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Phone and password share one rule, and the code field has its own. Each watcher
            // knows its field by identity.
            if (editText == phoneEditText || editText == passwordEditText) {
                String phoneStr = phoneEditText.getText().toString().trim();
                String pwd = passwordEditText.getText().toString().trim();

                // Any blank field disables register. The six-character password rule is checked
                // only later, in checkPhoneAccount.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 1 || TextUtils.isEmpty(phoneStr)) {
                    registBtn.setEnabled(false);
                    registBtn.setBackgroundColor(0xffcccccc);
                } else {
                    registBtn.setEnabled(true);
                    registBtn.setBackgroundColor(0xff06b160);
                }
            } else if (editText == vcodeEditText) {
                String vcode = vcodeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(vcode) || vcode.length() <= 0) {
                    finishBtn.setEnabled(false);
                    finishBtn.setBackgroundColor(0xffcccccc);
                } else {
                    finishBtn.setEnabled(true);
                    finishBtn.setBackgroundColor(0xff06b160);
                }
            }
        }
    }

    /**
     * 检查输入的手机号是否合格
     */
    private void checkPhoneAccount() {
        // Trimmed values are stored before validation, so a failed check still leaves them in
        // mPhone and mPassword.
        mPhone = phoneEditText.getText().toString().trim();
        mPassword = passwordEditText.getText().toString().trim();
        // Requires AppUtil.checkPhone to accept the number and the trimmed password to have at
        // least 6 characters. For example, a 5-character password shows the length toast and sends
        // nothing.
        if (!TextUtils.isEmpty(mPhone) && AppUtil.checkPhone(mPhone)) {
            if (!TextUtils.isEmpty(mPassword) && mPassword.length() >= 6) {
                AppUtil.checkInput(RegistActivity.this);
                CheckAccount();
            } else {
                Toast.makeText(RegistActivity.this, "密码不能小于6位哦", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(RegistActivity.this, "请输入有效的手机号码哦", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess(int msg, Object result) {
        switch (msg) {
            case MSG_CHECK:
                hideProgressBar();
                RegistCheckAccountRequest.RegistCheck rCheck = (RegistCheckAccountRequest.RegistCheck) result;
                rCheckSuccess(rCheck);
                break;
            case MSG_REGIST:
                hideProgressBar();
                // The register result is cast to a String user id and passed to
                // UserEditInfoActivity, with canback set to false.
                String userId = (String) result;
                Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                // The phone is saved under two keys and the password under pass_wd, all through
                // FileUtils.
                FileUtils.saveString("username_for_h5", mPhone);
                FileUtils.saveString("account", mPhone);
                FileUtils.saveString("pass_wd", mPassword);
                Intent editUserInfo = new Intent(RegistActivity.this, UserEditInfoActivity.class);
                editUserInfo.putExtra("userId", userId);
                editUserInfo.putExtra("canback", false);
                startActivity(editUserInfo);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // Finishing here means back from the profile editor cannot return to registration.
                finish();
                break;
        }
    }

    private void rCheckSuccess(RegistCheckAccountRequest.RegistCheck rCheck) {
        // A null check result does nothing more. The progress bar was already hidden by the
        // caller.
        if (rCheck != null) {
            // Only the exact string "false" in isUsed moves to step two. Any other value,
            // including empty, shows the already-registered toast.
            if (!TextUtils.isEmpty(rCheck.isUsed) && rCheck.isUsed.equals("false")) {
                mRegValid = rCheck.valid;
                // stopHandler clears any running countdown before remain resets to 60, so a resend
                // does not double the ticks.
                stopHandler();
                NOW_STEP = STEP_2;
                inputAccountView.setVisibility(View.GONE);
                vCodeView.setVisibility(View.VISIBLE);
                showUserPhoneTV.setText(mPhone);
                logger.v("mRegValidCode received");
                remain = 60;
                isGetingcode = true;
                mHandler.sendEmptyMessage(0);
            } else {
                Toast.makeText(RegistActivity.this, "手机号已被注册，请直接登录", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
        // Both request ids share this handling. A toast appears only when the server sent a
        // message.
        hideProgressBar();
        if (error != null && !TextUtils.isEmpty(error.msg)) {
            Toast.makeText(RegistActivity.this, error.msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null after unregistering keeps a second onDestroy pass from
        // unregistering again.
        if (mReceiver != null) {
            AppUtil.getLocalBroadcastManager().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

}
