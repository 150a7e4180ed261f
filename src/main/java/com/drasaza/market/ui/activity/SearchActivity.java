/*
 * Runs the app-store search screen: typing shows name suggestions from a local app-name database,
 * and submitting a keyword (Enter, the search button, the search bar, or a history, hot or
 * suggestion item) goes through search(). search() requests page 1, saves the keyword to a
 * comma-separated history record and rebuilds the history chips. Every server reply arrives in
 * onHttpResponse, which fills the paged result list, builds the hot-search chips and records
 * daily-task times. Scrolling near the end requests further pages for the keyword on screen. A
 * one-second handler loop refreshes the pending-download badge and every visible row's download
 * button from the download records, and reacts when the network type changes.
 */
package com.drasaza.market.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.appname.AppNameDatabase;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.http.request.AppListRequest;
import com.drasaza.market.http.request.DailySearchGameTaskRequest;
import com.drasaza.market.http.request.SearchRequest;
import com.drasaza.market.http.response.AppListResponse;
import com.drasaza.market.http.response.DailyDownResponse;
import com.drasaza.market.http.response.DailySearchGameResponse;
import com.drasaza.market.http.response.HotSearchResponse;
import com.drasaza.market.ui.Suggestion;
import com.drasaza.market.ui.adapter.AppListAdapter;
import com.drasaza.market.ui.adapter.SearchAdapter;
import com.drasaza.market.ui.adapter.SearchSplitAdapter;
import com.drasaza.market.ui.widget.CustomView.AutoNewLineLayout;
import com.drasaza.market.ui.widget.CustomView.ColorCustomerRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Uses activity, inflater, handler, versionCode, the loading dialog and the onHttpResponse and
 * onHandlerMessage callbacks, which are inherited from BaseActivity since none is declared here.
 */
public class SearchActivity extends BaseActivity {

    private EditText searchInput;      // 储存用户输入的搜索内容的 EditText
    /**
     * Holds every page of the current search: a page-1 reply clears it and later pages append to
     * it. Its page index and total size decide in onScroll whether another page is requested.
     */
    private AppListEntity appList = new AppListEntity(); // 页面实体类
    private ListView resultList;   // 显示结果列表
    /**
     * Set only when a reply with rows arrives. Scrolling therefore keeps paging the keyword whose
     * results are shown, not one still being typed or requested.
     */
    private String currentKeyword = ""; // 当前页面的关键字
    /**
     * Blocks overlapping next-page requests from onScroll. A page-1 request ignores it.
     */
    private boolean loading; // 是否正在加载
    /**
     * Set when a request is sent. onHttpResponse drops any list reply whose search string differs,
     * so only the latest keyword's reply can change the list.
     */
    private String requestedKeyword = ""; // 最近一次请求的关键字

    /**
     * Static, so every instance of this activity shares it. refreshResultRows counts it up once a
     * second and each arriving page resets it to 0.
     */
    private static int pageIndexTicks = 0; // 页码显示计时

    private TextView pageIndexView; // 页码显示

    private View headerView; // 加载更多时显示的底部视图

    private AppListAdapter resultAdapter;  // 核心list的适配器
    /**
     * Replaced in onCreate by the real type. Each tick compares against it to detect a switch into
     * type 0.
     */
    private int lastNetworkType = -1; // 上一次网络类型

    private RelativeLayout searchHistoryLayout; //搜索页布局(上下文)
    private RelativeLayout searchLayout; //点击搜索(列表)
    private RelativeLayout downloadLayout; //下载布局
    private RelativeLayout historyArea; //历史搜索布局
    private ListView suggestList; //提示列表
    private RelativeLayout hotSearchArea; //热门搜索布局
    private SearchSplitAdapter historyAdapter;
    private SearchAdapter suggestAdapter;
    /**
     * The raw hot-search string from the server. When it is not empty, the hot area can be shown
     * again after the input is cleared.
     */
    private String hotSearchText = "";

    private AutoNewLineLayout historyContainer, hotContainer; //搜索历史容器; 热门搜索容器
    /**
     * Shared by the history chips and the hot chips. Both cycle through it from index 0.
     */
    private String[] historyColors; //颜色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupColorArea();

