/*
 * Sends the text from the feedback box to the server and reports the result. The send button trims
 * the input and, when text remains, opens a loading dialog and issues a GuestBookRequest.
 * onHttpResponse shows a success toast and closes the screen on code 0. Otherwise it shows the
 * server or task error message. In every case it then dismisses the dialog.
 */
package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drasaza.market.R;
import com.drasaza.market.http.request.GuestBookRequest;
import com.drasaza.market.http.response.FeedbackResponse;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class FeedbackActivity extends BaseActivity {// 提交反馈到服务器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setupColorArea();

		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(clickListener);
		findViewById(R.id.btn_send).setOnClickListener(clickListener);
	}

	private void submitFeedback() {
		EditText feedbackEditText = (EditText) findViewById(R.id.et_feedback);
		// Trimming makes input of only spaces count as empty, so it gets the hint toast and no
		// request is sent.
		String feedback = feedbackEditText.getText().toString().trim();

		if (StringUtils.isEmpty(feedback)) {
			ToastUtil.showToast(activity, R.string.feedback_hint);
		} else {
			showLoadingDialog();

			GuestBookRequest bookReq = new GuestBookRequest(BaseEntity.class,
					feedback, versionCode);
			FeedbackResponse feedbackResp = new FeedbackResponse();
			RequestManager.execute(activity, bookReq, feedbackResp);
		}
	}

	@Override
	protected void onHttpResponse(HttpResponse response) {

		if (response instanceof FeedbackResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					ToastUtil.showToast(activity, R.string.feedback_success);
					finish();
				} else {
					ToastUtil.showToast(activity, baseEntity.getMessage());
				}
			} else {
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}

			// This runs for every FeedbackResponse outcome, so the dialog opened in submitFeedback
			// is also closed after errors and after finish.
			dismissLoadingDialog();
		}

	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_send:
				submitFeedback();
				break;

			default:
				break;
			}
		}

	};

}
