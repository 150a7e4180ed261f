/*
 * Lets the user browse two server-fed app lists, today's openings and upcoming ones, in a tabbed
 * ViewPager whose pages each hold a SwipeRefreshLayout around a ListView. onCreate builds both
 * page views but wires and loads only the first; the second is wired by showSoonTab when its tab
 * is selected. Every load goes through loadApps, which lets one request run at a time through the
 * loading flag and records the requesting tab in loadingPage. onHttpResponse merges the result
 * into that tab's list and clears the flag. A handler message repeats every second to rewrite
 * download button labels on the visible today rows.
 */
package com.drasaza.market.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.http.request.OpenServerRequest;
import com.drasaza.market.http.response.OpenServiceResponse;
import com.drasaza.market.ui.adapter.AppGridAdapter;
import com.drasaza.market.ui.adapter.ViewPagerAdapter;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.ui.widget.MyViewPager;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows two paged lists of apps, today's openings on page 0 and upcoming ones on page 1, each
 * filled page by page from the server. Only one request runs at a time, and each response is
 * applied to the page that was current when it was requested.
 */
public class OpenServiceActivity extends BaseActivity {

    private MyViewPager viewPager;
    private TabLayout tabLayout;

    private SwipeRefreshLayout todayRefreshLayout;
    private SwipeRefreshLayout soonRefreshLayout;
    private ListView todayListView;
    private ListView soonListView;
    private View footerView;
    private View todayRefreshIcon;
    private View soonRefreshIcon;

    private AppGridAdapter todayAdapter;
    private AppGridAdapter soonAdapter;

    /**
     * The two inflated page views, index 0 for today and 1 for soon; these indices match the tab
     * order and the values held in currentPage and loadingPage.
     */
    private List<View> pageViews = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * Tab shown now, set by pageChangeListener; loadApps reads it to pick which list gets the
     * footer or the swipe spinner.
     */
    private int currentPage = 0;

    /**
     * Rows and paging state gathered so far for each tab; responses replace or extend them, and
     * the scroll listeners compare their row count to the server's total.
     */
    private AppListEntity todayList = new AppListEntity();
    private AppListEntity soonList = new AppListEntity();
    /**
     * Keyword sent when the today tab's retry icon is tapped; nothing here changes it from empty.
     */
    private String category = "";

    /**
     * Set when a request is sent and cleared in onHttpResponse; while it is set, loadApps ignores
     * calls, so repeated scroll events near the bottom send one request.
     */
    private boolean loading;
    /**
     * The page that was current when the pending request was made.
     */
    private int loadingPage;
    /**
     * Stays true until a soon-tab response succeeds; while true, each selection of tab 1 runs
     * showSoonTab again, rebuilding its adapter and asking for page 1.
     */
    private boolean firstLoad = true;

