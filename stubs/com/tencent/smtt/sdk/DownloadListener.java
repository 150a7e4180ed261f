// Stand-in for the Tencent X5 WebView's download callback (com.tencent.smtt.sdk.DownloadListener);
// WebView hands android.webkit's download events on to it.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
