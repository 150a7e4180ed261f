/*
 * Shows a web page whose URL and title come from the intent extras, inside a com.tencent.smtt
 * WebView, with a floating back and refresh button area that can be dragged around the screen.
 * initViews wires every view, loads the URL and shows a loading dialog, which webClient hides once
 * a page finishes. The title button, the back key and the floating back button (when there is no
 * history left) all go through closePage, which may send a user-info count request before
 * finishing. One touch listener is shared by the floating area and both of its buttons, and it
 * moves the area using the bounds and offsets kept in fields.
 */
package com.drasaza.market.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.http.request.UserInfoCountRequest;
import com.drasaza.market.http.response.UserInfoCountResponse;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * WebView加载网页
 */
public class WebActivity extends BaseActivity {
	private WebView webView;
	private ImageButton backButton, refreshButton;
	private LinearLayout buttonArea;
	private String url;
	private ColorPressChangeRelativeLayout browserLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setupColorArea();
		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		ColorPressChangeTextView txtTitle = (ColorPressChangeTextView) findViewById(R.id.btn_back);
		txtTitle.setOnClickListener(clickListener);
		txtTitle.setText(getIntent().getStringExtra("extra_title"));

		// These are the largest left and top margins the floating area may take while dragged. For
		// example, if dpToPx(120) gives 360 on a 1080-pixel-wide screen, maxX is 720.
		maxX = ToastUtil.getScreenWidth(activity) - DownloadFormatter.dpToPx(activity, 120.0F);
		maxY = ToastUtil.getScreenHeight(activity) - DownloadFormatter.dpToPx(activity, 140.0F);

		backButton = (ImageButton) findViewById(R.id.backWeb);
		refreshButton = (ImageButton) findViewById(R.id.refreshWeb);
		buttonArea = (LinearLayout) findViewById(R.id.buttonArea);

		// The area starts at its lowest allowed position, so it opens already pinned to the bottom
		// limit.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buttonArea.getLayoutParams();
		lp.topMargin = maxY;
		buttonArea.setLayoutParams(lp);
		// The same listener is set on the area and on both buttons, so a drag that begins on a
		// button still moves the whole area.
		buttonArea.setOnTouchListener(touchListener);

		webView = (WebView) findViewById(R.id.wv);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setCacheMode(-1);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(webClient);
		// Page scripts reach the JavascriptInterface methods through the global name "Android".
		// Those methods only let a page close this activity, optionally showing a toast first.
		webView.addJavascriptInterface(new JavascriptInterface(), "Android");

		// This steps back through the WebView history and leaves the page only when no history
		// remains, matching the back key handling in onKeyDown.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					closePage();
				}
			}
		});
		backButton.setOnTouchListener(touchListener);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		refreshButton.setOnTouchListener(touchListener);

		// This keeps the URL passed in by the intent. browserLayout and closePage both use this
		// value even after the user navigates elsewhere in the WebView.
		url = getIntent().getStringExtra("extra_url");

		browserLayout = (ColorPressChangeRelativeLayout) findViewById(R.id.rl_brower);
		// Hands the original intent URL, not the page currently shown, to any app that can view
		// it.
		browserLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(url);
				Intent mIntent = new Intent();
				mIntent.setAction(Intent.ACTION_VIEW);
				mIntent.addCategory(Intent.CATEGORY_DEFAULT);
				mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				mIntent.setData(uri);
				startActivity(mIntent);
			}
		});

		webView.loadUrl(url);

		// The dialog is hidden by webClient.onPageFinished and also by every onResume.
		showLoadingDialog();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_back:
				closePage();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		closePage();
	}

	/**
	 * The count request is sent only when the starting URL contains this fixed address. finish()
	 * runs in every case, without waiting for a reply.
	 */
	private void closePage() {
		if (url.contains("http://m.appstore.example/User/Home/?Client=app&UserId=")) {
			requestUserInfoCount();
		}

		finish();
	}

	/**
	 * Nothing is sent when no user id is stored. Otherwise the request and its response object are
	 * handed to RequestManager, which deals with the reply.
	 */
	private void requestUserInfoCount() {
		String userId = AppSettings.getUserId(this);
		if (!StringUtils.isEmpty(userId)) {
			UserInfoCountRequest request = new UserInfoCountRequest(BaseEntity.class, userId, versionCode);
			UserInfoCountResponse response = new UserInfoCountResponse();
			com.drasaza.market.util.network.http.RequestManager.execute(activity, request, response);
		}
	}

	/**
	 * The back key is always consumed here, so super never sees it. All other keys fall through to
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				closePage();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This touch state is shared by every view using touchListener. downTime marks the last
	 * ACTION_DOWN, and dragging is what the listener returns.
	 */
	private boolean dragging = false;
	private long downTime = 0;
	private long upTime = 0;

	/**
	 * A press is treated as a drag once more than 150 ms have passed since ACTION_DOWN. Moves
	 * after that reposition the area, and the listener returns true on the matching ACTION_UP,
	 * which consumes it and keeps the button's click from firing. For example, a release at 100 ms
	 * leaves dragging false and the click runs; a release at 400 ms sets it true and no click
	 * happens.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int right = (int) event.getRawX();
			int bottom = (int) event.getRawY();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buttonArea.getLayoutParams();
				// This stores the finger's distance from the area's top-left margin corner, so the
				// area does not jump under the finger when the drag starts.
				dragOffsetX = right - lp.leftMargin;
				dragOffsetY = bottom - lp.topMargin;
				dragging = false;
				downTime = System.currentTimeMillis();
				upTime = 0;
				break;
			case MotionEvent.ACTION_UP:
				upTime = System.currentTimeMillis();
				if (upTime - downTime > 150) {
					dragging = true;
				} else {
					dragging = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				upTime = System.currentTimeMillis();
				if (upTime - downTime > 150) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonArea.getLayoutParams();
					// The new margins are clamped to 0..maxX and 0..maxY, which keeps the area on
					// screen.
					int xDistance = right - dragOffsetX;
					int yDistance = bottom - dragOffsetY;
					if (xDistance < 0) {
						xDistance = 0;
					}
					if (xDistance > maxX) {
						xDistance = maxX;
					}
					if (yDistance < 0) {
						yDistance = 0;
					}
					if (yDistance > maxY) {
						yDistance = maxY;
					}
					layoutParams.leftMargin = xDistance;
					layoutParams.topMargin = yDistance;
					buttonArea.setLayoutParams(layoutParams);
				}

				break;
			}

			return dragging;
		}
	};

	/**
	 * maxX and maxY are set once in initViews. The drag offsets are reset on every ACTION_DOWN.
	 */
	private int maxX, maxY, dragOffsetX, dragOffsetY;

	private WebViewClient webClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://")) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			} catch (Exception e) {
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissLoadingDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	};

	/**
	 * Page script calls these methods through the "Android" name. Both toast variants show their
	 * message, then close through CloseCurrentActivity.
	 */
	public class JavascriptInterface {
		@android.webkit.JavascriptInterface
		public void CloseCurrentActivity() {
			finish();
		}

		@android.webkit.JavascriptInterface
		public void CloseCurrentActivityAndShowToast(String message) {
			ToastUtil.showToast(WebActivity.this, message);
			CloseCurrentActivity();
		}

		@android.webkit.JavascriptInterface
		public void RegisterSuccess() {
			ToastUtil.showToast(WebActivity.this, "注册成功！");
			CloseCurrentActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		dismissLoadingDialog();
	}
}
