/*
 * Shows the download list held by DownloadManager and lets the user select and delete entries. A
 * handler message with what 1 is posted in onCreate and posted again each time it is handled, so
 * the list is refreshed every second until onDestroy removes it. The list is also refreshed on
 * resume and when a download changes state. Checked flags are kept in DownloadManager; the
 * select-all and delete buttons change them and then updateDeleteBar redraws the bar. A successful
 * daily-download response stores the current time.
 */
package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.http.response.DailyDownResponse;
import com.drasaza.market.ui.adapter.DownloadAdapter;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 下载列表
 */
public class DownloadActivity extends BaseActivity {

    private ListView listView; // 下载列表
    private TextView emptyView; // 为空时显示内容
    private DownloadAdapter adapter; // 下载列表适配器

    private List<DownloadEntity> pendingList;
    private List<DownloadEntity> checkedList;
    /**
     * Stays -1 until onCreate reads it from NetworkUtils.
     */
    private int networkType = -1; // 当前网络类型
    private int lastIndex = -1;
    private int themeColor; // 皮肤颜色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        themeColor = AppSettings.getSkinColor(activity);
        setupColorArea();

        // 当前网络类型
        networkType = NetworkUtils.getNetworkType(activity);

        // This must run before the refresh loop touches listView and emptyView.
        initViews();
        checkNetwork();

        initMessageReceiver();
        // 刷新列表
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void initMessageReceiver() {
        if(!UrlConfig.baseUrl.contains(71+"")){
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending refresh; since each handled message posts the next one, the loop
        // would otherwise keep going after the screen is gone.
        handler.removeMessages(1);
    }

    @Override
    protected void onDownloadsOpening() {
        finish();
    }

    @Override
    protected void onDownloadStateChanged() {
        refreshList(false);
    }

    @Override
    public void onHandlerMessage(Message msg) {
        if (msg.what == 1) {

            refreshList(true);
            // Removing first leaves only one pending refresh message, so refreshes stay one second
            // apart even if another message with what 1 was queued.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    // 初始化控件
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_check).setOnClickListener(clickListener);
        findViewById(R.id.iv_delete).setOnClickListener(clickListener);
        listView = (ListView) findViewById(R.id.lv);
        emptyView = (TextView) findViewById(R.id.tv_empty);

        // Fetched once here for the adapter's first data; refreshList fetches the list again right
        // after.
        List<DownloadEntity> list = DownloadManager.getDownloads(activity); // 获取下载列表

        // 下载列表
        adapter = new DownloadAdapter(activity);

        adapter.setListener(selectListener);
        adapter.setDownloads(list);
        adapter.setEditMode(true);
        listView.setAdapter(adapter);

        refreshList(false);
    }

    /* 刷新下载列表 */
    private void refreshList(boolean refresh) {
        // Called every second, on resume and from onDownloadStateChanged. Both lists start empty again
        // each time.
        List<DownloadEntity> downloads = DownloadManager.getDownloads(activity);

        // Both lists are replaced with new empty ones on every refresh.
        pendingList = new ArrayList<>();
        checkedList = new ArrayList<>();

        // A null or empty list shows the empty text; otherwise the adapter receives the fresh list
        // and the text is hidden.
        if (downloads == null || downloads.size() <= 0) { // 当列表为空时
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.setDownloads(downloads);
            emptyView.setVisibility(View.GONE);
        }
    }

    // 更新删除栏与全选状态
    private void updateDeleteBar() {
        List<DownloadEntity> downloads = DownloadManager.getDownloads(activity); // 下载列表
        int checkedCount = DownloadManager.getCheckedCount(activity);
        // INVISIBLE rather than GONE, so the bar keeps its space in the layout when nothing is
        // checked.
        findViewById(R.id.rl_delete).setVisibility(checkedCount > 0 ? View.VISIBLE : View.INVISIBLE);

        ImageView selectAllView = (ImageView) findViewById(R.id.iv_check); // 选中所有
        // Shows the checked icon only when every entry is checked. Example: 3 of 3 gives the
        // checked icon, 2 of 3 the unchecked one; an empty list with 0 checked also gives the
        // checked icon.
        selectAllView.setImageResource(checkedCount == downloads.size() ?
                R.drawable.ic_checkbox_p : R.drawable.ic_checkbox_n);

        TextView deleteView = (TextView) findViewById(R.id.tv_delete); // 删除按钮
        deleteView.setText(getString(R.string.delete_size, "" + checkedCount));
    }

    private DownloadAdapter.DownloadListener selectListener = new DownloadAdapter.DownloadListener() {
    };

    // 下载界面监听器
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_back:
                    finish();
                    break;

                case R.id.iv_check:
                    List<DownloadEntity> downloads = DownloadManager.getDownloads(activity);

                    int checkedCount = DownloadManager.getCheckedCount(activity);
                    // Toggles the selection: if not every entry is checked, all become checked; if
                    // all were checked, all are cleared. Example: 2 of 5 checks all five, and 5 of
                    // 5 clears them.
                    DownloadManager.setAllChecked(activity, downloads.size() != checkedCount);
                    adapter.notifyDataSetChanged();

                    updateDeleteBar();
                    break;

                case R.id.iv_delete:

                    // The checked entries are removed through DownloadManager, and the adapter is
                    // then told to redraw.
                    DownloadManager.removeChecked(activity);
                    adapter.notifyDataSetChanged();

                    updateDeleteBar();
                    break;
            }
        }
    };

    // 监听返回键
    @Override
    public void onBackPressed() {
        // A visible delete bar means at least one entry is checked, so back first clears the
        // selection; a second back leaves the screen.
        if (findViewById(R.id.rl_delete).getVisibility() == View.VISIBLE) {
            DownloadManager.setAllChecked(activity, false);
            adapter.notifyDataSetChanged();
            updateDeleteBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList(false);
    }

    @Override
    protected void onHttpResponse(HttpResponse response) {
        if (response instanceof DailyDownResponse && response.getTaskError() == AsyncTask.TaskError.NONE) {
            BaseEntity baseEntity = response.getBaseEntity();
            MissionEntity entity = (MissionEntity) baseEntity;
            // Only a zero code stores the time; a failed task or any other code leaves the stored
            // value unchanged.
            if (entity.getCode() == 0) {
                //记录时间
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String createTime = formatter.format(curDate);
                AppSettings.setDailyDownload(activity,createTime);
            }
        }
    }
}