        // Read before the loop starts, so a device that is already on type 0 does not raise the
        // network dialog on the first tick.
        lastNetworkType = NetworkUtils.getNetworkType(activity);
        initViews();
        // Starts the once-per-second loop in onHandlerMessage; onDestroy removes the pending message.
        handler.sendEmptyMessage(1);
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        // All six views share clickListener, which picks the action by view id.
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_cancel).setOnClickListener(clickListener);
        findViewById(R.id.tv_search).setOnClickListener(clickListener);
        findViewById(R.id.btn_download).setOnClickListener(clickListener);
        findViewById(R.id.rl_cleanHistory).setOnClickListener(clickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setOnKeyListener(keyListener);
        // The watcher switches between suggestion mode and history/hot mode on every edit. That
        // includes the setText calls made by chip and suggestion clicks, which run just before
        // search().
        searchInput.addTextChangedListener(new SearchTextWatcher());
        historyColors = getResources().getStringArray(R.array.llstyleColor);

        pageIndexView = (TextView) findViewById(R.id.tv_showPageIndex);
        resultList = (ListView) findViewById(R.id.lv);
        resultList.setOnScrollListener(scrollListener);
        searchHistoryLayout = (RelativeLayout) findViewById(R.id.search_history_ll);
        historyArea = (RelativeLayout) findViewById(R.id.rl_historyArea); //历史搜索
        suggestList = (ListView) findViewById(R.id.search_lv);
        historyContainer = (AutoNewLineLayout) findViewById(R.id.ll_historyStyle);

        searchLayout = (RelativeLayout) findViewById(R.id.rl_search); //下拉搜索
        // Tapping the suggestion bar searches with whatever text is currently in the input.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        hotSearchArea = (RelativeLayout) findViewById(R.id.hotSearchArea); //热门搜索
        hotContainer = (AutoNewLineLayout) findViewById(R.id.ll_hotStyle);
        downloadLayout = (RelativeLayout) findViewById(R.id.rl_download); //下载

        // The footer is added before setAdapter and removed right after, because older Android
        // versions require a footer to exist before setAdapter so the list can show one later.
        // loadPage adds it back while a next page loads.
        headerView = inflater.inflate(R.layout.item_list_head, null);
        resultList.addFooterView(headerView);
        resultAdapter = new AppListAdapter(activity);
        resultList.setAdapter(resultAdapter);
        resultList.removeFooterView(headerView);

        // The hot list loads asynchronously and appears through onHttpResponse. History comes from
        // local settings and is drawn straight away.
        loadHotSearch(); // 加载热门搜索
        showHistory();// 加载搜索历史
    }

    /**
     * Rebuilds the history chips from the stored record on each call; with no entries it hides the
     * history area. Chip colors cycle through historyColors: with 5 colors and 7 entries the chips
     * use colors 0 to 4, then 0 and 1.
     */
    private void showHistory() {
        int _currentIndex = 0;
        historyList = loadHistory();
        if (null != historyList && historyList.size() > 0) {
            // Cleared first because this runs after every search and every emptying of the input.
            // Without it, chips would pile up.
            historyContainer.removeAllViews();
            historyArea.setVisibility(View.VISIBLE);
            int size = getResources().getDimensionPixelSize(R.dimen.size7);
            int size3 = getResources().getDimensionPixelSize(R.dimen.size3);
            int remenDrawableSize = DownloadFormatter.dpToPx(activity, 16.0F);
            final int historyColorsLength = historyColors.length;
            final Drawable remenDrawable = getResources().getDrawable(R.drawable.ic_clock);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // 16dp square. The same drawable instance is shared by every label.
            remenDrawable.setBounds(0, 0, remenDrawableSize, remenDrawableSize);
            for (final String text : historyList) {
                ColorCustomerRelativeLayout layout = new ColorCustomerRelativeLayout(activity, 2, historyColors[_currentIndex]);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParam.rightMargin = size;
                TextView contentLabel = new TextView(activity);
                contentLabel.setBackgroundResource(R.color.tran);
                contentLabel.setTextColor(getResources().getColor(R.color.white));
                contentLabel.setTextSize(13);
                contentLabel.setGravity(Gravity.CENTER);
                contentLabel.setText(text);
                contentLabel.setPadding(size, size, size, size);
                contentLabel.setCompoundDrawablePadding(size3);
                contentLabel.setCompoundDrawables(remenDrawable, null, null, null);
                layout.addView(contentLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Setting the text fires the watcher, which shows suggestion mode. search() then
                // hides the bar and sends the request.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchInput.setText(text);
                        search();
                    }
                });
                historyContainer.addView(layout, layoutParam);
                _currentIndex++;
                if (_currentIndex >= historyColorsLength) {
                    _currentIndex = 0;
                }
            }
        } else {
            historyArea.setVisibility(View.GONE);
        }
    }

    /**
     * Does not wait for the reply. The result comes back to onHttpResponse as a HotSearchResponse,
     * which builds the hot chips.
     */
    private void loadHotSearch() {
        SearchRequest request = new SearchRequest(BaseEntity.class);
        HotSearchResponse response = new HotSearchResponse();
        RequestManager.execute(activity, request, response);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the one-second loop stops with the activity.
        handler.removeMessages(1);
    }

    /**
     * 清空搜索栏
     */
    private void clearSearchInput() {
        ((EditText) findViewById(R.id.et_search)).setText("");
    }


    /**
     * 加载页面
     *
     * @param pageIndex 页码
     * @param keyword 查询的资源关键字
     */
    private void loadPage(int pageIndex, String keyword) {
        // Only one next-page request runs at a time; page 1 always starts. onScroll calls this very
        // often, and the flag is reset only when a type-5 AppListResponse for the last requested
        // keyword arrives, on any outcome.
        if (!loading || pageIndex == 1) {
            loading = true;
            requestedKeyword = keyword;
            // For a next page the footer is removed and added again, so exactly one footer shows
            // while the page loads.
            if (pageIndex > 1) {
                resultList.removeFooterView(headerView);
                resultList.addFooterView(headerView);
            } else {
                // Only a page-1 search shows the blocking dialog. Next pages show just the footer.
                showLoadingDialog();
            }
            // Only the user id, page, keyword and versionCode vary. Every other argument is fixed.
            AppListRequest request = new AppListRequest(AppListEntity.class, AppSettings.getUserId(activity),
                    pageIndex, -1L, -1L, -1L, "", "", keyword, -1, -1, versionCode);
            // Tag 5 marks this as a search-list reply. onHttpResponse ignores any AppListResponse
            // with another tag.
            AppListResponse response = new AppListResponse(5);
            response.setSearchString(keyword);
            RequestManager.execute(activity, request, response);
        }
    }

    @Override
    public void onHttpResponse(HttpResponse response) {
        // One callback receives every reply started from this screen. The instanceof branches are
        // tested one after another, and each handles one reply type.
        if (response instanceof AppListResponse) {

            AppListResponse searchResponse = (AppListResponse) response;
            if (searchResponse.getType() != 5) {
                return;
            }
            // 忽略旧关键字的结果
            if (!requestedKeyword.equals(searchResponse.getSearchString())) {
                return;
            }

            // Transport errors, a non-zero server code and a successful empty result each show a
            // toast. All three then fall through to the shared cleanup below.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                AppListEntity entity = (AppListEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {

                    // 每日搜索任务
                    if (!StringUtils.isEmpty(AppSettings.getUserId(activity))) {
                        String lastGameTime = AppSettings.getDailySearchGame(activity);
                        if (StringUtils.isEmpty(lastGameTime)) {
                            DailySearchGameTaskRequest dailySearchGameRequest = new DailySearchGameTaskRequest(MissionEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
                            DailySearchGameResponse dailySearchGameResponse = new DailySearchGameResponse();
                            RequestManager.execute(activity, dailySearchGameRequest, dailySearchGameResponse);
                        } else {
                            // The stored value also carries seconds. DateFormat.parse ignores text
                            // after the last matched field, so this shorter pattern still reads
                            // it.
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
                            try {
                                Date lastTime = df.parse(lastGameTime);
                                Date nowTime = new Date(System.currentTimeMillis());
                                Calendar lastCalendar = Calendar.getInstance();
                                Calendar nowCalendar = Calendar.getInstance();
                                lastCalendar.setTime(lastTime);
                                nowCalendar.setTime(nowTime);
                                int lastYear = lastCalendar.get(Calendar.YEAR);
                                int lastMonth = lastCalendar.get(Calendar.MONTH);
                                int lastDay = lastCalendar.get(Calendar.DAY_OF_MONTH);
                                int nowYear = nowCalendar.get(Calendar.YEAR);
                                int nowMonth = nowCalendar.get(Calendar.MONTH);
                                int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
                                if (lastYear != nowYear || lastMonth != nowMonth || lastDay != nowDay) {
                                    DailySearchGameTaskRequest dailySearchGameRequest = new DailySearchGameTaskRequest(MissionEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
                                    DailySearchGameResponse dailySearchGameResponse = new DailySearchGameResponse();
                                    RequestManager.execute(activity, dailySearchGameRequest, dailySearchGameResponse);
                                }
                            } catch (ParseException e) {
                                // If the stored time cannot be parsed, no task request is sent for
                                // this search.
                                e.printStackTrace();
                            }
                        }
                    }

                    // A page-1 reply with no apps counts as no result: the toast shows and the
                    // previous list, keyword and views stay as they were. A later page with no
                    // apps still passes this test, so its page index is recorded.
                    if ((entity.getApps().size() > 0) || (entity.getPageIndex() > 1)) {
                        appList.setPageIndex(entity.getPageIndex());
                        appList.setTotalSize(entity.getTotalSize());
                        // Page 1 replaces the accumulated rows. Any later page is appended after
                        // them.
                        if (entity.getPageIndex() <= 1) {
                            appList.getApps().clear();
                        }

                        // The page indicator only appears past page 2. refreshResultRows hides it
                        // again after a few idle ticks.
                        if ((pageIndexView.getVisibility() == View.GONE) && (entity.getPageIndex() > 2)) {
                            pageIndexView.setVisibility(View.VISIBLE);
                        }
                        // Restarting the tick count keeps the indicator up while pages keep
                        // arriving.
                        pageIndexTicks = 0;
                        pageIndexView.setText("" + entity.getPageIndex());

                        // The adapter gets the same accumulated list on every page, so earlier
                        // rows stay in place.
                        appList.getApps().addAll(entity.getApps());
                        resultAdapter.setApps(appList.getApps());
                        currentKeyword = searchResponse.getSearchString();
                        // A result reply switches the screen to result mode: the list is shown and
                        // the suggestion list, history and hot areas are hidden.
                        if (resultList.getVisibility() != View.VISIBLE) {
                            resultList.setVisibility(View.VISIBLE);
                        }
                        if (suggestList.getVisibility() != View.GONE) {
                            suggestList.setVisibility(View.GONE);
                        }
                        if (historyArea.getVisibility() != View.GONE) {
                            historyArea.setVisibility(View.GONE);
                        }
                        if (hotSearchArea.getVisibility() != View.GONE) {
                            hotSearchArea.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.showToast(activity, R.string.search_empty);
                    }
                } else {
                    ToastUtil.showToast(activity, entity.getMessage());
                }
            } else {
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
            // This cleanup runs on every outcome for the current keyword, so the footer, dialog
            // and loading flag are always released.
            resultList.removeFooterView(headerView);

            dismissLoadingDialog();

            loading = false;
        }

        // Saves the time, with seconds, after the server accepts the daily search task. The daily
        // check above compares against this value.
        if (response instanceof DailySearchGameResponse && response.getTaskError() == AsyncTask.TaskError.NONE) {
            MissionEntity missionEntity = (MissionEntity) response.getBaseEntity();
            if (missionEntity.getCode() == 0) {
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                AppSettings.setDailySearchGame(activity, formatter.format(date));
            }
        }
        // Records the daily download time the same way when its task succeeds.
        if (response instanceof DailyDownResponse && response.getTaskError() == AsyncTask.TaskError.NONE) {
            MissionEntity missionEntity = (MissionEntity) response.getBaseEntity();
            if (missionEntity.getCode() == 0) {
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                AppSettings.setDailyDownload(activity, formatter.format(date));
            }
        }
        // The hot list is a single string with entries separated by "|". Each entry becomes a
        // tappable chip that fills the input and searches.
        if (response instanceof HotSearchResponse && response.getTaskError() == AsyncTask.TaskError.NONE) {
            BaseEntity entity = response.getBaseEntity();
            if (entity.getCode() == 0) {
                String hotSearch = entity.getHotSearch();
                if (!StringUtils.isEmpty(hotSearch)) {
                    int _currentIndex = 0, size;
                    final int historyColorsLength = historyColors.length;
                    hotSearchText = hotSearch;
                    // The bar is escaped because split takes a regular expression, where a bare
                    // "|" would split between every character.
                    final String[] hotSearchs = hotSearch.split("\\|");
                    hotSearchArea.setVisibility(View.VISIBLE);
                    size = getResources().getDimensionPixelSize(R.dimen.size7);
                    // Chips are appended to hotContainer in server order. They use the same color
                    // cycle as the history chips, without the clock icon.
                    for (final String hotSearchItem : hotSearchs) {
                        ColorCustomerRelativeLayout layout = new ColorCustomerRelativeLayout(activity, 2, historyColors[_currentIndex]);
                        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParam.rightMargin = size;
                        TextView contentLabel = new TextView(activity);
                        contentLabel.setBackgroundResource(R.color.tran);
                        contentLabel.setTextColor(getResources().getColor(R.color.white));
                        contentLabel.setTextSize(13);
                        contentLabel.setGravity(Gravity.CENTER);
                        contentLabel.setText(hotSearchItem);
                        contentLabel.setPadding(size, size, size, size);
                        layout.addView(contentLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                searchInput.setText(hotSearchItem);
                                search();
                            }
                        });

                        hotContainer.addView(layout, layoutParam);
                        _currentIndex++;
                        if (_currentIndex >= historyColorsLength) {
                            _currentIndex = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Called once a second from the handler loop. It ages the page indicator, then re-reads each
     * visible row's download record and redraws its button, speed text and info area. Only rows
     * currently on screen are touched; scrolled-in rows are drawn by the adapter until the next
     * tick.
     */
    public void refreshResultRows() {
        int childCount = resultList.getChildCount();
        // The indicator hides on the third tick after the last page arrived: ticks 0→1, 1→2, then
        // 2 hides it.
        if (pageIndexView.getVisibility() == View.VISIBLE) {
            if (pageIndexTicks == 2) {
                pageIndexView.setVisibility(View.GONE);
            } else {
                pageIndexTicks++;
            }
        } else {
            pageIndexTicks = 0;
        }

        // 网络监听
        final int networkType = NetworkUtils.getNetworkType(activity);
        // pauseAll is true on every tick while the type is -1. pauseIf2G3G is true only on the
        // first tick after the type changes to 0.
        boolean pauseAll = (networkType == -1);
        boolean pauseIf2G3G = networkType == 0 && lastNetworkType != networkType;
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View item = resultList.getChildAt(childIndex);
            // Rows without a download button are skipped, such as the loading footer.
            final ProgressButton button = (ProgressButton) item.findViewById(R.id.btn_download);
            TextView speed = (TextView) item.findViewById(R.id.tv_speed);
            LinearLayout llstyleArea = (LinearLayout) item.findViewById(R.id.ll_style);
            if (button == null)
                continue;
            // The adapter is expected to store each row's AppEntity as the button tag.
            AppEntity app = (AppEntity) button.getTag();

            // 非 http 的文件链接或文件数据直接作为提示内容
            String url = "";
            // fileData is checked only when fileLink is empty. The "http" test is case-insensitive
            // and matches anywhere in the text.
            if (!StringUtils.isEmpty(app.getFileLink())) {
                if (!app.getFileLink().toLowerCase().contains("http")) {
                    url = app.getFileLink();
                }
            } else if (!StringUtils.isEmpty(app.getFileData())
                    && !app.getFileData().toLowerCase().contains("http")) {
                url = app.getFileData();
            }

            final String finalUrl = url;
            // These rows never look at download state. The button turns gray, and tapping it only
            // shows the link text as a toast.
            if (!StringUtils.isEmpty(url)) {
                button.setCurrentText("下载");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ToastUtil.showToast(activity, finalUrl);
                    }
                });
                button.setButtonColor(Color.GRAY);
            } else {
                // 下载状态监听
                DownloadEntity entity = DownloadManager.getDownloadByAppId(this, app.getAppId());
                if (entity != null) {
                    // Status 2 shows button state 3 with the app's button text, and hides the
                    // speed line.
                    if (entity.getStatus() == 2) {
                        speed.setText("");
                        speed.setVisibility(View.GONE);
                        llstyleArea.setVisibility(View.VISIBLE);
                        button.setState(3);
                        button.setCurrentText(AppButtonText.getButtonText(activity, app));
                    } else {
                        // Status-0 records are switched to status 1, passed to dispatchTask and
                        // saved. This happens on every tick while the type is -1, and on the
                        // single tick when it turns to 0.
                        if (entity.getStatus() == 0
                            && (pauseAll || pauseIf2G3G)) {
                            entity.setStatus(1);
                            com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, entity);
                            DownloadDao.updateStatus(activity, entity);
                        }

                        speed.setVisibility(View.VISIBLE);
                        llstyleArea.setVisibility(View.GONE);
                        long downloadSize = entity.getDownloadSize();
                        entity.getDownloadBeforeSize();
                        // Stores the current size as the before-size for the next tick.
                        entity.setDownloadBeforeSize(downloadSize);
                        // While no bytes have arrived, the row shows a connecting message instead
                        // of speed and remaining size.
                        if (downloadSize == 0L) {
                            speed.setText(R.string.download_connecting);
                        } else
                            speed.setText(DownloadFormatter.formatSpeedAndRemaining(downloadSize, entity.getmCurrentSpeed(), app.getSize() * 1024L));

                        // Status 1 maps to button state 2, status 0 to state 1 with a progress
                        // value, and any other status except 2 to state 0.
                        if (entity.getStatus() == 1) {
                            button.setState(2);
                            button.setCurrentText(AppButtonText.getButtonText(activity, app));
                        } else if (entity.getStatus() == 0) {
                            button.setState(1);
                            // Example: downloadSize 524288 and getSize 1024 gives 100×524288/1024
                            // = 51200, and dividing by 1024 gives 50.0 percent.
                            button.setProgress("", (100L * downloadSize / entity.getSize() / 1024f));
                        } else {
                            button.setState(0);
                            speed.setVisibility(View.GONE);
                            llstyleArea.setVisibility(View.VISIBLE);
                            button.setCurrentText(AppButtonText.getButtonText(activity, app));
                        }

                    }

                } else {
                    // With no download record, the row shows the plain button text in state 0.
                    speed.setText("");
                    speed.setVisibility(View.GONE);
                    llstyleArea.setVisibility(View.VISIBLE);
                    button.setState(0);
                    button.setCurrentText(AppButtonText.getButtonText(this, app));
                }
            }
        }

        // The dialog appears once per switch to type 0, and only when the wifi-reminder setting is
        // on. Cancel passes no listener, so it changes nothing.
        if (pauseIf2G3G && AppSettings.isWifiRemind(activity)) {
            ToastUtil.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续"
                            + "(如不需提醒，请至 设置 处勾选配置)",
                    "继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The rows and their count are read again at click time.
                            for (int childIndex = 0; childIndex < resultList.getChildCount(); childIndex++) {
                                View item = resultList.getChildAt(childIndex);
                                ProgressButton button = (ProgressButton) item.findViewById(R.id.btn_download);
                                TextView speed = (TextView) item.findViewById(R.id.tv_speed);
                                LinearLayout llstyleArea = (LinearLayout) item.findViewById(R.id.ll_style);
                                if (button == null)
                                    continue;
                                AppEntity app = (AppEntity) button.getTag();
                                DownloadEntity entity = DownloadManager.getDownloadByAppId(activity, app.getAppId());
                                if (entity != null) {
                                    if (entity.getStatus() == 2) {
                                        speed.setText("");
                                        speed.setVisibility(View.GONE);
                                        llstyleArea.setVisibility(View.VISIBLE);
                                        button.setState(3);
                                        button.setCurrentText(AppButtonText.getButtonText(activity, app));
                                    } else {
                                        // Continue sets every visible record that is not status 2
                                        // to status 0, passes it to both dispatchTask and
                                        // enqueueTask, and saves it. The row is then redrawn with
                                        // the same mapping as above.
                                        entity.setStatus(0);
                                        com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, entity);
                                        com.drasaza.market.util.network.downloads.DownloadManager.enqueueTask(activity, entity);
                                        DownloadDao.updateStatus(activity, entity);

                                        speed.setVisibility(View.VISIBLE);
                                        llstyleArea.setVisibility(View.GONE);
                                        long downloadSize = entity.getDownloadSize();
                                        entity.getDownloadBeforeSize();
                                        entity.setDownloadBeforeSize(downloadSize);
                                        if (downloadSize == 0L) {
                                            speed.setText(R.string.download_connecting);
                                        } else {
                                            speed.setText(
                                                    DownloadFormatter.formatSpeedAndRemaining(
                                                            downloadSize, entity.getmCurrentSpeed(),
                                                            app.getSize()
                                                                    * 1024L));
                                        }

                                        if (entity.getStatus() == 1) {
                                            button.setState(2);
                                            button.setCurrentText(AppButtonText.getButtonText(activity, app));
                                        } else if (entity.getStatus() == 0) {
                                            button.setState(1);
                                            button.setProgress("",
                                                    (100L * downloadSize / entity.getSize() / 1024f));
                                        } else {
                                            button.setState(0);
                                            speed.setVisibility(View.GONE);
                                            llstyleArea.setVisibility(View.VISIBLE);
                                            button.setCurrentText(AppButtonText.getButtonText(activity, app));
                                        }
                                    }

                                } else {
                                    speed.setText("");
                                    speed.setVisibility(View.GONE);
                                    llstyleArea.setVisibility(View.VISIBLE);
                                    button.setState(0);
                                    button.setCurrentText(AppButtonText.getButtonText(activity, app));
                                }

                            }
                        }
                    }, "取消", null);
        }
        // Updated last, so the next tick compares against this tick's type. That is why
        // pauseIf2G3G holds for a single tick.
        lastNetworkType = networkType;
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // Message 1 is the one-second tick that onCreate starts and onDestroy removes.
        switch (msg.what) {
            case 1: {
                TextView downloadCount = (TextView) findViewById(R.id.tv_download_count);
                int pendingCount = DownloadManager.getPendingCount(activity);
                // INVISIBLE keeps the badge's space in the layout, so the toolbar does not shift
                // when the count drops to zero.
                downloadCount.setVisibility(pendingCount > 0 ? View.VISIBLE
                        : View.INVISIBLE);
                downloadCount.setText("" + pendingCount);
                refreshResultRows();

                // Any queued tick is removed before the next is posted, so exactly one stays
                // pending even if message 1 was also sent from elsewhere.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000L);
            }
            break;
        }
    }

    /**
     * Every search entry point ends here. The layout switches away from suggestion mode before the
     * input is checked, so an empty input still hides the bar and the hot area.
     */
    private void search() {
        if (searchLayout.getVisibility() != View.GONE) {
            searchLayout.setVisibility(View.GONE);
        }
        if (downloadLayout.getVisibility() != View.VISIBLE) {
            downloadLayout.setVisibility(View.VISIBLE);
        }
        hotSearchArea.setVisibility(View.GONE);
        EditText input = (EditText) findViewById(R.id.et_search);
        // The text is trimmed, so input of only spaces counts as empty and just shows the prompt
        // toast.
        String keyword = input.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            ToastUtil.showToast(activity, R.string.search_prompt);
        } else {
            ToastUtil.hideKeyboard(activity, input);
            // The request goes out first. The keyword is then saved and the chips rebuilt, but the
            // history area is hidden at once, so the chips are ready for when the input is next
            // cleared.
            loadPage(1, keyword);
            saveHistory(keyword);
            showHistory();
            historyArea.setVisibility(View.GONE);
        }
    }

    List<Suggestion> suggestionItems = new ArrayList<>();
    /**
     * The suggestion list that is shown. buildSuggestions appends to it and returns it, so it must
     * be cleared before each rebuild.
     */
    List<Suggestion> suggestions = new ArrayList<>();
    /**
     * Entries from the stored record, newest first. showHistory, afterTextChanged and the
     * clear-history button replace it.
     */
    List<String> historyList = new ArrayList<>(); //历史

    private AdapterView.OnItemClickListener suggestClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the list current at tap time. setText then rebuilds suggestions through the
            // watcher before search() runs.
            searchInput.setText(suggestions.get(position).getName());
            search();
        }
    };

    private AdapterView.OnItemClickListener historyClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            searchInput.setText(historyList.get(position - 1));
            historyArea.setVisibility(View.GONE);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A next page is requested while between 1 and 6 rows remain below the visible window.
            // Example: 20 rows, first visible 10, 5 visible leaves 5, so it loads. loadPage
            // discards repeats while one is in flight.
            if ((totalItemCount - firstVisibleItem - visibleItemCount < 7) && (totalItemCount - firstVisibleItem - visibleItemCount > 0)) {
                // Paging stops once the rows held reach the server's total size.
                if (appList.getApps().size() < appList.getTotalSize()) {
                    loadPage(appList.getPageIndex() + 1, currentKeyword);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Dropping focus when a touch scroll starts lets the input give up focus while the
            // results are scrolled.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                View cf = getCurrentFocus();
                if (cf != null) {
                    cf.clearFocus();
                }
            }
        }
    };

    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            // Only ACTION_DOWN searches, so one Enter press does not search twice. Returning true
            // consumes the key, so the EditText does not handle Enter itself.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                result = true;
            }
            return result;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: {
                    finish();
                    break;
                }
                case R.id.btn_download: {
                    Intent intent = new Intent(activity, DownloadActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_cancel: {
                    clearSearchInput();
                    break;
                }
                case R.id.rl_cancel:
                    clearSearchInput();
                    break;
                case R.id.tv_search: {
                    search();
                    break;
                }
                case R.id.rl_cleanHistory: {
                    // Emptying the stored record makes loadHistory return an empty list. The chips
                    // and the history and suggestion views are then cleared or hidden.
                    AppSettings.setHistoryRecord(SearchActivity.this, "");
                    historyList = loadHistory();
                    historyAdapter = new SearchSplitAdapter(activity, historyList);
                    historyContainer.removeAllViews();
                    if (historyArea.getVisibility() == View.VISIBLE) {
                        historyArea.setVisibility(View.GONE);
                    }
                    if (suggestList.getVisibility() == View.VISIBLE) {
                        suggestList.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Splits the comma-separated record into a new mutable list. Example: "b,a" gives [b, a]. An
     * empty or missing record gives an empty list.
     */
    private List<String> loadHistory() {
        List<String> result;
        String historyRecord = AppSettings.getHistoryRecord(this);
        result = !StringUtils.isEmpty(historyRecord) ? new ArrayList<String>(Arrays.asList(historyRecord.split(","))) : new ArrayList<String>();
        return result;
    }

    /**
     * Suggestions come only from the local app-name database file. When it is absent, an empty new
     * list is returned. getInstance is called for its effect and its result is discarded; names
     * come from the static searchAppNames. Each match gets its position as its index string.
     */
    private List<Suggestion> buildSuggestions(String query) {
        List<Suggestion> result;
        if (fileExists(AppNameDatabase.getDbPath(this))) {
            AppNameDatabase.getInstance(this);
            ArrayList<String> buff = AppNameDatabase.searchAppNames(query);
            for (int i = 0; i < buff.size(); i++) {
                Suggestion suggestion = new Suggestion();
                suggestion.setName(buff.get(i));
                suggestion.setIndex("" + i);
                suggestions.add(suggestion);
            }
            result = suggestions;
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cleared first because buildSuggestions appends to this same list.
            suggestions.clear();
            if (searchInput.getText() != null) {
                // Any edit, including one that empties the input, enters suggestion mode: the bar
                // shows, the download area hides, and the suggestion list replaces the results.
                if (searchLayout.getVisibility() != View.VISIBLE) {
                    searchLayout.setVisibility(View.VISIBLE);
                }
                if (downloadLayout.getVisibility() != View.GONE) {
                    downloadLayout.setVisibility(View.GONE);
                }

                String keyword = searchInput.getText().toString();
                suggestions = buildSuggestions(keyword);

                suggestAdapter = new SearchAdapter(SearchActivity.this, suggestions);
                suggestList.setOnItemClickListener(suggestClickListener);
                suggestList.setAdapter(suggestAdapter);
                if (suggestList.getVisibility() != View.VISIBLE) {
                    suggestList.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
                if (historyArea.getVisibility() == View.VISIBLE) {
                    historyArea.setVisibility(View.GONE);
                }
                if (hotSearchArea.getVisibility() == View.VISIBLE) {
                    hotSearchArea.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Once the input is empty, this restores the start screen. The bar hides, the download
            // area returns, history is redrawn if any exists, and the hot area comes back only if
            // a hot list was received.
            if (searchInput.getText() == null || StringUtils.isEmpty(searchInput.getText().toString())) {
                suggestions.clear();
                suggestAdapter = new SearchAdapter(SearchActivity.this, suggestions);
                if (searchLayout.getVisibility() != View.GONE) {
                    searchLayout.setVisibility(View.GONE);
                }
                if (downloadLayout.getVisibility() != View.VISIBLE) {
                    downloadLayout.setVisibility(View.VISIBLE);
                }
                historyList = loadHistory();
                if (historyList != null && historyList.size() > 0) {
                    // 加载搜索历史
                    showHistory();
                } else {
                    historyArea.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(hotSearchText)) {
                    hotSearchArea.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns true only when the path exists. Any exception while checking yields false.
     */
    private boolean fileExists(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Prepends the keyword to the stored comma-separated record, so newest entries come first.
     */
    private void saveHistory(String historyWord) {
        String historys = AppSettings.getHistoryRecord(this);
        if (!StringUtils.isEmpty(historys)) {
            String[] history = historys.split(",");
            // 超过 15 条时移除第 16 条
            int limit = 15;
            if (history != null && history.length > limit) {
                // With 17 entries a through q, history[15] is "p", and every ",p" is removed,
                // leaving 16 entries. A record of 16 or fewer entries is not trimmed.
                historys = historys.replace("," + history[limit], "");
            }

            // The keyword is prepended only when the record text does not already contain it. A
            // repeated keyword therefore keeps its old position.
            if (!historys.contains(historyWord)) {
                historys = historyWord + "," + historys;
            }
        } else {
            // An empty record simply becomes the keyword.
            historys = historyWord;
        }
        AppSettings.setHistoryRecord(this, historys);
    }
}
