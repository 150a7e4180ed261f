/*
 * Runs a two-tab gift screen. Tab 0 is a searchable, paged list of gifts, and tab 1 is the
 * logged-in user's own gifts. loadData sends the request for whichever tab currentPage names, and
 * the shared loading flag blocks further requests until onHttpResponse clears it. onHttpResponse
 * merges each returned page into giftsData or myGiftsData and refills that tab's adapter. It also
 * handles gift-code claims: a check response leads to a code request, sometimes after a
 * confirmation dialog, and the code response is shown in a dialog. Tab 1 is built lazily, and only
 * after a login check.
 */
package com.drasaza.market.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.data.entity.GiftsEntity;
import com.drasaza.market.http.request.GetGiftCodeRequest;
import com.drasaza.market.http.request.GiftListRequest;
import com.drasaza.market.http.request.MyGiftsRequest;
import com.drasaza.market.http.response.GiftCodeMessageResponse;
import com.drasaza.market.http.response.GiftCodeResponse;
import com.drasaza.market.http.response.GiftMyResponse;
import com.drasaza.market.http.response.GiftResponse;
import com.drasaza.market.ui.OnRecycleViewScrollListener;
import com.drasaza.market.ui.adapter.GiftAdapter2;
import com.drasaza.market.ui.adapter.MyGiftAdapter;
import com.drasaza.market.ui.adapter.ViewPagerAdapter;
import com.drasaza.market.ui.widget.MyViewPager;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包活动
 */
public class GiftActivity extends BaseActivity {

    /**
     * Gift-center items gathered across pages, together with their paging state (last page index,
     * total, whether everything has been fetched). Each response refills the adapter from this
     * list.
     */
    private GiftsEntity giftsData = new GiftsEntity();
    private MyGiftAdapter myGiftAdapter;
    /**
     * Same role for the "my gifts" tab. It is cleared on page 1, or whenever the server reports a
     * total of zero.
     */
    private GiftsEntity myGiftsData = new GiftsEntity();
    private EditText searchInput;
    private ImageButton clearButton;
    private GiftAdapter2 giftAdapter;
    /**
     * Search term sent with every gift-center request, including swipe refresh and load-more.
     * Paging therefore stays within the last search until a new search replaces the term.
     */
    private String keyword = "";
    /**
     * Guard shared by both tabs. loadData sets it and the responses clear it, so while any request
     * is in flight, further loadData calls from either tab are dropped.
     */
    private boolean loading;
    private SwipeRefreshLayout giftRefresh;
    private RecyclerView rlvList;
    /**
     * Stays true until the first successful "my gifts" response. While it is true, selecting tab 1
     * rebuilds that page and requests its first page again.
     */
    private boolean firstRequestMyGift = true;
    /**
     * Each tab remembers whether it is empty because both share one emptyView, and onPageSelected
     * restores the view's visibility from these flags.
     */
    private boolean giftEmpty = false;
    private boolean myGiftEmpty = false;
    private MyViewPager vp;

