/*
 * Collects the old password, the new password and its confirmation, checks them on the device, and
 * sends an EditPasswordRequest through RequestManager only when every check passes. The server's
 * reply comes back through onHttpResponse. That method acts only on a ChangePasswordResponse whose
 * task finished without error. A code of 0 clears the stored user id, shows a success toast and
 * switches to LoginActivity; any other code shows the server's message.
 */
package com.drasaza.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.http.request.EditPasswordRequest;
import com.drasaza.market.http.response.ChangePasswordResponse;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeButton;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {
    /**
     * Filled by initViews and read each time the confirm button is tapped, so initViews must run
     * before any click can reach the listener.
     */
    private EditText checkPassword, newPassword, oldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        setupColorArea();
        // Must follow setContentView, because findViewById in initViews only finds views after the
        // layout has been inflated.
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        oldPassword = (EditText) findViewById(R.id.et_oldPassword);
        newPassword = (EditText) findViewById(R.id.et_newPassword);
        checkPassword = (EditText) findViewById(R.id.et_checkPassword);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ColorPressChangeButton checkPasswordButton = (ColorPressChangeButton) findViewById(R.id.btn_checkPassword);
        checkPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword_value = oldPassword.getText().toString();
                String newPassword_value = newPassword.getText().toString();
                String checkPassword_value = checkPassword.getText().toString();
                // Checks run in this order and only the first failure is toasted; the request is
                // built only when all five pass.
                if (StringUtils.isEmpty(oldPassword_value)) {
                    ToastUtil.showToast(activity, "请输入旧密码");
                } else if (StringUtils.isEmpty(newPassword_value)) {
                    ToastUtil.showToast(activity, "请输入新密码");
                } else if (StringUtils.isEmpty(checkPassword_value)) {
                    ToastUtil.showToast(activity, "请输入确认密码");
                } else if (newPassword_value.length() < 6 || newPassword_value.length() > 20) {
                    ToastUtil.showToast(activity, "密码长度需在6-20位之内");
                } else if (!newPassword_value.equals(checkPassword_value)) {
                    ToastUtil.showToast(activity, "新密码和确认密码不一致");
                } else {
                    // The user id is read from AppSettings at tap time, and BaseEntity.class is
                    // handed to the request alongside the two passwords.
                    EditPasswordRequest request = new EditPasswordRequest(BaseEntity.class, AppSettings.getUserId(activity), oldPassword_value, newPassword_value);
                    ChangePasswordResponse response = new ChangePasswordResponse();
                    RequestManager.execute(activity, request, response);
                }
            }
        });
    }

    @Override
    protected void onHttpResponse(HttpResponse response) {
        super.onHttpResponse(response);
        // Other response types fall through untouched here; the superclass still sees every
        // response first.
        if (response instanceof ChangePasswordResponse) {
            // A task error shows nothing from this method, and the screen stays open.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {

                    //删除id
                    AppSettings.setUserId(activity, null);
                    ToastUtil.showToast(activity, "修改密码成功，请重新登录");
                    // Finishing after starting the login screen removes this activity from the
                    // back stack.
                    startActivity(new Intent(activity, LoginActivity.class));
                    finish();
                } else {
                    // On a non-zero code the inputs are left as typed so the user can correct and
                    // resubmit.
                    ToastUtil.showToast(activity, baseEntity.getMessage());
                }
            }
        }
    }
}
