/*
 * Lets the user file an appeal about an app by picking one of seven reasons, entering text, and
 * sending it as a GuestBookRequest. The radio listener keeps the chosen option id and its label in
 * fields. When the first option is chosen, it also shows the version and URL inputs that the send
 * handler then requires. A submitting flag is set when a request is issued and cleared in
 * onHttpResponse, so one request is in flight at a time. A response with code 0 shows the server
 * message, stores the current time as the feedback time and closes the screen.
 */
package com.drasaza.market.ui.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.http.request.GuestBookRequest;
import com.drasaza.market.http.response.FeedbackResponse;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeButton;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 核心功能：投诉应用页面
 */
public class AppealAppActivity extends BaseActivity
{
	private RadioGroup reportTypeGroup;
	/**
	 * Starts on the first option, matching the label read in initViews, so sending works without a
	 * tap on the group.
	 */
	private int checkedOptionId = R.id.rb_appeal1;
	private String appealType;
	private EditText feedbackEdit;
	private RadioButton appealOption1, appealOption2, appealOption3, appealOption4, appealOption5, appealOption6, appealOption7;
	/**
	 * Stays 0 when the intent has no app id extra.
	 */
	private long appId = 0;
	private boolean submitting = false;
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Both the option id and its visible label are stored here, and the label is what gets
			// sent as the appeal type.
			RadioButton rb = (RadioButton) findViewById(checkedId);
			rb.setChecked(true);
			checkedOptionId = checkedId;
			appealType = rb.getText().toString();
			if (checkedId == R.id.rb_appeal1)
			{
				// Only the first option needs a version number and a download URL, so only it
				// shows those inputs and asks for a URL in the hint.
				versionCodeEdit.setVisibility(View.VISIBLE);
				updateUrlEdit.setVisibility(View.VISIBLE);
				feedbackEdit.setHint("请输入该应用的最新版本下载地址，方便我们核实。");
			}
			else
			{
				versionCodeEdit.setVisibility(View.GONE);
				updateUrlEdit.setVisibility(View.GONE);
				feedbackEdit.setHint("请输入您的申诉内容，感谢您对我们的支持。");
			}
		}
	};
	private EditText versionCodeEdit, updateUrlEdit;
	private ColorPressChangeTextView backButton;
	private ColorPressChangeButton sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal_app);
		setupColorArea();
		initViews();
		appId = getIntent().getLongExtra("extra_app_id", 0);
	}

	private void initViews()
	{
		backButton = (ColorPressChangeTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		reportTypeGroup = (RadioGroup) findViewById(R.id.rg_appealgroup);
		appealOption1 = (RadioButton) findViewById(R.id.rb_appeal1);
		appealOption2 = (RadioButton) findViewById(R.id.rb_appeal2);
		appealOption3 = (RadioButton) findViewById(R.id.rb_appeal3);
		appealOption4 = (RadioButton) findViewById(R.id.rb_appeal4);
		appealOption5 = (RadioButton) findViewById(R.id.rb_appeal5);
		appealOption6 = (RadioButton) findViewById(R.id.rb_appeal6);
		appealOption7 = (RadioButton) findViewById(R.id.rb_appeal7);
		appealType = appealOption1.getText().toString();
		int skinColor = AppSettings.getSkinColor(activity);
		// Every radio icon is drawn as a 25dp square.
		int size = DownloadFormatter.dpToPx(activity, 25);
		Drawable seleted = getResources().getDrawable(R.drawable.radio_check);
		Drawable unseleted = getResources().getDrawable(R.drawable.radio_uncheck);
		// Each button gets its own StateListDrawable so that each one tracks its own checked state
		// rather than sharing a single current state.
		StateListDrawable sld1 = new StateListDrawable();
		StateListDrawable sld2 = new StateListDrawable();
		StateListDrawable sld3 = new StateListDrawable();
		StateListDrawable sld4 = new StateListDrawable();
		StateListDrawable sld5 = new StateListDrawable();
		StateListDrawable sld6 = new StateListDrawable();
		StateListDrawable sld7 = new StateListDrawable();
		// States are matched in the order added, so checked-and-enabled shows the check image.
		// Both sets require the enabled state, so a disabled button matches neither and draws no
		// icon. SRC_IN tints the shown image with the skin color.
		sld1.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, seleted);
		sld1.setColorFilter(skinColor, PorterDuff.Mode.SRC_IN);
		sld1.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled }, unseleted);
		// setCompoundDrawables uses the drawable's bounds as given, so without this the icon would
		// have zero size.
		sld1.setBounds(0, 0, size, size);
		sld2.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, seleted);
		sld2.setColorFilter(skinColor, PorterDuff.Mode.SRC_IN);
		sld2.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled }, unseleted);
		sld2.setBounds(0, 0, size, size);
		sld3.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, seleted);
		sld3.setColorFilter(skinColor, PorterDuff.Mode.SRC_IN);
		sld3.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled }, unseleted);
		sld3.setBounds(0, 0, size, size);
		sld4.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, seleted);
		sld4.setColorFilter(skinColor, PorterDuff.Mode.SRC_IN);
		sld4.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled }, unseleted);
		sld4.setBounds(0, 0, size, size);
		sld5.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, seleted);
		sld5.setColorFilter(skinColor, PorterDuff.Mode.SRC_IN);
		sld5.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled }, unseleted);
		sld5.setBounds(0, 0, size, size);
		sld6.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, seleted);
		sld6.setColorFilter(skinColor, PorterDuff.Mode.SRC_IN);
		sld6.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled }, unseleted);
		sld6.setBounds(0, 0, size, size);
		sld7.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, seleted);
		sld7.setColorFilter(skinColor, PorterDuff.Mode.SRC_IN);
		sld7.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_enabled }, unseleted);
		sld7.setBounds(0, 0, size, size);
		// The icon goes on the right-hand side of each option's text.
		appealOption1.setCompoundDrawables(null, null, sld1, null);
		appealOption2.setCompoundDrawables(null, null, sld2, null);
		appealOption3.setCompoundDrawables(null, null, sld3, null);
		appealOption4.setCompoundDrawables(null, null, sld4, null);
		appealOption5.setCompoundDrawables(null, null, sld5, null);
		appealOption6.setCompoundDrawables(null, null, sld6, null);
		appealOption7.setCompoundDrawables(null, null, sld7, null);
		feedbackEdit = (EditText) findViewById(R.id.et_feedback);
		versionCodeEdit = (EditText) findViewById(R.id.et_visionCode);
		updateUrlEdit = (EditText) findViewById(R.id.et_updateUrl);
		sendButton = (ColorPressChangeButton) findViewById(R.id.btn_send);
		reportTypeGroup.setOnCheckedChangeListener(checkedChangeListener);
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (checkedOptionId == 0)
				{
					ToastUtil.showToast(activity, "请选择一个举报类型。");
					return;
				}
				String feedback = feedbackEdit.getText().toString();
				String updateUrl = updateUrlEdit.getText().toString();
				// The text body is required for every appeal type.
				if (StringUtils.isEmpty(feedback))
				{
					ToastUtil.showToast(activity, "请填写反馈内容方便我们处理。");
					return;
				}
				String versionStr = "";
				// For the first option, the URL must be non-empty and match Patterns.WEB_URL, and
				// the version must be non-empty; each failure shows a toast and stops the send.
				if (checkedOptionId == R.id.rb_appeal1)
				{
					if (StringUtils.isEmpty(updateUrl))
					{
						ToastUtil.showToast(activity, "请填写更新版本网址。");
						return;
					}
					if (!Patterns.WEB_URL.matcher(updateUrl).matches())
					{
						ToastUtil.showToast(activity, "请输入正确网址");
						return;
					}
					String versionCode = versionCodeEdit.getText().toString();
					if (StringUtils.isEmpty(versionCode))
					{
						ToastUtil.showToast(activity, "请填写更新的版本号");
						return;
					}
					versionStr = "版本号:" + versionCode + "\r\n";
				}
				// The app's own version name opens the message body.
				String info = DownloadFormatter.getVersionName(activity);
				// Blocks a second send while one is in flight; any response clears this flag.
				if (!submitting)
				{
					// The body is the version name, a CRLF, the optional version line, the URL
					// text, a CRLF, then the feedback. For example, "1.0", version "3", URL
					// "example.com" and text "t" give "1.0\r\n版本号:3\r\nexample.com\r\nt". The URL
					// field is read even when it is hidden, so text typed there earlier is still
					// included.
					GuestBookRequest request = new GuestBookRequest(BaseEntity.class, appId, appealType, info + "\r\n" + versionStr + updateUrl + "\r\n" + feedback, versionCode);
					FeedbackResponse response = new FeedbackResponse();
					RequestManager.execute(activity, request, response);
					submitting = true;
				}
			}
		});
	}

	@Override
	protected void onHttpResponse(HttpResponse response)
	{
		if (response instanceof FeedbackResponse)
		{
			// Sending is allowed again whether or not the task failed.
			submitting = false;
			// On a failed task, nothing is shown and the screen stays open, so the user can send
			// again.
			if (response.getTaskError() != AsyncTask.TaskError.NONE)
			{
				return;
			}
			BaseEntity entity = response.getBaseEntity();
			// Code 0 counts as accepted. Any other code leaves the screen open with no message.
			if (entity.getCode() == 0)
			{
				ToastUtil.showToast(activity, entity.getMessage());
				Date t = new Date(System.currentTimeMillis());
				// The saved feedback time is local time in the form "2000-01-31 13:05:09", stored
				// through AppSettings.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = formatter.format(t);
				AppSettings.setFeedbackTime(activity, time);
				finish();
			}
		}
	}
}
