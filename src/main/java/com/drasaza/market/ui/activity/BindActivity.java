/*
 * Links a QQ or WeChat open id, passed in through intent extras, to an existing account by logging
 * in with a mobile number and password. The click listener checks both inputs and sends one
 * LoginRequest that carries the credentials, the QQ profile values and both open ids.
 * onHttpResponse opens the home screen and finishes on code 0, and otherwise shows the error as a
 * toast.
 */
package com.drasaza.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.LoginRequest;
import com.drasaza.market.http.response.LoginResponse;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class BindActivity extends BaseActivity {
    private Button bindButton;
    private EditText mobileInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView regText;
    /**
     * Filled from the intent extras in initViews; any missing extra stays null and is passed on as
     * null in the request.
     */
    private String qqOpenId;
    private String wxOpenId;
    private String qqNickname;
    private String deviceId;
    private String qqAvatar;
    private String qqLocation;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_bind:
                    String cellPhoneNumber = mobileInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    // The phone is checked before the password, so when both are empty only the
                    // phone message appears.
                    if (StringUtils.isEmpty(cellPhoneNumber)) {
                        ToastUtil.showToast(activity, R.string.login_username_empty);
                    } else if (StringUtils.isEmpty(password)) {
                        ToastUtil.showToast(activity, R.string.login_password_empty);
                    } else {
                        // Both open ids are sent as received, so whichever one the caller supplied
                        // is linked to the account these credentials log into; the empty string
                        // fills the slot before the device id.
                        LoginRequest request = new LoginRequest(
                                UserEntity.class,
                                cellPhoneNumber,
                                password,
                                qqNickname,
                                qqLocation,
                                qqAvatar,
                                DownloadFormatter.getVersionCode(activity),
                                qqOpenId,
                                wxOpenId,
                                "",
                                deviceId);
                        LoginResponse response = new LoginResponse();
                        RequestManager.execute(activity, request, response);
                    }
                    break;
                case R.id.tv_reg:
                    // Opens ResetPWordActivity with extra_logintype set to the string "1"; this
                    // screen stays underneath it.
                    Intent intent = new Intent(activity, ResetPWordActivity.class);
                    intent.putExtra("extra_logintype", "1");
                    startActivity(intent);
                    break;
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind);
        setupColorArea();

        initViews();
    }

    private void initViews() {
        // All extras are read here in onCreate, before the listeners are attached, so a click
        // always sees the fields already set.
        deviceId = StorageUtils.getDeviceId();
        qqOpenId = getIntent().getStringExtra("extra_qqopenid");
        wxOpenId = getIntent().getStringExtra("extra_weixinopenid");
        qqNickname = getIntent().getStringExtra("extra_qqnickname");
        qqAvatar = getIntent().getStringExtra("extra_qqavatar");
        qqLocation = getIntent().getStringExtra("extra_qqproandcity");
        mobileInput = (EditText) findViewById(R.id.et_mobileNo);
        passwordInput = (EditText) findViewById(R.id.et_password);
        codeInput = (EditText) findViewById(R.id.et_vcode);
        bindButton = (Button) findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(clickListener);
        regText = (TextView) findViewById(R.id.tv_reg);
        regText.setOnClickListener(clickListener);
        ColorPressChangeTextView btnLeft = (ColorPressChangeTextView) this.findViewById(R.id.btn_back);
        btnLeft.setOnClickListener(clickListener);
    }

    @Override
    protected void onHttpResponse(HttpResponse hr) {
        if (hr instanceof LoginResponse) {
            if (hr.getTaskError() == AsyncTask.TaskError.NONE) {
                UserEntity ue = (UserEntity) hr.getBaseEntity();
                // Only code 0 leaves this screen: home is started and this activity finished, so
                // Back does not return here.
                if (ue.getCode() == 0) {
                    startActivity(new Intent(activity, NewHomeActivity.class));
                    finish();
                } else {
                    ToastUtil.showToast(activity, ue.getMessage());
                }
            } else {
                ToastUtil.showToast(activity, hr.getTaskErrorMessage());
            }
        }
    }
}
