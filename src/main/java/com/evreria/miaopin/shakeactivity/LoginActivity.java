/*
 * Runs the login form: after input checks it posts a LoginRequest through HttpManager, and the
 * result comes back on the IRequestResultListener callbacks. On success it writes the user's
 * details to the FileUtils preferences and then calls AppUtil.loginHuanXin, which reads those same
 * keys. It may also open the profile editor, and it announces the login with a local broadcast. A
 * progress bar spans the time between the post and either callback.
 */
package com.evreria.miaopin.shakeactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evreria.miaopin.R;
import com.evreria.miaopin.buisnessrequest.User.LoginRequest;
import com.evreria.miaopin.request.AbsBusinessRequest;
import com.evreria.miaopin.request.HttpManager;
import com.evreria.miaopin.request.IRequestResultListener;
import com.evreria.miaopin.util.AppUtil;
import com.evreria.miaopin.util.FileUtils;
import com.loopj.android.http.RequestParams;

/**
 * 登录：帐号（手机号）+ 密码 → v100/user/login，保存登录信息，登录环信，发送登录广播后关闭。
 */
public class LoginActivity extends TranslateAnimationActivity implements View.OnClickListener,
        IRequestResultListener {

    /**
     * The request code passed to LoginRequest; onSuccess treats any other code as a failed login.
     */
    public static final int MSG_LOGIN = 100;

    private EditText accountEditText;

    private EditText passwordEditText;

    private String mAccount = "";

    private String mPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_page_back).setOnClickListener(this);
        Button loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        accountEditText = (EditText) findViewById(R.id.login_account_edit);
        passwordEditText = (EditText) findViewById(R.id.login_password_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_page_back:
                // Hides the soft keyboard before the screen closes or the request starts.
                AppUtil.checkInput(LoginActivity.this);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.login_btn:
                AppUtil.checkInput(LoginActivity.this);
                mAccount = accountEditText.getText().toString().trim();
                mPassword = passwordEditText.getText().toString().trim();
                // Both fields are checked after trimming, so input made only of spaces counts as
                // empty.
                if (TextUtils.isEmpty(mAccount) || TextUtils.isEmpty(mPassword)) {
                    Toast.makeText(this, "请输入帐号和密码", Toast.LENGTH_LONG).show();
                } else {
                    login();
                }
                break;
            default:
                break;
        }
    }

    private void login() {
        RequestParams params = new RequestParams();
        params.put("account", mAccount);
        params.put("password", mPassword);
        // The login request always sends osType "1", and sends the stored "bind_client_id" as
        // clientId, or "" when none is stored.
        params.put("osType", "1");
        params.put("clientId", FileUtils.getString("bind_client_id", ""));
        LoginRequest request = new LoginRequest(this, params, this, MSG_LOGIN);
        HttpManager.getInstance().post(request);
        // Shown after the post and hidden at the start of both onSuccess and onFailure, so every
        // outcome clears it.
        showProgressBar();
    }

    @Override
    public void onSuccess(int msg, Object result) {
        hideProgressBar();
        LoginRequest.LoginUserInfo info = (LoginRequest.LoginUserInfo) result;
        // A wrong request code, a missing result or an empty userId all count as failure, and
        // nothing is saved.
        if (msg != MSG_LOGIN || info == null || TextUtils.isEmpty(info.userId)) {
            Toast.makeText(this, "登录失败，请稍候再试", Toast.LENGTH_LONG).show();
            return;
        }
        // These keys must be written before loginHuanXin runs, because it derives the chat login
        // from "userid" and "pass_wd".
        FileUtils.saveString("userid", info.userId);
        FileUtils.saveString("username", info.nickName);
        FileUtils.saveString("username_for_h5", mAccount);
        FileUtils.saveString("account", mAccount);
        FileUtils.saveString("pass_wd", mPassword);
        FileUtils.saveString("user_nick", info.nickName);
        FileUtils.saveString("user_head_img", info.userHeadImage);
        // 环信密码为 MD5(userId + MD5(password))，与注册时相同
        AppUtil.loginHuanXin();
        Toast.makeText(this, "登录成功", Toast.LENGTH_LONG).show();
        // 资料未完成的帐号先去填写资料，与注册后相同
        if (info.completedUserInfo == 0) {
            Intent editUserInfo = new Intent(this, UserEditInfoActivity.class);
            editUserInfo.putExtra("userId", info.userId);
            editUserInfo.putExtra("canback", false);
            startActivity(editUserInfo);
        }
        // 发送登录成功广播
        Intent intent = new Intent();
        intent.setAction("action.user.login");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this app
        // get "action.user.login".
        AppUtil.getLocalBroadcastManager().sendBroadcast(intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onFailure(int msg, AbsBusinessRequest.BaseResult error) {
        hideProgressBar();
        // A failure without a message shows nothing; the user only sees the progress bar go away.
        if (error != null && !TextUtils.isEmpty(error.msg)) {
            Toast.makeText(this, error.msg, Toast.LENGTH_LONG).show();
        }
    }
}
