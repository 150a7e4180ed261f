/*
 * Lets a signed-in user see and change which of mobile, QQ and WeChat are linked to the account,
 * and marks each linked one by tinting its icon. The three bound flags start from the launching
 * intent's extras. They change through the mobile screen's result, through a LoginResponse after a
 * QQ or WeChat authorization, and through the cancel responses, and they are handed back to the
 * caller on leaving. QQ binding runs from the Tencent login to a profile fetch, then a handler
 * Message, then a LoginRequest; WeChat runs from the UMeng platform-info callback straight to a
 * LoginRequest. qqOpenId and wxOpenId are shared state: each flow empties the other's id so
 * onHttpResponse can tell which bind succeeded.
 */
package com.drasaza.market.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.CancelBindQqRequest;
import com.drasaza.market.http.request.CancelBindWxRequest;
import com.drasaza.market.http.request.LoginRequest;
import com.drasaza.market.http.response.CancelBindQQResponse;
import com.drasaza.market.http.response.CancelBindWXResponse;
import com.drasaza.market.http.response.LoginResponse;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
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

public class BindAccountInfoActivity extends BaseActivity {
    private LinearLayout mobileLayout;
    private LinearLayout qqLayout;
    private LinearLayout wxLayout;
    private ImageView mobileIcon;
    private ImageView wxIcon;
    private ImageView qqIcon;
    /**
     * Each flag is kept in step with its icon's tint and is returned to the caller in the result
     * bundle when the screen closes.
     */
    private boolean isMobileBound = false;
    private boolean isQqBound = false;
    private boolean isWxBound = false;
    /**
     * User id read once in onCreate and sent as the only identifier of both cancel requests; when
     * it is empty the cancel methods send nothing.
     */
    private String token;
    private Tencent tencent;
    private String userName;
    /**
     * Each authorization flow sets its own id and resets the other to empty, which is how
     * onHttpResponse decides whether a LoginResponse confirms a QQ or a WeChat bind.
     */
    private String qqOpenId = "";
    private String wxOpenId = "";
    private String avatarUrl;
    private String location;
    /**
     * Filled from the QQ authorization result and pushed back into the Tencent instance before the
     * profile is fetched.
     */
    private String accessToken = "";
    private String expiresIn = "";
    /**
     * Used only for results routed through onActivityResult; startQqBind hands login a separate
     * QqAuthListener instance, which writes the same outer fields.
     */
    private IUiListener authListener = new QqAuthListener();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The mobile row always opens BindMobileActivity with request code 1, so
            // onActivityResult can pick up its answer; the QQ and WeChat rows confirm and then
            // unbind when already bound, or start authorization when not.
            switch (view.getId()) {
                case R.id.ll_bind_usermobile:
                    Intent intent = new Intent(activity, BindMobileActivity.class);
                    intent.putExtra("extra_ismobile", isMobileBound);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.ll_bind_userqq:
                    if (isQqBound) {
                        // Unbinding is sent only after the user confirms with the unbind button of
                        // this dialog.
                        ToastUtil.showDialog(activity, "解除绑定", "您确定要解除QQ绑定?", "取消", null, "解绑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelQqBind();
                            }
                        });
                    } else {
                        startQqBind();
                    }
                    break;
                case R.id.ll_bind_userwx:
                    if (isWxBound) {
                        ToastUtil.showDialog(activity, "解除绑定", "您确定要解除微信绑定?", "取消", null, "解绑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelWxBind();
                            }
                        });
                    } else {
                        startWxBind();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        setupColorArea();
        token = AppSettings.getUserId(activity);
        // These extras tell which bindings exist on entry; a missing extra counts as unbound.
        isMobileBound = getIntent().getBooleanExtra("extra_mobilebind", false);
        isQqBound = getIntent().getBooleanExtra("extra_qqbind", false);
        isWxBound = getIntent().getBooleanExtra("extra_wxbind", false);
        mobileLayout = (LinearLayout) findViewById(R.id.ll_bind_usermobile);
        qqLayout = (LinearLayout) findViewById(R.id.ll_bind_userqq);
        wxLayout = (LinearLayout) findViewById(R.id.ll_bind_userwx);
        mobileIcon = (ImageView) findViewById(R.id.mobileicon);
        qqIcon = (ImageView) findViewById(R.id.qqicon);
        wxIcon = (ImageView) findViewById(R.id.wexinicon);
        mobileLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        wxLayout.setOnClickListener(clickListener);
        // A tint marks a bound account and no filter marks an unbound one; the same colors are
        // applied again wherever a flag later changes.
        if (isMobileBound) {
            mobileIcon.setColorFilter(Color.parseColor("#FF4040"));
        } else {
            mobileIcon.clearColorFilter();
        }
        if (isQqBound) {
            qqIcon.setColorFilter(Color.parseColor("#1296db"));
        } else {
            qqIcon.clearColorFilter();
        }
        if (isWxBound) {
            wxIcon.setColorFilter(Color.parseColor("#62b900"));
        } else {
            wxIcon.clearColorFilter();
        }
        ColorPressChangeTextView btnLeft = (ColorPressChangeTextView) this.findViewById(R.id.btn_back);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns RESULT_OK with the three current flags under EditUserInfoActivity's
                // keys, so the caller sees any binds or unbinds made here; onBackPressed builds
                // the same result.
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean(EditUserInfoActivity.extraMobileBind, isMobileBound);
                bundle.putBoolean(EditUserInfoActivity.extraQqBind, isQqBound);
                bundle.putBoolean(EditUserInfoActivity.extraWxBind, isWxBound);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EditUserInfoActivity.extraMobileBind, isMobileBound);
        bundle.putBoolean(EditUserInfoActivity.extraQqBind, isQqBound);
        bundle.putBoolean(EditUserInfoActivity.extraWxBind, isWxBound);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // hand the QQ login result over to the Tencent SDK
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
        }
        // Only a RESULT_OK answer to request 1 from the mobile screen updates the mobile flag,
        // taken from its extra_mobilebind with false as default; any other result leaves the old
        // state.
        if (resultCode == RESULT_OK && requestCode == 1) {
            isMobileBound = data.getBooleanExtra("extra_mobilebind", false);
            if (isMobileBound) {
                mobileIcon.setColorFilter(Color.parseColor("#FF4040"));
            } else {
                mobileIcon.clearColorFilter();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startQqBind() {
        // A new Tencent instance is created on each tap and kept in the field, because
        // handleAuthResult later reads its QQ token and sets the open id on it.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // With no valid session this starts login, whose result reaches QqAuthListener; with a
        // valid session it only logs out, so a further tap is needed to bind.
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", new QqAuthListener());
        } else {
            tencent.logout(activity);
        }
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // what 0 carries the QQ profile posted from the profile callback in handleAuthResult;
        // other messages are ignored here.
        if (msg.what == 0) {
            JSONObject json = (JSONObject) msg.obj;
            // The profile is used only when it has a nickname; a missing province, city or avatar
            // key throws JSONException, which is logged, and then no request is sent.
            if (json.has("nickname")) {
                try {
                    userName = json.getString("nickname");
                    location = json.getString("province") + "-" + json.getString("city");
                    avatarUrl = json.getString("figureurl_qq_2");
                    // The loading dialog opened here is closed in onHttpResponse once the
                    // LoginResponse arrives, whatever its outcome.
                    showLoadingDialog();
                    // The QQ open id fills the QQ slot and an empty string the WeChat slot; the
                    // name, location and avatar are stored in fields but are not part of this
                    // request.
                    LoginRequest request = new LoginRequest(
                            UserEntity.class,
                            AppSettings.getUserId(activity),
                            DownloadFormatter.getVersionCode(activity),
                            qqOpenId, "",
                            StorageUtils.getDeviceId()
                    );
                    LoginResponse response = new LoginResponse();
                    RequestManager.execute(activity, request, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class QqAuthListener implements IUiListener {
        @Override
        public void onComplete(Object jsonObject) {
            handleAuthResult((JSONObject) jsonObject);
        }

        /**
         * Empties wxOpenId first so the later LoginResponse is read as a QQ bind. If a key is
         * missing, the exception stops the remaining fields from being set, and they keep their
         * earlier values.
         */
        protected void handleAuthResult(JSONObject jsonObject) {
            try {
                wxOpenId = "";
                qqOpenId = jsonObject.getString("openid");
                accessToken = jsonObject.getString("access_token");
                expiresIn = jsonObject.getString("expires_in");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (qqOpenId == "") {
                ToastUtil.showDialog(activity, "登录失败", "登录失败，无法获取到openId", "知道了");
            } else {
                // Relies on the Tencent instance created in startQqBind; the token and open id
                // from this result are applied to it for the profile request that follows.
                QQToken qqToken = tencent.getQQToken();
                UserInfo info = new UserInfo(getApplicationContext(), qqToken);
                tencent.setOpenId(qqOpenId);
                tencent.setAccessToken(accessToken, expiresIn);
                // the user's QQ profile is passed on to the handler
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Message msg = new Message();
                        msg.obj = o;
                        msg.what = 0;
                        // The profile is handed over as a Message so onHandlerMessage builds the login
                        // request.
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(UiError uiError) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }

        /**
         * Authorization errors and cancellation show nothing and leave all state unchanged.
         */
        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Sends the unbind request for the current user; the icon and flag change only when a
     * CancelBindQQResponse with code 0 reaches onHttpResponse.
     */
    public void cancelQqBind() {
        if (!StringUtils.isEmpty(token)) {
            CancelBindQqRequest request = new CancelBindQqRequest(BaseEntity.class, token);
            CancelBindQQResponse response = new CancelBindQQResponse();
            RequestManager.execute(activity, request, response);
        }
    }

    /**
     * Same as cancelQqBind but for WeChat, finished by CancelBindWXResponse in onHttpResponse.
     */
    public void cancelWxBind() {
        if (!StringUtils.isEmpty(token)) {
            CancelBindWxRequest request = new CancelBindWxRequest(BaseEntity.class, token);
            CancelBindWXResponse response = new CancelBindWXResponse();
            RequestManager.execute(activity, request, response);
        }
    }

    /**
     * Created anew for each WeChat bind; umAuthListener shows it on start and closes it on every
     * outcome.
     */
    private ProgressDialog progressDialog;

    private void startWxBind() {
        progressDialog = new ProgressDialog(activity);
        // Asks UMeng for the WeChat user info; the umAuthListener callbacks drive the dialog and
        // the login request.
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(progressDialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The dialog is closed in all three end callbacks: complete, error and cancel.
            SocializeUtils.safeCloseDialog(progressDialog);
            String gender = "";
            for (String key : data.keySet()) {
                gender += key + " : " + data.get(key) + "\n";
            }
            // Sets the WeChat id and empties the QQ id so onHttpResponse reads this as a WeChat
            // bind; a missing province or city becomes the text null in location through string
            // concatenation.
            wxOpenId = data.get("openid");
            qqOpenId = "";
            userName = data.get("name");
            location = data.get("province") + "-" + data.get("city");
            avatarUrl = data.get("iconurl");
            // The WeChat id fills the WeChat slot and the QQ slot is empty, the mirror of the QQ
            // request in onHandlerMessage.
            LoginRequest request = new LoginRequest(
                    UserEntity.class,
                    AppSettings.getUserId(activity),
                    DownloadFormatter.getVersionCode(activity),
                    "",
                    wxOpenId,
                    StorageUtils.getDeviceId()
            );
            LoginResponse response = new LoginResponse();
            RequestManager.execute(activity, request, response);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(activity, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(progressDialog);
            Toast.makeText(activity, "取消了微信授权", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the UMeng resources held for this activity before the base class tears it down.
        UMShareAPI.get(activity).release();
        super.onDestroy();
    }

    @Override
    protected void onHttpResponse(HttpResponse hr) {
        if (hr instanceof LoginResponse) {
            if (hr.getTaskError() == AsyncTask.TaskError.NONE) {
                UserEntity ue = (UserEntity) hr.getBaseEntity();
                // Success needs code 0 and exactly one non-empty id, and the id that is set picks
                // the branch: after a WeChat authorization wxOpenId is set and qqOpenId is empty,
                // so the second branch tints the WeChat icon. Any other case shows the server's
                // message.
                if (ue.getCode() == 0 && StringUtils.isEmpty(wxOpenId) && !StringUtils.isEmpty(qqOpenId)) {
                    ToastUtil.showToast(activity, "QQ绑定成功");
                    qqIcon.setColorFilter(Color.parseColor("#1296db"));
                    isQqBound = true;
                } else if (ue.getCode() == 0 && !StringUtils.isEmpty(wxOpenId) && StringUtils.isEmpty(qqOpenId)) {
                    ToastUtil.showToast(activity, "微信绑定成功");
                    wxIcon.setColorFilter(Color.parseColor("#62b900"));
                    isWxBound = true;
                } else {
                    ToastUtil.showToast(activity, ue.getMessage());
                }

            } else {
                ToastUtil.showToast(activity, hr.getTaskErrorMessage());
            }
            dismissLoadingDialog();
        } else if (hr instanceof CancelBindQQResponse) {
            // An unbind changes state only when the task has no error and the code is 0; otherwise
            // nothing is shown.
            if (hr.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity be = hr.getBaseEntity();
                if (be.getCode() == 0) {
                    ToastUtil.showToast(activity, "已解除QQ绑定");
                    qqIcon.clearColorFilter();
                    isQqBound = false;
                    // With the id emptied, a later LoginResponse is not read as a QQ bind unless a
                    // new QQ authorization sets it again.
                    qqOpenId = "";
                }
            }
        } else if (hr instanceof CancelBindWXResponse) {
            if (hr.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity be = hr.getBaseEntity();
                if (be.getCode() == 0) {
                    ToastUtil.showToast(activity, "已解除微信绑定");
                    wxIcon.clearColorFilter();
                    isWxBound = false;
                    wxOpenId = "";
                }
            }
        }
    }
}
