package com.drasaza.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.http.request.EditMobileNoRequest;
import com.drasaza.market.http.request.SendSmsCodeRequest;
import com.drasaza.market.http.response.EditMobileResponse;
import com.drasaza.market.http.response.SendMessageResponse;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

/**
 * Binds a mobile number to the account, or replaces the bound one (extra_ismobile), with an SMS
 * code asked for behind the picture code. On success it returns RESULT_OK with extra_mobilebind.
 */
public class BindMobileActivity extends BaseActivity {
	private boolean isMobile;
	private EditText mobileInput;
	private EditText picCodeInput;
	private EditText verifyCodeInput;
	private DynamicImageView picCodeImage;
	private String serial;
	private String mobileNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		setupColorArea();
		isMobile = getIntent().getBooleanExtra("extra_ismobile", false);
		serial = StorageUtils.getDeviceId();
		TextView title = (TextView) findViewById(R.id.btn_back);
		title.setText(isMobile ? "更换手机号" : "绑定手机号");
		title.setOnClickListener(clickListener);
		mobileInput = (EditText) findViewById(R.id.et_mobileNo);
		picCodeInput = (EditText) findViewById(R.id.et_piccode);
		verifyCodeInput = (EditText) findViewById(R.id.et_vcode);
		picCodeImage = (DynamicImageView) findViewById(R.id.picCode);
		picCodeImage.setReload(true);
		picCodeImage.setOnClickListener(clickListener);
		((Button) findViewById(R.id.sendCode)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.btn_bind)).setOnClickListener(clickListener);
		loadPicCode();
	}

	private void loadPicCode() {
		registerImageView(picCodeImage);
		picCodeImage.loadImage("http://app.market.example/VerifyImage.aspx?Serial=" + serial);
	}

	private boolean isMobileValid(String mobile) {
		return !StringUtils.isEmpty(mobile) && TextUtils.isDigitsOnly(mobile) && mobile.length() == 11;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.picCode:
					loadPicCode();
					break;
				case R.id.sendCode: {
					String mobile = mobileInput.getText().toString();
					String picCode = picCodeInput.getText().toString();
					if (!isMobileValid(mobile)) {
						ToastUtil.showToast(activity, "请输入正确的手机号");
						return;
					}
					if (StringUtils.isEmpty(picCode)) {
						ToastUtil.showToast(activity, "请输入图片验证码");
						return;
					}
					// 1: the number must not belong to another account yet, as for registration.
					SendSmsCodeRequest request = new SendSmsCodeRequest(BaseEntity.class, 1, picCode, mobile, serial);
					RequestManager.execute(activity, request, new SendMessageResponse());
					break;
				}
				case R.id.btn_bind: {
					String mobile = mobileInput.getText().toString();
					String vcode = verifyCodeInput.getText().toString();
					if (!isMobileValid(mobile)) {
						ToastUtil.showToast(activity, "请输入正确的手机号");
						return;
					}
					if (StringUtils.isEmpty(vcode)) {
						ToastUtil.showToast(activity, "请输入验证码");
						return;
					}
					mobileNo = mobile;
					String userId = AppSettings.getUserId(activity);
					EditMobileNoRequest request;
					if (isMobile) {
						// Replacing a number also names the one bound now.
						request = new EditMobileNoRequest(BaseEntity.class, userId, mobile, AppSettings.getUserMobile(activity), vcode);
					} else {
						request = new EditMobileNoRequest(BaseEntity.class, userId, mobile, vcode);
					}
					RequestManager.execute(activity, request, new EditMobileResponse());
					break;
				}
			}
		}
	};

	@Override
	protected void onHttpResponse(HttpResponse response) {
		if (response instanceof SendMessageResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					ToastUtil.showToast(activity, "短信发送成功，请注意查收");
				} else {
					ToastUtil.showToast(activity, entity.getMessage());
					loadPicCode();
				}
			} else {
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
		} else if (response instanceof EditMobileResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					AppSettings.setUserMobile(activity, mobileNo);
					ToastUtil.showToast(activity, "绑定成功");
					Intent data = new Intent();
					data.putExtra("extra_mobilebind", true);
					setResult(RESULT_OK, data);
					finish();
				} else {
					ToastUtil.showToast(activity, entity.getMessage());
				}
			} else {
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
		}
	}
}
