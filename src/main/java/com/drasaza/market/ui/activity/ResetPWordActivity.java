/*
 * Collects a phone number, an SMS code and a new password, and submits them as a password reset
 * or, when the intent extra "extra_logintype" is "1", as a registration. Getting an SMS code takes
 * two steps: the send button checks the phone number and opens a dialog showing a picture code
 * fetched with the device id. The dialog's check button then sends the SMS request and starts a
 * 60-second countdown on the send button. A single click listener routes every button, and
 * onHttpResponse handles both response types, restoring the send button when SMS sending fails and
 * opening LoginActivity after a successful submit.
 */
package com.drasaza.market.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.drasaza.market.R;
import com.drasaza.market.http.request.LoginRequest2;
import com.drasaza.market.http.request.SendSmsCodeRequest;
import com.drasaza.market.http.response.ResetPwdResponse;
import com.drasaza.market.http.response.SendMessageResponse;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

public class ResetPWordActivity extends BaseActivity{

	private Button btnResetPassword;
	
	private EditText picCodeInput;
	private View picCodeView;
	private AlertDialog picCodeDialog;
	private DynamicImageView picCodeImage;
	private EditText  mobileInput;
	private EditText  etPassword;
	private EditText etCheckPassword;
	private EditText verifyCodeInput;
	private Button btnCheck;
	private Button btnCancel;
	private Button btnSendCode;
	/**
	 * Device id, used both as the query parameter of the picture-code image and in the SMS
	 * request, so both calls carry the same value.
	 */
	private String serial;
	private String picCode;
	private boolean isRegister;
	/**
	 * Seconds left before the send button is enabled again; reset to 60 on each check and
	 * decremented once per second by countdownRunnable.
	 */
	private int countdown = 60;
	/**
	 * actionType and requestType hold the password-reset values; onCreate switches them to
	 * "Register" and 1 for registration.
	 */
	private String actionType = "EditPassWord";
	private int requestType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pword);
		Intent intent = getIntent();
		String loginType = intent.getStringExtra("extra_logintype");
		setupColorArea();
		// The isEmpty test comes first, so a missing extra (null) keeps reset mode instead of
		// throwing on equals.
		if(!StringUtils.isEmpty(loginType) && loginType.equals("1")){
			actionType = "Register";
			requestType = 1;
			isRegister = true;
		}
		initViews(isRegister);
	}
	
	private void initViews(boolean isRegister) {
		serial = StorageUtils.getDeviceId();
		ColorPressChangeTextView btnBack = (ColorPressChangeTextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(clickListener);
		btnSendCode = (Button) findViewById(R.id.sendCode);
		btnSendCode.setOnClickListener(clickListener);
		mobileInput = (EditText) findViewById(R.id.et_mobileNo);
		verifyCodeInput = (EditText) findViewById(R.id.et_vcode);
		etPassword = (EditText) findViewById(R.id.et_password);
	    etCheckPassword = (EditText) findViewById(R.id.et_checkpassword);
		btnResetPassword = (Button) findViewById(R.id.resetPassword);
		btnResetPassword.setOnClickListener(clickListener);
		// The dialog view is inflated once and reused on every show; lookups below are scoped to
		// it, so its et_vcode is a different field from the activity's et_vcode.
		picCodeView = inflater.inflate(R.layout.layout_piccode_dialog, null);
		picCodeInput = (EditText) picCodeView.findViewById(R.id.et_vcode);
		picCodeImage = (DynamicImageView) picCodeView.findViewById(R.id.picCode);
		picCodeImage.setReload(true);
		picCodeImage.setOnClickListener(clickListener);
		reloadPicCode();
		btnCheck = (Button) picCodeView.findViewById(R.id.btn_check);
		btnCheck.setOnClickListener(clickListener);
		btnCancel = (Button) picCodeView.findViewById(R.id.btn_cancel);
		picCodeImage.setOnClickListener(clickListener);
		if (isRegister) {
			btnBack.setText("用户注册");
			btnResetPassword.setText("提交注册");
			etPassword.setHint("密码");
			etCheckPassword.setHint("确认密码");
		}
		// The dialog is created empty; its window content is set each time it is shown in the
		// sendCode branch.
		picCodeDialog = new AlertDialog.Builder(this).create();
		btnCancel.setOnClickListener(clickListener);
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
				case R.id.resetPassword:
					picCode = picCodeInput.getText().toString();
					String mobileNo = mobileInput.getText().toString();
					String vcode = verifyCodeInput.getText().toString();
					String password = etPassword.getText().toString();
					String pCheckPassword = etCheckPassword.getText().toString();
					if(StringUtils.isEmpty(mobileNo)){
						ToastUtil.showToast(activity, "请输入手机号");
						return;
					}else {
						// A number is accepted only if it is all digits and exactly 11 characters
						// long, so a 10-digit number is rejected.
						boolean mobileValid = TextUtils.isDigitsOnly(mobileNo);
						if (!mobileValid || (mobileValid && mobileNo.length() != 11)) {
							ToastUtil.showToast(activity, "请输入正确的手机号");
							reloadPicCode();
							return;
						}
					}
					if(StringUtils.isEmpty(vcode)){
						ToastUtil.showToast(activity, "请输入验证码");
						return;
					}
					if (StringUtils.isEmpty(password)) {
						ToastUtil.showToast(activity, "请输入新密码");
						return;
					}
					if (StringUtils.isEmpty(pCheckPassword)) {
						ToastUtil.showToast(activity, "请输入确认密码");
						return;
					}
					// Length is checked after both fields are known non-empty and before they are
					// compared, so "12345" typed twice gets the length message.
					if(password.length() < 6){
						ToastUtil.showToast(activity, "新密码必须不少于6位");
						return;
					}
					if (!password.equals(pCheckPassword)) {
						ToastUtil.showToast(activity, "新密码和确认密码不一致，请重新输入");
						return;
					}
					// The result arrives later in onHttpResponse as a ResetPwdResponse.
					LoginRequest2 request = new LoginRequest2(BaseEntity.class, actionType,vcode,mobileNo,password);
					ResetPwdResponse response = new ResetPwdResponse();
					RequestManager.execute(activity, request, response);
					break;
				case R.id.sendCode:
					String src = mobileInput.getText().toString();
					if (StringUtils.isEmpty(src)) {
						ToastUtil.showToast(activity, "请输入手机号");
						return;
					} else {
						boolean valid = TextUtils.isDigitsOnly(src);
						// This reduces to "all digits and length 11", the same rule the other
						// branches use.
						if (valid && (!valid || src.length() == 11)) {
							picCodeDialog.show();
							Window window = picCodeDialog.getWindow();
							// Clearing this flag lets the soft keyboard open for the picture-code
							// field once the content view is set.
							window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
							window.setContentView(picCodeView);
							reloadPicCode();
						} else {
							ToastUtil.showToast(activity, "请输入正确的手机号");
							reloadPicCode();
						}
					}
					break;
				case R.id.btn_check:
					// The phone number is checked again here because it may have been edited while
					// the dialog was open.
					picCode = picCodeInput.getText().toString();
					String mobile = mobileInput.getText().toString();
					if(StringUtils.isEmpty(picCode)){
						ToastUtil.showToast(activity, "请输入图片验证码");
						reloadPicCode();
						return;
					}
					if(StringUtils.isEmpty(mobile)){
						ToastUtil.showToast(activity, "请输入手机号");
						reloadPicCode();
						return;
					}else {
						boolean mValid = TextUtils.isDigitsOnly(mobile);
						if (!mValid || (mValid && mobile.length() != 11)) {
							ToastUtil.showToast(activity, "请输入正确的手机号");
							reloadPicCode();
							return;
						}
					}
					SendSmsCodeRequest request2 = new SendSmsCodeRequest(BaseEntity.class,requestType,picCode, mobile, serial);
					SendMessageResponse response2 = new SendMessageResponse();
					RequestManager.execute(activity, request2, response2);
					picCodeDialog.cancel();
					// restart the countdown for every new code request
					countdown = 60;
					// The countdown starts when the request is issued, not when it succeeds;
					// onHttpResponse stops it if sending fails. The first tick after one second
					// shows 59.
					handler2.postDelayed(countdownRunnable, 1000);
					break;
				case R.id.btn_cancel:
					picCodeDialog.cancel();
					break;
				case R.id.picCode:
					reloadPicCode();
					break;
			}
		}
		
	};
	
	Handler handler2 = new Handler();

	Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			// Starting from 60, ticks show 59 down to 0; the tick after 0 re-enables the button
			// and restores its label.
			if (countdown > 0) {
				countdown--;
				btnSendCode.setEnabled(false);
				btnSendCode.setText("剩余(" + countdown + ")秒");
				handler2.postDelayed(countdownRunnable, 1000);
			} else {
				btnSendCode.setEnabled(true);
				btnSendCode.setText("发送验证码");
				handler2.removeCallbacks(countdownRunnable);
			}
		}
	};
	
	// reloads the picture verification code
	private void reloadPicCode(){
		registerImageView(picCodeImage);
		picCodeImage.loadImage("http://app.market.example/VerifyImage.aspx?Serial=" + serial);
	}
	
	@Override
	protected void onHttpResponse(HttpResponse response) {
		// Code 0 counts as success; any other code, or a task error, shows the message, resets the
		// send button and removes the pending countdown tick.
		if(response instanceof SendMessageResponse){
			if(response.getTaskError() == AsyncTask.TaskError.NONE){
				BaseEntity entity = response.getBaseEntity();
				if(entity.getCode() == 0){
					ToastUtil.showToast(activity, "短信发送成功，请注意查收");
				}else {
					ToastUtil.showToast(activity, entity.getMessage());
					btnSendCode.setEnabled(true);
					btnSendCode.setText("发送验证码");
					handler2.removeCallbacks(countdownRunnable);
				}
			}else {
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
				btnSendCode.setEnabled(true);
				btnSendCode.setText("发送验证码");
				handler2.removeCallbacks(countdownRunnable);
			}
		}
		if(response instanceof ResetPwdResponse){
			if(response.getTaskError() == AsyncTask.TaskError.NONE){
				BaseEntity entity = response.getBaseEntity();
				if(entity.getCode() == 0){
					ToastUtil.showToast(activity, entity.getMessage());
					// LoginActivity opens on top; this activity is not finished here.
					startActivity(new Intent(this,LoginActivity.class));
				}else {
					ToastUtil.showToast(activity, entity.getMessage());
				}
			}else {
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
		}
	}
	
}
