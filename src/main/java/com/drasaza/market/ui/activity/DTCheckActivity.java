/*
 * Shows the download options for one app passed in the intent: a list of its download links and a
 * button that opens the app's mobile web page in a browser. One click listener serves the buttons
 * and branches on view id, and both iv_close and rl finish the activity.
 */
package com.drasaza.market.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.drasaza.market.R;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.ui.adapter.DownloadLinkAdapter;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class DTCheckActivity extends BaseActivity {

    private AppEntity appEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dt_check);
        setupColorArea();
        // Must be read before initViews, because the adapter and the web button both use it.
        appEntity = (AppEntity) getIntent().getSerializableExtra("extra_app");
        initViews();
    }
    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(clickListener);
        findViewById(R.id.rl).setOnClickListener(clickListener);
        findViewById(R.id.ll).setOnClickListener(clickListener);
        ((Button)findViewById(R.id.wapdown)).setOnClickListener(clickListener);
        ListView listView = (ListView) findViewById(R.id.lv);
        // Each row comes from DownloadLinkAdapter, which receives the whole app entity.
        listView.setAdapter(new DownloadLinkAdapter(activity, appEntity));
    }
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.wapdown:
                    //wap下载
                    Uri uri = Uri.parse("http://m.market.example/Android/View/" +   appEntity.getAppId()+ "/");
                    // A VIEW intent in the browsable category for an address built from the app
                    // id, so a browser can handle it.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(uri);
                    startActivity(intent);
                    break;
                case R.id.rl:
                    finish();
                    break;
                case R.id.iv_close:
                    finish();
                    break;
            }
        }
    };
}
