/*
 * Login screen offering three ways in: username and password, QQ, and WeChat. Each one ends in a
 * LoginRequest sent through RequestManager, and onHttpResponse handles the reply. For QQ, the SDK
 * login result fills the openid and token, a profile fetch follows, and the profile comes back
 * through the handler to onHandlerMessage, which sends the request. For WeChat, umAuthListener
 * receives the profile map and sends the request directly. The openid and profile fields are
 * shared between these callbacks. When the server answers with code 1, they are forwarded to
 * BindActivity.
 */
package com.drasaza.market.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.LoginRequest;
import com.drasaza.market.http.response.LoginResponse;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {

    /**
     * Created anew on every QQ login click in loginWithQq.
     */
    private Tencent qqTencent;

    /**
     * Empty until the QQ login result arrives. onHttpResponse uses it to tell a QQ login apart
     * from a WeChat login.
     */
    private String qqOpenId = "";
    /**
     * Set from the WeChat profile map. Together with qqOpenId, it decides which bind branch
     * onHttpResponse takes.
     */
    private String weixinOpenId = "";
    private String accessToken = "";
    private String expiresIn = "";
    private ProgressDialog progressDialog;
    /**
     * Read from extra_newlogin. When it is 0, a successful login opens NewHomeActivity; any other
     * value returns RESULT_OK to the caller instead.
     */
    private int isNewLogin = 0;
    /**
     * This instance receives the QQ result in onActivityResult, while loginWithQq starts the login
     * with its own new instance. Both write to the same outer fields.
     */
    IUiListener qqLoginListener = new QqLoginListener();
    /**
     * Filled from either the QQ profile or the WeChat map. Sent with the login request and passed
     * on to BindActivity.
     */
    private String nickname, location, avatarUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setupColorArea();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录的请求码
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        // Every result is also passed to UMShareAPI, whatever the request code, so the WeChat flow
        // can finish its callbacks.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);


    }

    private void initViews() {
        isNewLogin = getIntent().getIntExtra("extra_newlogin", 0);
        findViewById(R.id.btn_login).setOnClickListener(clickListener);
        findViewById(R.id.btn_reg).setOnClickListener(clickListener);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.qqlogin).setOnClickListener(clickListener);
        findViewById(R.id.weixinlogin).setOnClickListener(clickListener);
        findViewById(R.id.btn_qqlogin).setOnClickListener(clickListener);
        findViewById(R.id.resetPassword).setOnClickListener(clickListener);
    }

    private void submitLogin() {
        // Trimmed first, so a username made only of spaces counts as empty.
        String username = ((EditText) findViewById(R.id.et_username)).getText().toString().trim();

        if (StringUtils.isEmpty(username)) {
            ToastUtil.showToast(activity, R.string.login_username_empty);
            return;
        }

        String password = ((EditText) findViewById(R.id.et_password)).getText().toString().trim();

        if (StringUtils.isEmpty(password)) {
            ToastUtil.showToast(activity, R.string.login_password_empty);
            return;
        }

        // Closed in onHttpResponse on every LoginResponse outcome: success, bind, server error or
        // network error.
        showLoadingDialog();

        LoginRequest loginRequest = new LoginRequest(UserEntity.class, username, password, versionCode);
        LoginResponse loginResponse = new LoginResponse();
        RequestManager.execute(activity, loginRequest, loginResponse);
    }

    @Override
    protected void onHttpResponse(HttpResponse httpResponse) {
        if (httpResponse instanceof LoginResponse) {
            // 处理登录请求
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                // 请求正常处理
                final UserEntity userEntity = (UserEntity) httpResponse.getBaseEntity();
                // Code 0 means success, whichever of the three login paths sent the request.
                if (userEntity.getCode() == 0) {
                    // 登录成功
                    if (isNewLogin == 0) {
                        startActivity(new Intent(activity, NewHomeActivity.class));
                    } else {
                        Intent intent2 = new Intent();
                        setResult(RESULT_OK, intent2);
                    }
                    finish();
                } else if (userEntity.getCode() == 1 && StringUtils.isEmpty(weixinOpenId) && !StringUtils.isEmpty(qqOpenId)) {
                    //qq登录需要绑定账号
                    Intent intent = new Intent(activity, BindActivity.class);
                    intent.putExtra("extra_qqopenid", qqOpenId);
                    intent.putExtra("extra_weixinopenid", "");
                    intent.putExtra("extra_qqavatar", avatarUrl);
                    intent.putExtra("extra_qqproandcity", location);
                    intent.putExtra("extra_qqnickname", nickname);
                    startActivity(intent);
                } else if (userEntity.getCode() == 1 && !StringUtils.isEmpty(weixinOpenId) && StringUtils.isEmpty(qqOpenId)) {
                    //微信登录需要绑定账号
                    Intent intent = new Intent(activity, BindActivity.class);
                    intent.putExtra("extra_qqopenid", "");
                    intent.putExtra("extra_weixinopenid", weixinOpenId);
                    intent.putExtra("extra_qqavatar", avatarUrl);
                    intent.putExtra("extra_qqproandcity", location);
                    intent.putExtra("extra_qqnickname", nickname);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, userEntity.getMessage());
                }
            } else {
                // 请求超时或异常
                ToastUtil.showToast(activity, httpResponse.getTaskErrorMessage());
            }
            // 关闭获取数据对话框
            dismissLoadingDialog();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_login:
                    submitLogin();
                    break;
                case R.id.btn_reg:
                    // Register and password reset both open ResetPWordActivity. extra_logintype is
                    // "1" here and "0" for resetPassword.
                    Intent intent1 = new Intent(activity, ResetPWordActivity.class);
                    intent1.putExtra("extra_logintype", "1");
                    startActivity(intent1);
                    break;
                case R.id.qqlogin:
                    loginWithQq();
                    break;
                case R.id.btn_qqlogin:
                    // The second QQ button just triggers the first, so both run loginWithQq.
                    findViewById(R.id.qqlogin).performClick();
                    break;
                case R.id.weixinlogin:
                    loginWeixin();
                    break;
                case R.id.resetPassword:
                    Intent intent2 = new Intent(activity, ResetPWordActivity.class);
                    intent2.putExtra("extra_logintype", "0");
                    startActivity(intent2);
                    break;
            }
        }
    };

    private void loginWithQq () {
        qqTencent = Tencent.createInstance ("YOUR_QQ_APP_ID", activity);
        // With a valid session the click logs out instead, so the user must click again to start a
        // new QQ login.
        if (!qqTencent.isSessionValid ()) {
            qqTencent.login (activity, "all", new QqLoginListener());
        } else {
            qqTencent.logout (activity);
        }
    }

    private class QqLoginListener implements IUiListener {
        @Override
        public void onComplete (Object o) {
            // The QQ SDK's completion object is cast to JSONObject and parsed for openid and
            // token.
            handleLoginResult((JSONObject) o);
        }

        @Override
        public void onError (UiError uiError) {
        }

        @Override
        public void onCancel () {

        }

        protected void handleLoginResult (JSONObject jsonObject) {
            try {
                // The keys are read in order. A missing key throws and skips the ones after it, so
                // if expires_in is missing, qqOpenId and accessToken stay set.
                qqOpenId = jsonObject.getString ("openid");
                accessToken = jsonObject.getString ("access_token");
                expiresIn = jsonObject.getString ("expires_in");
            } catch (JSONException e) {
                e.printStackTrace ();
            }
            // If reading openid failed, the field still holds its initial empty literal, and a
            // failure dialog is shown instead of fetching the profile.
            if (qqOpenId == "") {
                ToastUtil.showDialog (activity, "登录失败", "登录失败，无法获取到openId", "知道了");
            } else {
                QQToken qqToken
                        = qqTencent.getQQToken ();
                UserInfo qqUserInfo
                        = new UserInfo (activity,
                        qqToken);
                // The openid and token from the login result are stored on qqTencent before the
                // profile request is made.
                qqTencent.setOpenId (qqOpenId);
                qqTencent.setAccessToken (accessToken, expiresIn);
                qqUserInfo.getUserInfo (new IUiListener () {
                    @Override
                    public void onComplete (Object jsonObject) {
                        // 用户信息交给handler处理
                        Message msg = new Message();
                        // what 0 is the value onHandlerMessage checks for. The user info object travels
                        // in obj.
                        msg.obj = jsonObject;
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError (UiError uiError) {
                    }

                    @Override
                    public void onCancel () {
                    }
                });
            }
        }
    }

    UMAuthListener umAuthListener = new UMAuthListener () {

        @Override
        public void onStart (SHARE_MEDIA share_media) {
            // progressDialog is created in loginWeixin just before getPlatformInfo, so it exists
            // by the time this runs.
            SocializeUtils.safeShowDialog (progressDialog);
        }

        @Override
        public void onComplete (SHARE_MEDIA share_media, int i, Map<String, String> map) {
            SocializeUtils.safeCloseDialog (progressDialog);
            String data = "";
            for (String keys : map.keySet ()) {
                data += keys + " : " + map.get (keys) + "\n";
            }
            // A key missing from the map gives null. String concatenation turns a missing province
            // or city into "null". For example, province "Zhejiang" and city "Hangzhou" give
            // "Zhejiang-Hangzhou".
            weixinOpenId = map.get ("openid");
            nickname = map.get ("name");
            location = map.get ("province") + "-" + map.get ("city");
            avatarUrl = map.get ("iconurl");
            // Closed again in onHttpResponse once the login reply arrives.
            showLoadingDialog ();

            // WeChat login sends an empty QQ openid and the WeChat openid, the reverse of the QQ
            // request in onHandlerMessage.
            LoginRequest loginRequest = new LoginRequest (UserEntity.class, "", weixinOpenId, nickname, location, avatarUrl, versionCode);
            LoginResponse loginResponse = new LoginResponse ();
            RequestManager.execute (activity, loginRequest, loginResponse);

        }

        @Override
        public void onError (SHARE_MEDIA share_media, int i, Throwable throwable) {
            SocializeUtils.safeCloseDialog (progressDialog);
            Toast.makeText (activity, "失败：" + throwable.getMessage (), Toast.LENGTH_LONG).show ();
        }

        @Override
        public void onCancel (SHARE_MEDIA share_media, int i) {
            SocializeUtils.safeCloseDialog (progressDialog);
            Toast.makeText (activity, "取消了微信授权", Toast.LENGTH_LONG).show ();
        }
    };

    private void loginWeixin () {
        // A fresh dialog for each WeChat attempt. umAuthListener shows it on start and closes it
        // on every outcome.
        progressDialog = new ProgressDialog (activity);
        UMShareAPI.get (activity).getPlatformInfo (activity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    @Override
    protected void onDestroy () {
        // Releases the UMShareAPI instance used for WeChat before the activity is torn down.
        UMShareAPI.get (activity).release ();
        super.onDestroy ();
    }

    @Override
    public void onHandlerMessage(android.os.Message msg) {
        // Only what 0, the QQ profile sent from the user info callback, is handled. Other messages
        // are ignored.
        if (msg.what == 0) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            // A profile without nickname sends no request and shows no dialog.
            if (jsonObject.has("nickname")) {
                try {
                    nickname = jsonObject.getString("nickname");
                    location = jsonObject.getString("province") + "-" + jsonObject.getString("city");
                    // The dialog is shown only after all three keys are read. If a JSONException
                    // is thrown first, no request is sent and no dialog is left open.
                    avatarUrl = jsonObject.getString("figureurl_qq_2");

                    showLoadingDialog();

                    // A QQ login sends the QQ openid with an empty WeChat id, the mirror of the
                    // WeChat request.
                    LoginRequest loginRequest = new LoginRequest(UserEntity.class, qqOpenId, "", nickname, location, avatarUrl, versionCode);
                    LoginResponse loginResponse = new LoginResponse();
                    RequestManager.execute(activity, loginRequest, loginResponse);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