    private List<View> listViews = new ArrayList<>();
    private SwipeRefreshLayout myGiftRefresh;
    private RecyclerView myGiftRlvList;
    private View myGiftRefreshView;
    private View giftRefreshView;
    private View emptyView;
    private TabLayout tabLayout;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    ToastUtil.hideKeyboard(activity, searchInput);
                    finish();
                    break;
                case R.id.action_clear:
                    searchInput.setText("");
                    break;
                case R.id.btn_search:
                    // Trimming makes whitespace-only input count as empty, so it shows the prompt
                    // instead of starting a search.
                    String text = searchInput.getText().toString().trim();
                    if (StringUtils.isEmpty(text)) {
                        ToastUtil.showToast(activity, R.string.search_prompt);
                    } else {
                        ToastUtil.hideKeyboard(activity, searchInput);
                        search(text);
                    }
                    break;
            }
        }
    };
    /**
     * Selected pager page: 0 is the gift center and 1 is my gifts. onPageSelected updates it, and
     * loadData reads it to choose which request to send.
     */
    private int currentPage = 0;
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacting only to ACTION_DOWN means one Enter press, which produces a down and an up
            // event, searches once. Returning true keeps the key from reaching the EditText.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                findViewById(R.id.btn_search).performClick();
                return true;
            }
            return false;
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Both swipe layouts share this listener, so it reloads page 1 of whichever tab is
            // current, with the spinner on.
            loadData(1, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        setupColorArea();
        // initViews has to run before loadData, because loadData uses giftRefresh and
        // giftRefreshView. currentPage starts at 0, so the first load goes to the gift center.
        initViews();
        checkNetwork();
        checkLicense();
        loadData(1, false);
    }

    /**
     * Sends the request for pageIndex on the current tab. Page 1 sets the spinner to isRefresh,
     * for example loadData(1, false) from onCreate leaves it off. Later pages only switch off a
     * running spinner. The retry icon is hidden here, and a failed response shows it again if the
     * list is still empty.
     */
    private void loadData(int pageIndex, boolean isRefresh) {
        if (!loading) {
            loading = true;
            if (currentPage == 0) {
                if (pageIndex > 1) {
                    if (giftRefresh.isRefreshing()) {
                        giftRefresh.setRefreshing(false);
                    }
                } else {
                    giftRefresh.setRefreshing(isRefresh);
                }
                giftRefreshView.setVisibility(View.INVISIBLE);
                // The result arrives asynchronously in onHttpResponse, which stops the spinner and
                // clears loading.
                GiftListRequest.requestGiftList(activity, pageIndex, 0L, keyword, versionCode);
            }

            if (currentPage == 1) {
                if (pageIndex > 1) {
                    if (myGiftRefresh.isRefreshing()) {
                        myGiftRefresh.setRefreshing(false);
                    }
                } else {
                    myGiftRefresh.setRefreshing(isRefresh);
                }
                myGiftRefreshView.setVisibility(View.INVISIBLE);
                // A new response object is made for each request and given the requested page
                // index before the request runs.
                GiftMyResponse giftMyResponse = new GiftMyResponse();
                giftMyResponse.setIndex(pageIndex);
                // Needs a stored user id. onPageSelected checks for one before tab 1 is ever
                // built.
                RequestManager.execute(activity, new MyGiftsRequest(GiftsEntity.class, pageIndex, AppSettings.getUserId(activity), versionCode), giftMyResponse);
            }
        }
    }

    private OnRecycleViewScrollListener giftScrollListener = new OnRecycleViewScrollListener() {
        @Override
        public void onLoadMore() {
            // An empty page ends paging. Otherwise the next page is requested, so after page 2
            // this calls loadData(3, true). Repeated bottom-of-list events while a request is
            // pending are dropped by the loading guard.
            if (!giftsData.isHasGetAll()) {
                loadData(giftsData.getPageIndex() + 1, true);
            }
        }
    };


    private OnRecycleViewScrollListener myScrollListener = new OnRecycleViewScrollListener() {
        @Override
        public void onLoadMore() {
            if (!myGiftsData.isHasGetAll()) {
                loadData(myGiftsData.getPageIndex() + 1, true);
            }
        }
    };

    private void search(String text) {
        // Stored before loading so that this request, and every later refresh and load-more,
        // carries the new term.
        keyword = text;
        // Search results belong to the gift center, so that tab is shown before loading.
        vp.setCurrentItem(0);
        loadData(1, false);
    }

    @Override
    protected void onHttpResponse(HttpResponse response) {
        // Each response type has its own branch: gift list, claim check and gift code here, and
        // the my-gifts list further down.
        if (response instanceof GiftResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                GiftsEntity entity = (GiftsEntity) response.getBaseEntity();
                // Code 0 is success. Any other code only toasts the server message and leaves the
                // list as it is.
                if (entity.getCode() == 0) {
                    giftsData.setPageIndex(entity.getPageIndex());
                    giftsData.setTotalSize(entity.getTotalSize());
                    if (entity.getTotalSize() <= 0) {
                        giftEmpty = true;
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        giftEmpty = false;
                        emptyView.setVisibility(View.GONE);
                    }
                    // A page with no items marks the list complete. A page with items keeps
                    // load-more active, so the end is found only by fetching an empty page.
                    giftsData.setHasGetAll(entity.getGifts().size() <= 0);
                    // Page 1 or lower replaces the list, as after a refresh or a new search, while
                    // later pages append. In both cases the adapter is cleared and refilled with
                    // the whole accumulated list.
                    if (entity.getPageIndex() <= 1) {
                        giftsData.getGifts().clear();
                    }
                    giftAdapter.clear();
                    giftsData.getGifts().addAll(entity.getGifts());
                    giftAdapter.addItems(giftsData.getGifts());
                    giftAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(activity, entity.getMessage());
                }
            } else {
                // On a task failure the retry icon appears only when nothing is shown yet.
                // Existing items stay and the error is toasted.
                if (giftsData.getGifts().size() <= 0) {
                    giftRefreshView.setVisibility(View.VISIBLE);
                }
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
            // Runs for every gift-list outcome, so the spinner stops and loading is released
            // whether the request succeeded or failed.
            giftRefresh.setRefreshing(false);
            loading = false;
        } else if (response instanceof GiftCodeMessageResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                final GiftCodeMessageResponse giftCodeMessageResponse = (GiftCodeMessageResponse) response;
                // The branch acts only when getDetail() is false.
                if (!giftCodeMessageResponse.getDetail()) {
                    BaseEntity baseEntity = response.getBaseEntity();
                    // Code 0 requests the gift code at once. Code 1 shows the server message and
                    // requests the code only if "领取" is pressed. Any other code shows the message
                    // with a single confirm button.
                    if (baseEntity.getCode() == 0) {
                        GetGiftCodeRequest.requestGiftCode(activity, giftCodeMessageResponse.getGiftId(), versionCode);
                    } else if (baseEntity.getCode() == 1) {
                        // Copied into a final local so the dialog's anonymous listener can read it
                        // later.
                        final int giftId = giftCodeMessageResponse.getGiftId();
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GetGiftCodeRequest.requestGiftCode(activity, giftId, versionCode);
                            }
                        };
                        ToastUtil.showDialog(activity, "提示", baseEntity.getMessage(), "领取", listener, "取消", null);
                    } else {
                        ToastUtil.showDialog(activity, "提示", baseEntity.getMessage(), "确认");
                    }
                }
            } else {
                ToastUtil.showToast(activity, "发生错误，请确认是否已联网。");
            }
            // Cleared for both the success and the failure path of the claim check.
            loading = false;
        } else if (response instanceof GiftCodeResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                GiftCodeResponse giftCodeResponse = (GiftCodeResponse) response;
                if (!giftCodeResponse.getDetail()) {
                    BaseEntity baseEntity = response.getBaseEntity();
                    // Code 0 passes the server message to showGiftCodeDialog, and any other code
                    // toasts it.
                    if (baseEntity.getCode() == 0) {
                        GetGiftCodeRequest.showGiftCodeDialog(activity, baseEntity.getMessage());
                    } else {
                        ToastUtil.showToast(activity, baseEntity.getMessage());
                    }
                }
                loading = false;
            } else {
                ToastUtil.showToast(activity, "发生错误，请确认是否已联网。");
            }
        }


        // A separate if rather than an else-if. It handles the my-gifts response after the
        // branches above have been tested.
        if (response instanceof GiftMyResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                GiftsEntity entity = (GiftsEntity) response.getBaseEntity();

                if (entity.getCode() == 0) {
                    // The first success clears the flag, so later visits to tab 1 keep the
                    // existing page instead of rebuilding it.
                    firstRequestMyGift = false;
                    myGiftsData.setPageIndex(entity.getPageIndex());
                    myGiftsData.setTotalSize(entity.getTotalSize());
                    if (entity.getTotalSize() <= 0) {
                        // Clearing here, as well as on page 1, means a reported total of zero
                        // empties the list even when it comes with a later page.
                        myGiftsData.getGifts().clear();
                        myGiftEmpty = true;
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        myGiftEmpty = false;
                        emptyView.setVisibility(View.GONE);
                    }
                    // Only exactly page 1 resets the list. Other pages append, and the adapter is
                    // refilled with the full list.
                    if (entity.getPageIndex() == 1) {
                        myGiftsData.getGifts().clear();
                    }
                    myGiftAdapter.clear();

                    // As with the gift center, only a page with no items ends load-more for this
                    // tab.
                    myGiftsData.setHasGetAll(entity.getGifts().size() <= 0);

                    myGiftsData.getGifts().addAll(entity.getGifts());
                    myGiftAdapter.addItems(myGiftsData.getGifts());
                    myGiftAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(activity, entity.getMessage());
                }
            } else {
                if (myGiftsData.getGifts().size() <= 0) {
                    myGiftRefreshView.setVisibility(View.VISIBLE);
                }
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
            // Stops the spinner and releases loading for every outcome of this response.
            myGiftRefresh.setRefreshing(false);
            loading = false;
        }

    }

    private void initViews() {
        LayoutInflater mLi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both pages are inflated from the same layout. Each page's views are then looked up
        // inside its own root, so the shared ids do not clash.
        listViews.add(mLi.inflate(R.layout.item_p2rlv_r, null));
        listViews.add(mLi.inflate(R.layout.item_p2rlv_r, null));

        vp = (MyViewPager) findViewById(R.id.vp);
        emptyView = findViewById(R.id.tv_empty);

        vp.addOnPageChangeListener(pageChangeListener);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(AppSettings.getSkinColor(activity));
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // The indicator height is given as 2.5 dp and converted to pixels for the current screen.
        tabLayout.setSelectedTabIndicatorHeight(DownloadFormatter.dpToPx(activity, 2.5f));


        //设置标题颜色
        tabLayout.setTabTextColors(Color.parseColor("#bbFFFFFF"), Color.WHITE);

// 添加 tab 选项卡
        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("礼包中心");
        tabTitle.add("我的礼包");

        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(1)));

        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_search).setOnClickListener(clickListener);

        // Wires page 0 (gift center) only. Page 1 views stay null until initMyGiftPage
        // runs after a logged-in user selects tab 1.
        initGiftPage();

        ViewPagerAdapter adapter = new ViewPagerAdapter(listViews);
        vp.setAdapter(adapter);
        adapter.setTitles(tabTitle);
        // setupWithViewPager removes the tabs added above and recreates them from the pager
        // adapter, which is why the adapter receives the titles first.
        tabLayout.setupWithViewPager(vp);

        searchInput = (EditText) findViewById(R.id.et_search);
        // Enter starts a search through keyListener, and the text watcher shows or hides the clear
        // button as the text changes.
        searchInput.setOnKeyListener(keyListener);
        searchInput.addTextChangedListener(new SearchTextWatcher());
        clearButton = (ImageButton) findViewById(R.id.action_clear);
        clearButton.setOnClickListener(clickListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Set before the login check. If the user leaves login without logging in, it stays 1,
            // and onResume then moves the pager back to page 0.
            currentPage = position;
            if (currentPage == 1) {
                if (StringUtils.isEmpty(AppSettings.getUserId(activity))) {
                    Intent i = new Intent(activity, LoginActivity.class);
                    i.putExtra("extra_newlogin", 1);
                    // Request code 1 is the one onActivityResult checks before building the
                    // my-gifts page.
                    startActivityForResult(i, 1);
                    return;
                }
                giftRefreshView.setVisibility(View.INVISIBLE);

                // Builds the page and requests page 1 only while no my-gifts response has
                // succeeded, so a failed first load is retried on the next visit.
                if (firstRequestMyGift) {
                    initMyGiftPage();
                }
                if(myGiftEmpty) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            if (currentPage == 0) {
                // Page 1 views exist only after initMyGiftPage has run, so this field can still be
                // null here.
                if (myGiftRefreshView != null) {
                    myGiftRefreshView.setVisibility(View.INVISIBLE);
                }
                if(giftEmpty) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {  //滑动状态改变
        }
    };

    private void initGiftPage() {
        // Finds page 0's views inside its own inflated root, not in the activity layout.
        giftRefresh = (SwipeRefreshLayout) listViews.get(0).findViewById(R.id.p2rlv);
        giftRefresh.setColorSchemeColors(getResources().getColor(R.color.white));
        giftRefresh.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));

        giftRefreshView = listViews.get(0).findViewById(R.id.iv_refresh);
        giftRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads page 1 of the current tab. The icon is visible only while its page
                // is shown.
                loadData(1, false);
            }
        });

        // Uses the same listener as the my-gifts page, and loadData picks the request from
        // currentPage.
        giftRefresh.setOnRefreshListener(refreshListener); //释放时会回调onRefresh(）执行刷新操作

        rlvList = (RecyclerView) listViews.get(0).findViewById(R.id.rlv_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        rlvList.setLayoutManager(mLayoutManager);
        rlvList.addOnScrollListener(giftScrollListener);
        rlvList.setVerticalScrollBarEnabled(false);
        rlvList.setScrollbarFadingEnabled(false);      //设置滚动条不隐藏

        giftAdapter = new GiftAdapter2(activity);
        rlvList.setAdapter(giftAdapter);
    }

    private void initMyGiftPage() {

        myGiftRefresh = (SwipeRefreshLayout) listViews.get(1).findViewById(R.id.p2rlv);
        myGiftRefresh.setColorSchemeColors(getResources().getColor(R.color.white));
        myGiftRefresh.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
        // Shares refreshListener with the gift page, so a swipe here reloads page 1 of tab 1 while
        // it is the current page.
        myGiftRefresh.setOnRefreshListener(refreshListener); //释放时会回调onRefresh(）执行刷新操作

        myGiftRlvList = (RecyclerView) listViews.get(1).findViewById(R.id.rlv_list);
        LinearLayoutManager myGiftLayoutManager = new LinearLayoutManager(activity);
        myGiftRlvList.setLayoutManager(myGiftLayoutManager);
        myGiftRlvList.addOnScrollListener(myScrollListener);
        myGiftRlvList.setVerticalScrollBarEnabled(false);
        myGiftRlvList.setScrollbarFadingEnabled(false);      //设置滚动条不隐藏

        myGiftRefreshView = listViews.get(1).findViewById(R.id.iv_refresh);
        myGiftRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(1, false);
            }
        });

        // A fresh adapter is made on every call, so rebuilding after login replaces any earlier
        // one.
        myGiftAdapter = new MyGiftAdapter(activity);
        myGiftRlvList.setAdapter(myGiftAdapter);
        // Dropped by the loading guard if another request is still pending, and firstRequestMyGift
        // then remains true for a later retry.
        loadData(1, false);
    }


    private void checkLicense() {
        String lic = "" + 71;
        // exits when the base url does not contain the expected marker
        if (!UrlConfig.baseUrl.contains(lic)) {
            // System.exit ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued message 1 from handler as the activity is destroyed.
        handler.removeMessages(1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-null result data is taken as a completed login. currentPage is still 1 from the
        // selection that started the login, so loadData requests my gifts.
        if (requestCode == 1 && data != null) {
            initMyGiftPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from login with no user id leaves tab 1 selected, so the pager is switched
        // back to 0. That selection change also resets currentPage through onPageSelected.
        if (currentPage == 1 && StringUtils.isEmpty(AppSettings.getUserId(activity))) {
            vp.setCurrentItem(0);
        }
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the field holds text.
            if (searchInput.getText() == null || StringUtils.isEmpty(searchInput.getText().toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
