/*
 * Opens a download page for an app in an embedded WebView and waits for a real download to start.
 * The download listener decides whether a started download is the app's file. If it is, the URL
 * goes into the AppEntity, which is passed to DownloadManager, and the activity closes. On the
 * first finished page of a pan.baidu link with the netdisk client installed, injected JavaScript
 * sends the page HTML to JavascriptInterface. That class reads the share identifiers from the HTML
 * and opens the client instead. Both extras must be read before initViews loads the page.
 */
package com.drasaza.market.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.drasaza.market.R;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 下载页面
 */
public class DownloadTypeActivity extends BaseActivity {

    /**
     * Makes sure the prompt or source injection in onPageFinished runs only once, on the first
     * finished page, and not again on later redirects.
     */
    private boolean promptShown;

    private String targetUrl;

    private AppEntity appEntity;

    /**
     * Always returns true, so every navigation is handled here rather than by the WebView's
     * default behaviour.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://")) {
                // Web and FTP links stay in this view, so redirects still reach the download
                // listener.
                view.loadUrl(url);//加载自己的url
            } else if (url.startsWith("baiduyun://") && NetworkUtils.getInstalledVersionCode(DownloadTypeActivity.this, "com.baidu.netdisk") == -1) {//百度网盘
                ToastUtil.showToast(DownloadTypeActivity.this, "您未安装百度云客户端，无法使用高速下载");
            } else {
                // Any other scheme is sent to an external app, and nothing happens if no app can
                // handle it.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Below API 19, images are off during the first load and are turned on here once a
            // page has finished.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
            if (!promptShown) {
                if (targetUrl.contains("pan.baidu")) {
                    if (NetworkUtils.getInstalledVersionCode(DownloadTypeActivity.this, "com.baidu.netdisk") == -1) {
                        ToastUtil.showToast(DownloadTypeActivity.this, R.string.baidu_prompt);
                    } else {
                        // Only the object name loadSource, registered in initViews, links this
                        // script to JavascriptInterface.showSource.
                        view.loadUrl("javascript:window.loadSource.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                } else {
                    ToastUtil.showToast(DownloadTypeActivity.this, R.string.other_prompt);
                }
                promptShown = true;
            }
            super.onPageFinished(view, url);
            dismissLoadingDialog();
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Falls back to the raw Content-Disposition value if decoding fails.
            String fileName = contentDisposition;
            try {
                fileName = URLDecoder.decode(contentDisposition, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //根据文件名或者文件大小判断是否为嗅探到的有效信息
            boolean isTarget = false;
            if (fileName.contains(appEntity.getFileName())) {
                isTarget = true;
            } else if (contentLength > appEntity.getNetSize() * 1024L * 0.95 && contentLength < appEntity.getNetSize() * 1024L * 1.05) {
                isTarget = true;
            }

            if (isTarget) {
                // Exactly one of fileData and fileLink holds the URL, chosen by whether dataSize
                // is positive, and the other is cleared.
                if (appEntity.getDataSize() > 0) {
                    appEntity.setFileData(url);
                    appEntity.setFileLink("");
                } else {
                    appEntity.setFileData("");
                    appEntity.setFileLink(url);
                }
                DownloadManager.addDownload(activity, appEntity);
                // Downloads that do not match are ignored, and the page stays open.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_type);
        setupColorArea();
        // Must run before initViews, which loads targetUrl.
        readExtras();
        initViews();
    }

    private void readExtras() {
        targetUrl = getIntent().getStringExtra("extra_url");
        appEntity = (AppEntity) getIntent().getSerializableExtra("extra_app");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView wv = (WebView) findViewById(R.id.wv);
        if (Build.VERSION.SDK_INT >= 19) {
            wv.getSettings().setLoadsImagesAutomatically(true);
        } else {
            wv.getSettings().setLoadsImagesAutomatically(false);
        }

        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(webViewClient);
        wv.setDownloadListener(downloadListener);
        // Registers the bridge under the name the injected script calls.
        wv.addJavascriptInterface(new JavascriptInterface(), "loadSource");
        wv.loadUrl(targetUrl);//触发解析
        showLoadingDialog();
    }

    public class JavascriptInterface {
        // 从网盘页面源码中取出shareid和uk，交给百度云客户端下载
        @android.webkit.JavascriptInterface
        public void showSource(final String html) {
            if (html.contains("shareid")) {
                // Takes the text between the shareid key and the next comma-quote. For example,
                // "shareid":123,"uk":456," gives 123 for shareId and 456 for uk.
                String shareId = StringUtils.substringBetween(html, "\"shareid\":", ",\"");
                String uk = StringUtils.substringBetween(html, "\"uk\":", ",\"");
                // Nothing happens unless both values were found.
                if (!StringUtils.isEmpty(shareId) && !StringUtils.isEmpty(uk)) {
                    String shareUrl = "baiduyun://127.0.0.1/action.DOWNLOAD?shareid=" + shareId + "&uk=" + uk + "&username=示例商店";
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(shareUrl));
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

}
