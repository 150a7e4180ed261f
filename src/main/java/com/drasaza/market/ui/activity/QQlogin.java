/*
 * Shows a QQ login page in a Tencent smtt WebView and closes once the page reports back through a
 * JavaScript bridge named Android. initViews configures the WebView, attaches the bridge and
 * starts loading behind a loading dialog that onPageFinished dismisses. The back key steps back
 * through web history before it closes the screen.
 */
package com.drasaza.market.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.drasaza.market.R;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class QQlogin extends BaseActivity {

    private WebView webView;
    /**
     * Start page comes from UrlConfig, not from the intent.
     */
    private String url = UrlConfig.qqLoginUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setupColorArea();
        setContentView(R.layout.activity_web);
        initViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {

        ColorPressChangeTextView headerTv = (ColorPressChangeTextView) findViewById(R.id.btn_back);
        headerTv.setOnClickListener(backClickListener);
        headerTv.setText("QQ登录");

        webView = (WebView) findViewById(R.id.wv);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON); // 开启插件支持
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setCacheMode(-1);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(webViewClient);
        // Page scripts reach JavascriptInterface as the global Android; they can call only the
        // methods annotated with @JavascriptInterface.
        webView.addJavascriptInterface(new JavascriptInterface(), "Android");
        webView.loadUrl(url);
        // Dismissed by webViewClient when a page finishes loading.
        showLoadingDialog();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView arg0, String arg1) {

            super.onPageFinished(arg0, arg1);
            dismissLoadingDialog();
        }

        @Override
        public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {

            super.onPageStarted(arg0, arg1, arg2);
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_back:
                    closePage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callbacks the login pages call when done; each ends this screen, the bind and register ones
     * after a toast that asks the user to log in again.
     */
    public class JavascriptInterface {

        @android.webkit.JavascriptInterface
        public void CallBackLogin(String result) {

            finish();
        }

        @android.webkit.JavascriptInterface
        public void CallBackBindOk() {

            // Toast reads "account bound, please log in again".
            ToastUtil.showToast(activity, "绑定帐号成功，请重新登录。");
            finish();
        }

        @android.webkit.JavascriptInterface
        public void CallBackRegisterOk() {

            // Toast reads "profile completed, please log in again".
            ToastUtil.showToast(activity, "完善资料成功，请重新登录。");
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        closePage();
    }

    private void closePage() {

        finish();
    }

    /**
     * The back key goes back through the WebView's history and closes the screen only at the first
     * page; returning true without calling super consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closePage();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
