/*
 * Lists the signed-in user's gift packs page by page in a RecyclerView, with pull-to-refresh and
 * load-more on scroll. loadGifts sends a page request guarded by isLoading. onHttpResponse merges
 * the page into the accumulated gifts list and rebuilds the adapter from it. The scroll listener
 * asks for the next page while fewer items are held than the server's total, and the refresh
 * gesture and the retry button restart at page 1.
 */
package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.data.entity.GiftsEntity;
import com.drasaza.market.http.request.MyGiftsRequest;
import com.drasaza.market.http.response.GiftMyResponse;
import com.drasaza.market.ui.OnRecycleViewScrollListener;
import com.drasaza.market.ui.adapter.MyGiftAdapter;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class GiftMyActivity extends BaseActivity {

    private GiftsEntity gifts;
    private RecyclerView listView;
    private SwipeRefreshLayout refreshLayout;
    private View refreshButton;
    private MyGiftAdapter adapter;
    private View emptyView;
    /**
     * True while a page request is in flight. Pull, retry and load-more calls made during that
     * time are dropped rather than queued.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_my);
        gifts = new GiftsEntity();
        setupColorArea();
        // Must come before loadGifts, which uses the listView, refreshLayout, refreshButton and
        // adapter assigned there.
        initViews();
        checkNetwork();
        releaseMessageReceiver();
        // Posts message 1 to the inherited handler; its handling lives outside this class.
        handler.sendEmptyMessage(1);
        loadGifts(1, false);
    }

    /**
     * The page index is stored on the response, so the reply can be told apart as page 1 or a
     * later page. The retry button is hidden for the duration and reappears only if a failed
     * request leaves the list empty.
     */
    private void loadGifts(int index, boolean isRefresh) {
        if (!isLoading) {
            isLoading = true;
            // Later pages show the adapter's loading row. Page 1 uses the refresh spinner, which
            // only animates on a pull.
            if (index > 1) {
                adapter.setState(true, true);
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
            RequestManager.execute(this, giftsRequest, response);
        }
    }

    /**
     * Only page 1 clears the accumulated list. Later pages are appended, for example 10 held plus
     * a page-2 reply of 10 gives 20. The adapter is then cleared and refilled with the whole list.
     * Whether the request succeeds or fails, the loading row, the spinner and isLoading are reset
     * at the end.
     */
    @Override
    protected void onHttpResponse(HttpResponse response) {
        if (response instanceof GiftMyResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                GiftsEntity giftsEntity = (GiftsEntity) response.getBaseEntity();
                if (giftsEntity.getCode() == 0) {
                    gifts.setPageIndex(giftsEntity.getPageIndex());
                    gifts.setTotalSize(giftsEntity.getTotalSize());
                    if (giftsEntity.getPageIndex() <= 1) {
                        gifts.getGifts().clear();
                    }
                    // The empty view is shown whenever a returned page has no items, even a later
                    // page, and nothing here hides it again.
                    if(giftsEntity.getGifts().size()<=0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.clear();
                    gifts.getGifts().addAll(giftsEntity.getGifts());
                    adapter.addItems(gifts.getGifts());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(this, giftsEntity.getMessage());
                }
            } else {
                // The retry button only appears when nothing is loaded yet. A failed load-more
                // keeps the existing items and shows only the error toast.
                if (gifts.getGifts().size() <= 0) {
                    refreshButton.setVisibility(View.VISIBLE);
                }
                ToastUtil.showToast(this, response.getTaskErrorMessage());
            }
            adapter.setState(false, false);
            refreshLayout.setRefreshing(false);
            isLoading = false;
        }
    }

    private void initViews() {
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
        listView = (RecyclerView) findViewById(R.id.giftMy_list);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.addOnScrollListener(scrollListener);
        listView.setVerticalScrollBarEnabled(false);

        listView.setScrollbarFadingEnabled(false);
        // A blank header row size4 pixels tall that spaces the first item from the top of the
        // list.
        ImageView imageView = new ImageView(activity);
        int size4 = getResources().getDimensionPixelSize(R.dimen.size4);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, size4));
        adapter = new MyGiftAdapter(activity);
        adapter.setEditable(true);
        adapter.setHeaderView(imageView);
        listView.setAdapter(adapter);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadGifts(1, true);
        }
    };

    private OnRecycleViewScrollListener scrollListener = new OnRecycleViewScrollListener() {

        @Override
        public void onLoadMore() {
            // Uses the held count against the server total. For example, with 10 held, a total of
            // 25 and pageIndex 1, page 2 is requested; once all 25 are held, scrolling requests
            // nothing more.
            if (gifts.getGifts().size() < gifts.getTotalSize()) {
                loadGifts(gifts.getPageIndex() + 1, false);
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
