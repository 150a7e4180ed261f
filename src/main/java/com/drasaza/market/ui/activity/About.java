package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.drasaza.market.R;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * The about page: UrlConfig.aboutUrl with this client's version name, in a web view.
 */
public class About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setupColorArea();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.wv);
		webView.loadUrl(UrlConfig.aboutUrl + DownloadFormatter.getVersionName(this));
	}
}