    /**
     * Pull-to-refresh reloads page 1 and leaves the spinner showing until onHttpResponse stops it;
     * the today list uses an empty keyword, the soon list "soon".
     */
    private SwipeRefreshLayout.OnRefreshListener todayRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadApps(1, "", true);
        }
    };
    private SwipeRefreshLayout.OnRefreshListener soonRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            loadApps(1, "soon", true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_service);
        setupColorArea();

        ((ColorPressChangeTextView) findViewById(R.id.btn_back)).setOnClickListener(backClickListener);
        // Starts the loop in onHandlerMessage that rewrites download button labels every second.
        handler.sendEmptyMessage(1);
        initPages();
    }

    private void initPages() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Both pages use the same layout, so their views are looked up by id under each page's
        // root, not through the activity.
        pageViews.add(inflater.inflate(R.layout.item_p2rlv, null));
        pageViews.add(inflater.inflate(R.layout.item_p2rlv, null));

        viewPager = (MyViewPager) findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(AppSettings.getSkinColor(activity));
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        tabLayout.setSelectedTabIndicatorHeight(DownloadFormatter.dpToPx(activity, 2.5f));
        // Unselected titles show in translucent white, the selected one in plain white.
        tabLayout.setTabTextColors(Color.parseColor("#bbFFFFFF"), Color.WHITE);

        List<String> titles = new ArrayList<>();
        // Titles read "today's openings" and "opening soon"; their order must match pageViews.
        titles.add("今日开服");
        titles.add("即将开服");
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        adapter.setTitles(titles);
        tabLayout.setupWithViewPager(viewPager);

        // One footer view is shared by both lists and shows that a further page is loading.
        footerView = inflater.inflate(R.layout.item_list_head, null);

        initTodayPage();
    }

    /**
     * Wires the today page and asks for its first page; it runs once, from initPages.
     */
    private void initTodayPage() {

        todayAdapter = new AppGridAdapter(this);
        todayRefreshLayout = (SwipeRefreshLayout) pageViews.get(0).findViewById(R.id.p2rlv);
        todayRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        todayRefreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
        todayRefreshIcon = pageViews.get(0).findViewById(R.id.iv_refresh);
        todayRefreshIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadApps(1, category, false);
            }
        });
        todayRefreshLayout.setOnRefreshListener(todayRefreshListener);
        todayListView = (ListView) todayRefreshLayout.findViewById(R.id.rlv_list);
        todayListView.setOnScrollListener(todayScrollListener);
        todayListView.setVerticalScrollBarEnabled(false);
        todayListView.setScrollbarFadingEnabled(false);
        todayListView.setFastScrollEnabled(false);
        todayListView.setAdapter(todayAdapter);
        todayListView.setOnItemClickListener(todayItemClickListener);

        loadApps(1, "", false);
    }

    /**
     * Wires the soon page and asks for its first page. If a today request is still pending,
     * loadApps drops this call, and because firstLoad is still true the next selection of tab 1
     * tries again.
     */
    private void showSoonTab() {

        soonAdapter = new AppGridAdapter(this);
        soonRefreshLayout = (SwipeRefreshLayout) pageViews.get(1).findViewById(R.id.p2rlv);
        soonRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        soonRefreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
        soonRefreshIcon = pageViews.get(1).findViewById(R.id.iv_refresh);
        soonRefreshIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadApps(1, "soon", false);
            }
        });
        soonRefreshLayout.setOnRefreshListener(soonRefreshListener);
        soonListView = (ListView) soonRefreshLayout.findViewById(R.id.rlv_list);
        soonListView.setOnScrollListener(soonScrollListener);
        soonListView.setDividerHeight(0);
        soonListView.setVerticalScrollBarEnabled(false);
        soonListView.setScrollbarFadingEnabled(false);
        soonListView.setFastScrollEnabled(false);
        soonListView.setAdapter(soonAdapter);
        soonListView.setOnItemClickListener(soonItemClickListener);

        loadApps(1, "soon", false);
    }

    /**
     * Sends one page request unless one is pending. A pageIndex above 1 is an append from
     * scrolling and shows the footer; page 1 is a reload and shows the swipe spinner only when
     * uiRefresh is true. The keyword picks the list: empty for today, "soon" for upcoming.
     * Example: on today's tab with pageIndex 3, the footer goes on todayListView and page "3" is
     * requested.
     */
    private void loadApps(int pageIndex, String keywords, boolean uiRefresh) {

        if (!loading) {
            loading = true;
            // Captured now because the user may switch tabs before the reply; onHttpResponse uses
            // this, not currentPage.
            loadingPage = currentPage;

            if (pageIndex > 1) {
                if (currentPage == 0) {
                    // Removing before adding keeps the shared footer from being attached twice to
                    // the same list.
                    todayListView.removeFooterView(footerView);
                    todayListView.addFooterView(footerView);
                }
                if (currentPage == 1) {
                    soonListView.removeFooterView(footerView);
                    soonListView.addFooterView(footerView);
                }
            } else {
                if (currentPage == 0) {
                    todayRefreshLayout.setRefreshing(uiRefresh);
                }
                if (currentPage == 1) {
                    soonRefreshLayout.setRefreshing(uiRefresh);
                }
            }
            todayRefreshIcon.setVisibility(View.INVISIBLE);

            Class<AppListEntity> entityClass = AppListEntity.class;
            String pageIndexString = pageIndex + "";

            OpenServerRequest httpRequest = new OpenServerRequest(
                    entityClass, pageIndexString, keywords, versionCode);
            HttpResponse httpResponse = new OpenServiceResponse();
            RequestManager.execute(this, httpRequest, httpResponse);
        }
    }

    @Override
    public void onHttpResponse(HttpResponse httpResponse) {

        if (httpResponse instanceof OpenServiceResponse) {
            // The page that made the request, which may differ from the one shown now.
            int currentPage = loadingPage;
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                AppListEntity newTodayList = (AppListEntity) httpResponse.getBaseEntity();
                // A non-zero code means the server refused; its message is shown and both lists
                // keep their rows.
                if (newTodayList.getCode() == 0) {
                    if (currentPage == 0) {
                        todayList.setPageIndex(newTodayList.getPageIndex());
                        todayList.setTotalSize(newTodayList.getTotalSize());
                        // Page 1 or lower replaces the rows, later pages append. Example with
                        // 10-row pages and a total of 25: pages 1, 2 and 3 give 10, 20 and 25
                        // rows, after which the scroll listener stops asking.
                        if (newTodayList.getPageIndex() <= 1) {
                            todayList.getApps().clear();
                        }
                        todayList.getApps().addAll(newTodayList.getApps());
                        todayAdapter.setApps(todayList.getApps());
                    }
                    if (currentPage == 1) {
                        firstLoad = false;
                        soonList.setPageIndex(newTodayList.getPageIndex());
                        soonList.setTotalSize(newTodayList.getTotalSize());
                        if (newTodayList.getPageIndex() <= 1) {
                            soonList.getApps().clear();
                        }
                        soonList.getApps().addAll(newTodayList.getApps());
                        soonAdapter.setApps(soonList.getApps());
                    }
                } else {
                    ToastUtil.showToast(this, newTodayList.getMessage());
                }
            } else {
                // A failed request shows the retry icon only when the tab has no rows yet; a
                // failed append keeps the rows shown and just shows the error toast.
                if (currentPage == 0) {
                    if (todayList.getApps().size() <= 0) {
                        todayRefreshIcon.setVisibility(View.VISIBLE);
                        // The soon tab is only built once it has been selected
                        if (soonRefreshIcon != null) {
                            soonRefreshIcon.setVisibility(View.GONE);
                        }
                    }
                }
                if (currentPage == 1) {
                    if (soonList.getApps().size() <= 0) {
                        todayRefreshIcon.setVisibility(View.GONE);
                        soonRefreshIcon.setVisibility(View.VISIBLE);
                    }
                }
                ToastUtil.showToast(this, httpResponse.getTaskErrorMessage());
            }
            // Whatever the outcome, the requesting tab's footer and spinner are cleared before the
            // lock is released.
            if (currentPage == 0) {
                todayListView.removeFooterView(footerView);
                todayRefreshLayout.setRefreshing(false);
            }
            if (currentPage == 1) {
                soonListView.removeFooterView(footerView);
                soonRefreshLayout.setRefreshing(false);
            }
            // Reset on every OpenServiceResponse path; without it every later loadApps call would
            // be ignored.
            loading = false;
        }
    }

    /**
     * Walks only the row views todayListView currently holds, its on-screen rows, and recomputes
     * each download button's label from the AppEntity kept in the button's tag. Children without a
     * download button, such as the footer, are skipped by the null check.
     */
    public void refreshDownloadButtons() {

        int appCardSize = todayListView.getChildCount();

        for (int i = 0; i < appCardSize; i++) {
            View item = todayListView.getChildAt(i);
            Button button = (Button) item.findViewById(R.id.btn_download);
            if (button != null) {
                AppEntity app = (AppEntity) button.getTag();
                CharSequence buttonText = AppButtonText.getButtonText(this, app);
                button.setText(buttonText);
            }
        }
    }

    @Override
    public void onHandlerMessage(Message message) {

        // Refreshes the download buttons once a second
        if (message.what == 1) {
            refreshDownloadButtons();
            // Dropping queued copies before reposting keeps a single tick pending, so labels
            // refresh once a second even if message 1 was also sent from elsewhere.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Hides the retry icon of the tab being shown; soonRefreshIcon stays null until
        // showSoonTab first runs, hence the check.
        @Override
        public void onPageSelected(int pageIndex) {

            currentPage = pageIndex;
            if (currentPage == 1) {
                if (soonRefreshIcon != null) {
                    soonRefreshIcon.setVisibility(View.INVISIBLE);
                }
                if (firstLoad) {
                    showSoonTab();
                }
            }
            if (currentPage == 0) {
                todayRefreshIcon.setVisibility(View.INVISIBLE);
            }
        }
    };

    private AdapterView.OnItemClickListener todayItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions at or past the row count, such as the footer's, open nothing.
            if (position >= todayList.getApps().size()) {
                return;
            }
            AppEntity app = todayList.getApps().get(position);
            Intent intent = new Intent(OpenServiceActivity.this, AppDetailXuanTingActivity.class);
            // The whole AppEntity travels in the intent under extra_app for the detail screen.
            intent.putExtra("extra_app", app);
            startActivity(intent);
        }
    };
    private AdapterView.OnItemClickListener soonItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (position >= soonList.getApps().size()) {
                return;
            }
            AppEntity app = soonList.getApps().get(position);
            Intent intent = new Intent(OpenServiceActivity.this, AppDetailXuanTingActivity.class);
            intent.putExtra("extra_app", app);
            startActivity(intent);
        }
    };
    private AbsListView.OnScrollListener todayScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Rows left below the last visible one, footer included. Example: 30 items, first
            // visible 20, 6 visible gives 4, so the next page is asked for.
            int distance = totalItemCount - firstVisibleItem - visibleItemCount;
            int max = 7;

            // Only 1 to 6 remaining rows trigger a load, and only while fewer rows are held than
            // the server's total; onScroll fires often, but the loading flag lets one request
            // through.
            if (distance < max && distance > 0) {
                if (todayList.getApps().size() < todayList.getTotalSize()) {
                    loadApps(todayList.getPageIndex() + 1, "", false);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };
    private AbsListView.OnScrollListener soonScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Same rule as the today list, applied to soonList with the "soon" keyword.
            int distance = totalItemCount - firstVisibleItem - visibleItemCount;
            int max = 7;

            if (distance < max && distance > 0) {
                if (soonList.getApps().size() < soonList.getTotalSize()) {
                    loadApps(soonList.getPageIndex() + 1, "soon", false);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };
}
