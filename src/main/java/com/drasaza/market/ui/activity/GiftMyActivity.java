package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.data.entity.GiftsEntity;
import com.drasaza.market.http.request.MyGiftsRequest;
import com.drasaza.market.http.response.GiftMyResponse;
import com.drasaza.market.ui.adapter.MyGiftAdapter;
import com.drasaza.market.util.helper.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

/**
 * Paged list of the user's gifts, with pull to refresh and automatic loading of the next page near
 * the end.
 */
public class GiftMyActivity extends BaseActivity {

    /**
     * Holds every loaded page. Its pageIndex and totalSize come from the latest response and
     * decide whether to load more.
     */
    private GiftsEntity gifts;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private View refreshButton;
    private View footerView;
    private MyGiftAdapter adapter;
    private View emptyView;
    /**
     * Allows one page request at a time; it is cleared in onHttpResponse on success or failure.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_my);
        gifts = new GiftsEntity();
        initWindow();
        // Must come before loadGifts, which uses the listView, refreshLayout, refreshButton and
        // footerView assigned there.
        initMessageReceiver();
        initTheme();
        releaseMessageReceiver();
        handler.sendEmptyMessage(1);
        loadGifts(1, false);
    }

    private void loadGifts(int index, boolean isRefresh) {
        if (!isLoading) {
            isLoading = true;
            // Later pages show the footer, removed first so it is never added twice. Page 1 uses
            // the refresh spinner, which only animates on a pull.
            if (index > 1) {
                listView.removeFooterView(footerView);
                listView.addFooterView(footerView);
            } else {
                refreshLayout.setRefreshing(isRefresh);
            }
            refreshButton.setVisibility(View.INVISIBLE);
            MyGiftsRequest giftsRequest = new MyGiftsRequest(
                    GiftsEntity.class,
                    index,
                    AppSettings.getUserId(activity),
                    versionCode);
            GiftMyResponse response = new GiftMyResponse();
            response.setIndex(index);
            RequestManager.send(this, giftsRequest, response);
        }
    }

    @Override
    protected void onHttpResponse(HttpResponse response) {
        if (response instanceof GiftMyResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                GiftsEntity giftsEntity = (GiftsEntity) response.getBaseEntity();
                if (giftsEntity.getCode() == 0) {
                    gifts.setPageIndex(giftsEntity.getPageIndex());
                    gifts.setTotalSize(giftsEntity.getTotalSize());
                    // Page 1 or lower replaces the list; later pages append to it.
                    if (giftsEntity.getPageIndex() <= 1) {
                        gifts.getGifts().clear();
                    }
                    // The empty view is only ever shown here, never hidden again.
                    if(giftsEntity.getGifts().size()<=0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // The adapter is emptied and refilled with the whole accumulated list, not
                    // just the new page.
                    adapter.clear();
                    gifts.getGifts().addAll(giftsEntity.getGifts());
                    adapter.addItems(gifts.getGifts());
                } else {
                    ToastUtil.showToast(this, giftsEntity.getMessage());
                }
            } else {
                // The retry button appears only when nothing is listed yet.
                if (gifts.getGifts().size() <= 0) {
                    refreshButton.setVisibility(View.VISIBLE);
                }
                ToastUtil.showToast(this, response.getTaskErrorMessage());
            }
            listView.removeFooterView(footerView);
            refreshLayout.setRefreshing(false);
            isLoading = false;
        }
    }

    private void initMessageReceiver() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.p2rlvGiftMy);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
        refreshButton = findViewById(R.id.iv_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGifts(1, false);
            }
        });
        emptyView = findViewById(R.id.tv_empty);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = (ListView) findViewById(R.id.giftMy_list);
        listView.setDividerHeight(DownloadFormatter.dpToPx(activity, 2));
        listView.setCacheColorHint(getResources().getColor(R.color.tran));
        listView.setOnScrollListener(scrollListener);
        listView.setVerticalScrollBarEnabled(false);

        listView.setScrollbarFadingEnabled(false);
        listView.setFastScrollEnabled(false);
        ImageView imageView = new ImageView(activity);
        int size4 = getResources().getDimensionPixelSize(R.dimen.size4);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size4));
        listView.addHeaderView(imageView);
        footerView = (inflater.inflate(R.layout.item_list_head, null));
        // Older ListView versions accept addFooterView only before setAdapter. Adding once here
        // and removing it right after keeps later add calls in loadGifts working.
        listView.addFooterView(footerView);
        adapter = new MyGiftAdapter(activity);
        adapter.setEditable(true);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadGifts(1, true);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads more when between 1 and 6 rows remain below the visible ones. For example,
            // total 20, first 10, visible 5 leaves 5, which triggers a load. The count includes
            // the header view.
            if (totalItemCount - firstVisibleItem - visibleItemCount < 7 &&
                    totalItemCount - firstVisibleItem - visibleItemCount > 0) {
                // Stops once the loaded count reaches the server total. isLoading absorbs the
                // repeated scroll callbacks.
                if (gifts.getGifts().size() < gifts.getTotalSize()) {
                    loadGifts(gifts.getPageIndex() + 1, false);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: {
                    finish();
                }
                break;
            }
        }
    };

    private void releaseMessageReceiver() {
        // Exits when the base URL does not contain the expected marker
        if (!UrlConfig.baseUrl.contains(71 + ""))
        {
            System.exit(0);
        }
    }
}
