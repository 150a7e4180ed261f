/*
 * Builds and drives a home screen inside a HomeActivity: a pull-to-refresh ListView whose headers
 * hold a banner pager with dot indicators, a row of channel shortcuts and up to five app sections,
 * followed by a paged app list. The constructor either requests fresh home data or renders the
 * home JSON and app list stored in AppSettings. Replies reach the public onResponse, which parses
 * home data, fills or rebuilds the section adapters and merges app pages into appListEntity.
 * Scrolling fades in the title bar and banner overlay, narrows the collapsed search box and, near
 * the end of the list, asks for the next page, with loadingMore allowing one page request at a
 * time. refreshDownloadItems, refreshTheme and showNextBanner are public and work on the views and
 * state built here.
 */
package com.drasaza.market.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.HomeListEntity;
import com.drasaza.market.data.entity.SystemNoticeEntity;
import com.drasaza.market.http.request.AppListRequest;
import com.drasaza.market.http.request.GoldOlGameRequest;
import com.drasaza.market.http.request.HomeRequest;
import com.drasaza.market.http.response.AppListResponse;
import com.drasaza.market.http.response.GoldOLGameResponse;
import com.drasaza.market.http.response.HomeResponse;
import com.drasaza.market.ui.Grid.ChannelItem;
import com.drasaza.market.ui.activity.AppListActivity;
import com.drasaza.market.ui.activity.ChannelActivity;
import com.drasaza.market.ui.activity.GiftActivity;
import com.drasaza.market.ui.activity.HomeActivity;
import com.drasaza.market.ui.activity.MipcaActivityCapture;
import com.drasaza.market.ui.activity.NewUCContentActivity;
import com.drasaza.market.ui.activity.OpenServiceActivity;
import com.drasaza.market.ui.activity.SubjectActivity;
import com.drasaza.market.ui.activity.WebActivity;
import com.drasaza.market.ui.adapter.AppListAdapter;
import com.drasaza.market.ui.adapter.AppListAdapter3;
import com.drasaza.market.ui.adapter.BannerPagerAdapter;
import com.drasaza.market.ui.adapter.TwoItemAdapter;
import com.drasaza.market.ui.widget.ColumnHorizontalScrollView;
import com.drasaza.market.ui.widget.CustomView.CircleRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.ColorRelativeLayout;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.ui.widget.CustomView.RoundRelativeLayout;
import com.drasaza.market.ui.widget.MyViewPager2;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.widget.DynamicImageView;
import com.drasaza.market.util.ui.widget.SlidingDoorLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Owns no view of its own: every view it touches comes from the activity's layout or from layouts
 * it inflates into the list, so an instance is tied to the one activity passed to its constructor.
 */
public class HomePage {
    // 顶部视图
    private View headerView;
    // 扫码按钮
    private ImageView scanButton;
    /**
     * Overlay layer in the banner header. The scroll listener and refreshTheme set its color and
     * alpha, and it starts white at alpha 0.
     */
    private ColorRelativeLayout adContainer;
    // 轮播图控件
    private MyViewPager2 bannerPager;
    /**
     * Holds one inflated dot per banner app. refreshBannerDots rebuilds the dots, and the page
     * listener recolors them.
     */
    private RadioGroup bannerIndicators;

    // 整个分类栏视图
    private RelativeLayout columnLayout;
    // 标题栏
    private RelativeLayout titleLayout;
    // 分类滚动容器
    private ColumnHorizontalScrollView columnScrollView;
    // 分类容器内容
    private LinearLayout channelContainer;

    // 底部视图
    private View footerView;
    // 刷新滑动控件
    private SwipeRefreshLayout refreshLayout;
    /**
     * The main list: the banner header, the channel row and the app sections come first, then the
     * paged apps from homeAdapter and, while a page loads, footerView.
     */
    private ListView homeListView;
    /**
     * Used for inflation, settings, requests and navigation. It also supplies statusBarHeight and
     * needRefresh, which the constructor reads once.
     */
    private HomeActivity activity;
    /**
     * Adapter for the paged app list. It is created in the constructor's cached path or on the
     * first page reply, and it is fed appListEntity.getApps().
     */
    private AppListAdapter homeAdapter;
    /**
     * setBannerApps replaces this adapter every time it receives a new set of banner apps.
     */
    private BannerPagerAdapter bannerAdapter;

    /**
     * Adapter of the gold section, kept so that a swap reply can replace its apps. It is null
     * until buildGoldHeader runs.
     */
    private TwoItemAdapter goldAdapter;
    /**
     * Icon of the gold section. The swap click starts its animation, and the GoldOLGameResponse
     * branch clears it.
     */
    private ImageView refreshIcon;
    /**
     * Each section view stays null until its build method runs. onResponse uses that null to
     * choose between adding a new header and refilling the existing adapter.
     */
    private GridView goldGrid;
    private GridView speedGrid;
    private GridView recommendGrid;
    /**
     * A ListView rather than a grid. refreshNewItems walks its visible rows to show download
     * state.
     */
    private ListView newList;
    /**
     * A ListView whose visible rows refreshBigItems walks to show download state.
     */
    private ListView bigList;
    // 应用列表实体
    private AppListEntity appListEntity = new AppListEntity();
    // 首页实体
    private HomeListEntity homeEntity;
    /**
     * banner 的位置
     */
    private int bannerPosition;
    /**
     * Banner apps currently shown. Their count sets the number of dots and the wrap point in
     * showNextBanner.
     */
    private List<AppEntity> bannerApps = new ArrayList<AppEntity>();
    // 是否正在加载更多数据
    private boolean loadingMore;
    // 版本号
    private int versionCode;
    /**
     * Channels in display order. A channel view's id is its index in this list, and the click
     * handler uses that id to find the channel.
     */
    private ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();
    // 搜索框
    private RoundRelativeLayout searchBar;
    // 收起状态的搜索框
    private RoundRelativeLayout collapsedSearchBar;
    // 搜索框的宽度，用来设置缩小时的 布局大小
    private int searchBarWidth;
    // 搜索框展开时的宽度
    private int bannerWidth;
    // 屏幕宽度
    private int screenWidth = 0;
    // item宽度
    private int channelWidth = 0;
    // 选中
    private int selectedChannel = 0;
    // 获取左右滑动点击
    public ImageView leftArrow;
    public ImageView rightArrow;
    private SlidingDoorLayout slidingDoor;
    /**
     * Network type seen at the last refreshDownloadItems pass, starting with the type read at
     * construction. Comparing against it detects a switch to type 0.
     */
    private int lastNetworkType = -1;
    /**
     * 200 dp converted to pixels: the header scroll distance over which the title fades in. At 3
     * px per dp it is 600.
     */
    private int scrollThreshold = 0;
    private Button serviceButton;
    /**
     * Color of the banner dots that are not selected.
     */
    private int grayColor;
    /**
     * Alpha of the adContainer overlay, from 0 to 255. The scroll listener last sets it, and
     * refreshTheme reuses it.
     */
    private int titleAlpha = 0;
    /**
     * Alpha of the title bar background. This class only ever sets it to 0 or 255, and
     * refreshTheme reuses it.
     */
    private int titleBackgroundAlpha = 0;
    /**
     * Skin color from AppSettings. It is read again in refreshTheme and whenever a banner page is
     * selected.
     */
    private int themeColor;

    /**
     * The constructor wires every view and then chooses its data source. Without
     * activity.needRefresh it asks the server for home data and shows nothing until the reply
     * arrives. Otherwise it shows the stored home list and app list at once and requests only the
     * next app page.
     */
    public HomePage(HomeActivity activity) {
        this.activity = activity;
        slidingDoor = (SlidingDoorLayout) activity.findViewById(R.id.sdl);
        scrollThreshold = DownloadFormatter.dpToPx(this.activity, 200);
        lastNetworkType = NetworkUtils.getNetworkType(this.activity);
        themeColor = AppSettings.getSkinColor(this.activity);
        // 客服按钮
        serviceButton = (Button) this.activity.findViewById(R.id.btn_CustomerService);
        // 上面的操作框
        titleLayout = (RelativeLayout) this.activity
                .findViewById(R.id.homeTitle);
        // 默认透明
        titleLayout.getBackground().setAlpha(0);
        // 搜索框
        searchBar = (RoundRelativeLayout) this.activity
                .findViewById(R.id.search_lab);

        // The search box has no width until it is laid out, so its width is captured on the first
        // global layout and the listener then removes itself. searchBarWidth stays 0 until that
        // happens. The scroll listener uses it as the narrowest width of the collapsed box.
        searchBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        searchBar.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        searchBarWidth = searchBar.getWidth();
                    }
                });
        // Sent with every request made here: home data, app list pages and the gold swap.
        versionCode = DownloadFormatter.getVersionCode(activity);
        refreshLayout = (SwipeRefreshLayout) this.activity
                .findViewById(R.id.p2rlvhome);
        // 设置白色
        refreshLayout.setColorSchemeColors(this.activity.getResources()
                .getColor(R.color.white));
        // 设置刷新颜色
        refreshLayout.setProgressBackgroundColorSchemeColor(themeColor);
        // 刷新大小设置
        refreshLayout.setProgressViewOffset(true, 50, 100);
        // home列表
        homeListView = (ListView) this.activity
                .findViewById(R.id.list_home);
        homeListView.setDividerHeight(0);
        homeListView.setVerticalScrollBarEnabled(false);
        homeListView.setCacheColorHint(activity.getResources().getColor(
                R.color.tran));
        // Attached before any data arrives, so the first onScroll after the adapter is set already
        // drives both the title fade and paging.
        homeListView.setOnScrollListener(scrollListener);
        // A pull first resets the spinner color to the current themeColor, so a theme applied
        // since construction shows on the spinner. It then requests home data, and onResponse
        // stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setProgressBackgroundColorSchemeColor(themeColor);
                requestHome(1);
            }
        });
        grayColor = this.activity.getResources().getColor(R.color.gray3);
        screenWidth = DownloadFormatter.getScreenWidth(activity);
        // Five channel cells span the screen width. For example, 1080 px gives 216 px per cell,
        // and any further channels lie beyond the screen edge inside the horizontal scroll view.
        channelWidth = screenWidth / 5;
        LayoutInflater systemService = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 顶部视图
        headerView = systemService.inflate(R.layout.item_ad_head,
                null, false);
        // 二维码
        scanButton = (ImageView) headerView.findViewById(R.id.iv_scan);
        // 设置扫描事件
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 marks the scan result for the activity. CLEAR_TOP means a
                // scanner already in the task is reused after the activities above it are closed.
                Intent intent = new Intent();
                intent.setClass(HomePage.this.activity,
                        MipcaActivityCapture.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HomePage.this.activity.startActivityForResult(intent,
                        10);
            }
        });
        adContainer = (ColorRelativeLayout) headerView
                .findViewById(R.id.rl_ad);
        collapsedSearchBar = (RoundRelativeLayout) headerView.findViewById(R.id.search_lab1);
        // 默认全白
        adContainer.setColorAndAlpha(Color.WHITE, 0);
        // The colored strip at the top is given exactly the status bar height that the activity
        // reports.
        RelativeLayout colorArea = (RelativeLayout) this.activity.findViewById(R.id.colorArea);
        @SuppressWarnings("deprecation")
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) colorArea.getLayoutParams();
        // 设置颜色区域的高度
        lp.height = this.activity.statusBarHeight;
        colorArea.setLayoutParams(lp);
        // 获取轮播图
        bannerPager = (MyViewPager2) headerView.findViewById(R.id.vp2);
        // 设置不能上下滑动
        bannerPager.setCannotY(true);
        // Page changes recolor the dots and record bannerPosition.
        bannerPager.addOnPageChangeListener(pageChangeListener);
        bannerIndicators = (RadioGroup) headerView.findViewById(R.id.rg_ad);
        // The banner header gets a fixed height from the size200 dimension. A ListView header
        // needs AbsListView.LayoutParams, so those are the ones built here.
        int i = activity.getResources().getDimensionPixelSize(R.dimen.size200);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, i);
        headerView.setPadding(0, 0, 0, 0);
        headerView.setLayoutParams(params);
        homeListView.addHeaderView(headerView);
        // Full width of the expanded search box: the screen width minus 20 dp, for example 1080 −
        // 60 = 1020 px at 3 px per dp.
        bannerWidth = DownloadFormatter.getScreenWidth(this.activity)
                - DownloadFormatter.dpToPx(this.activity, 20);
        // 生成游戏分类项
        View types = systemService
                .inflate(R.layout.item_home_types, null);
        // 监听滑动
        columnScrollView = (ColumnHorizontalScrollView) types
                .findViewById(R.id.mColumnHorizontalScrollView);
        channelContainer = (LinearLayout) types
                .findViewById(R.id.mRadioGroup_content);
        columnLayout = (RelativeLayout) types
                .findViewById(R.id.rl_column);
        // The channel row becomes the second header, right after the banner header.
        homeListView.addHeaderView(types);
        // Runs before any home data exists, because the channels come from ChannelManager and not
        // from the home reply.
        loadChannels();
        // 底部视图
        footerView = systemService.inflate(R.layout.item_list_head,
                null);
        // The footer shows while a page is loading. loadAppList adds it again, and the replies
        // remove it.
        homeListView.addFooterView(footerView);
        if (!activity.needRefresh) {
            requestHome(1);
        } else {
            // Cached path. If the stored app JSON fails to parse, the app list stays empty and the
            // error is only logged.
            homeAdapter = new AppListAdapter(this.activity);
            String homeApps = AppSettings.getHomeApp(activity);
            try {
                appListEntity.parseResult(homeApps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            homeListView.setAdapter(homeAdapter);
            homeAdapter.setApps(appListEntity.getApps());
            // No page is loading yet, so the footer comes off here. loadAppList below puts it back
            // for its own request.
            homeListView.removeFooterView(footerView);
            // 显示缓存的数据
            String homeJson = AppSettings.getHomeList(activity);
            // homeEntity is assigned before parsing, so it is not null after this branch even when
            // parsing throws. In that case the sections and showNotice read an entity that is only
            // partly filled.
            homeEntity = new HomeListEntity();
            try {
                homeEntity.parseResult(homeJson);
                // 显示客服
                if (homeEntity.isShowCustomerService()) {
                    serviceButton.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Paging continues after the stored app list's page, at 1 when none is stored. A
            // response with pageIndex <= 1 clears the list; later pages are appended.
            loadAppList(appListEntity.getPageIndex() + 1);
            setBannerApps(homeEntity
                    .getAdApps());
            // A section is added only when its list is non-empty, in the order gold, new, speed,
            // big, recommend. A skipped section leaves its field null, so a later home reply
            // appends it after the sections already present.
            if (homeEntity.getmGoldOLApps() != null && homeEntity.getmGoldOLApps().size() > 0) {
                homeListView.addHeaderView(buildGoldHeader());
            }
            if (homeEntity.getmNewApps() != null && homeEntity.getmNewApps().size() > 0) {
                homeListView.addHeaderView(buildNewHeader());
            }
            if (homeEntity.getmSpeedApps() != null && homeEntity.getmSpeedApps().size() > 0) {
                homeListView.addHeaderView(buildSpeedHeader());
            }
            if (homeEntity.getmBigApps() != null && homeEntity.getmBigApps().size() > 0) {
                homeListView.addHeaderView(buildBigHeader());
            }
            if (homeEntity
                    .getmRecommendApps() != null && homeEntity
                    .getmRecommendApps().size() > 0) {
                homeListView.addHeaderView(buildRecommendHeader());
            }
        }
        // showNotice is called only here. In the network path homeEntity is still null at this
        // point, so no notice shows. Any exception from showNotice is swallowed, so construction
        // still completes.
        try {
            showNotice();
        } catch (Exception e) {
        }

    }

    /**
     * Decides whether to show the notice dialog. A forced notice shows on every call. A normal
     * notice shows once when no show time is stored; after that it shows only while the current
     * time lies inside its release-to-end window and the stored show count is below displaySum.
     * The time and count kept in AppSettings reset when a newer post time appears.
     */
    private void showNotice() {
        if (homeEntity != null) {
            // 上次公告显示的时间
            String dt = AppSettings.getNoticeAlertTime(activity);
            // 公告
            final SystemNoticeEntity notice = homeEntity.getmNoticeEntity();
            if (notice != null) {
                if (!StringUtils.isEmpty(notice.getContent())) {
                    // The forced dialog shows on every call. The release time it stores becomes
                    // the last-shown time for later non-forced checks.
                    if (notice.isForce()) {
                        // 强制，弹窗
                        String txt = "\u6715\u77e5\u9053\u4e86";
                        if (!StringUtils.isEmpty(notice.getJumpUrl())) {
                            txt = "查看详情";
                        }

                        // With a jump URL, the button opens WebActivity with the notice title and
                        // URL. Without one, it only cancels the dialog.
                        DialogInterface.OnClickListener ltn = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if (!StringUtils.isEmpty(notice.getJumpUrl())) {
                                    Intent wIntent = new Intent(activity,
                                            WebActivity.class);
                                    wIntent.putExtra("extra_title",
                                            notice.getTitle());
                                    wIntent.putExtra("extra_url",
                                            notice.getJumpUrl());
                                    activity.startActivity(wIntent);
                                } else {
                                    arg0.cancel();
                                }
                            }
                        };

                        // 记录显示时间
                        AppSettings.setNoticeAlertTime(activity,
                                notice.getReleaseTime());
                        ToastUtil.showDialog(activity,
                                notice.getTitle(), notice.getContent(), txt,
                                ltn, true, true);
                    } else {
                        // 非强制，显示
                        if (StringUtils.isEmpty(dt)) {
                            // 空值，显示
                            String txt = "\u6715\u77e5\u9053\u4e86";
                            if (!StringUtils.isEmpty(notice.getJumpUrl())) {
                                txt = "查看详情";
                            }
                            final DialogInterface.OnClickListener ltn = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if (!StringUtils
                                            .isEmpty(notice.getJumpUrl())) {
                                        Intent wIntent = new Intent(activity,
                                                WebActivity.class);
                                        wIntent.putExtra("extra_title",
                                                notice.getTitle());
                                        wIntent.putExtra("extra_url",
                                                notice.getJumpUrl());
                                        activity.startActivity(wIntent);
                                    } else {
                                        arg0.cancel();
                                    }
                                }
                            };

                            // 记录显示时间，显示次数为1
                            AppSettings.setNoticeAlertTime(activity,
                                    notice.getReleaseTime());
                            int showCount = 1;
                            AppSettings.setNoticeAlertNum(activity, showCount);

                            ToastUtil.showDialog(activity,
                                    notice.getTitle(), notice.getContent(), txt,
                                    ltn, true, true);
                        } else {
                            // 先判断公告是否显示
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                // 开始时间
                                Date xDate = df.parse(notice.getReleaseTime());
                                Date fDate = null;
                                // An empty end time leaves the window open until a fixed
                                // far-future date.
                                if (!StringUtils.isEmpty(notice.getEndTime())) {
                                    // 有结束时间
                                    fDate = df.parse(notice.getEndTime());
                                } else {
                                    // 没有结束时间
                                    fDate = df.parse("2099-01-01 00:00:00");
                                }
                                // 最后一次发布时间
                                Date lastDate = df.parse(notice.getPostTime());
                                // 上次显示的时间
                                Date oldDate = null;
                                if (!StringUtils.isEmpty(dt)) {
                                    oldDate = df.parse(dt);
                                }
                                Date nDate = new Date(System.currentTimeMillis());
                                // 现在在公告的显示时间范围内
                                if (nDate.getTime() <= fDate.getTime() && nDate.getTime() >= xDate.getTime()) {
                                    // 未显示过或上次显示早于最后发布时间，则重置显示次数
                                    if (oldDate == null || oldDate.getTime() < lastDate.getTime()) {
                                        // 日期有变化
                                        AppSettings.setNoticeAlertNum(activity, 0);
                                    }
                                    int showCount = AppSettings.getNoticeAlertNum(activity);
                                    // A displaySum of 0 or less is raised to 1 on this in-memory
                                    // entity, so such a notice shows once per post time.
                                    if (notice.getDisplaySum() <= 0) {
                                        notice.setDisplaySum(1);
                                    }
                                    // 校验显示次数
                                    if (showCount + 1 <= notice.getDisplaySum()) {
                                        String txt = "\u6715\u77e5\u9053\u4e86";
                                        if (!StringUtils.isEmpty(notice.getJumpUrl())) {
                                            txt = "查看详情";
                                        }
                                        final DialogInterface.OnClickListener ltn = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                if (!StringUtils.isEmpty(notice.getJumpUrl())) {
                                                    Intent wIntent = new Intent(activity,
                                                            WebActivity.class);
                                                    wIntent.putExtra("extra_title",
                                                            notice.getTitle());
                                                    wIntent.putExtra("extra_url",
                                                            notice.getJumpUrl());
                                                    activity.startActivity(wIntent);
                                                } else {
                                                    arg0.cancel();
                                                }
                                            }
                                        };

                                        // 更新显示次数和时间
                                        AppSettings.setNoticeAlertTime(activity, notice.getPostTime());
                                        showCount += 1;
                                        AppSettings.setNoticeAlertNum(activity, showCount);

                                        ToastUtil.showDialog(activity,
                                                notice.getTitle(), notice.getContent(), txt,
                                                ltn, true, true);
                                    }
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 清除小圆点，为了刷新小圆点
     */
    private void refreshBannerDots() {
        // Builds one dot per banner app. The first dot is themed and bannerPosition goes back to 0
        // to match the pager, which is moved to page 0 without animation. An empty bannerApps
        // leaves no dots.
        bannerIndicators.removeAllViews();
        for (int i = 0; i < bannerApps.size(); i++) {
            LayoutInflater mInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 重新创建小圆点
            RelativeLayout layout = (RelativeLayout) mInflater.inflate(
                    R.layout.item_radiobutton, null);
            CircleRelativeLayout rl = (CircleRelativeLayout) layout
                    .findViewById(R.id.circleRelativeLayout);
            // banner 的位置
            if (i == 0) {
                bannerPosition = 0;
                rl.setColor(themeColor);
            } else {
                rl.setColor(grayColor);
            }
            bannerIndicators.addView(layout);
        }
        bannerPager.setCurrentItem(0, false);
    }

    /**
     * 初始化TAB栏
     */
    public void loadChannels() {
        // 每次新加载，把原有的干掉
        channelContainer.removeAllViews();
        // 通道
        channelItems = (ArrayList<ChannelItem>) ChannelManager.getInstance(activity)
                .getChannels(true);
        // Rebuilt from scratch on every call: old views are removed first, and each view's id is
        // set to its index in this newly read channel list.
        final int size = channelItems.size();
        // scroll设置
        columnScrollView.setParam(activity, screenWidth, channelContainer, leftArrow,
                rightArrow, columnLayout);
        // Each channel cell is channelWidth wide and 70 dp tall.
        final int type = 70;
        int width = DownloadFormatter.dpToPx(activity, type);
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    channelWidth, width);
            View v = LayoutInflater.from(activity).inflate(
                    R.layout.item_channel, null);
            TextView mName = (TextView) v.findViewById(R.id.text_item);
            DynamicImageView imageView = (DynamicImageView) v
                    .findViewById(R.id.image_channel_item);
            // The id is the index into channelItems, and the click handler reads
            // channelItems.get(v.getId()). The views and the list therefore have to come from the
            // same call.
            v.setId(i);
            ChannelItem channel = channelItems.get(i);
            mName.setText(channel.getName());
            // The icon is chosen by channel id. Ids with no case here, 9 among them, get no image
            // set.
            switch ((int) channel.getId()) {
                case 1:
                    imageView.setImageResource(R.drawable.channel_game);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.channel_key);
                    break;
                case 3:
                    // 中文游戏
                    imageView.setImageResource(R.drawable.channel_zhongwen);
                    break;
                case 4:
                    // 开服信息
                    imageView.setImageResource(R.drawable.channel_open);
                    break;
                case 5:
                    // 点播游戏
                    imageView.setImageResource(R.drawable.channel_dianbo);
                    break;
                case 6:
                    // 热门网游
                    imageView.setImageResource(R.drawable.channel_hot);
                    break;
                case 7:
                    // 专题系列
                    imageView.setImageResource(R.drawable.channel_zhuanti);
                    break;
                case 8:
                    // 汉化游戏
                    imageView.setImageResource(R.drawable.channel_hanhua);
                    break;
                case 10:
                    // 大型游戏
                    imageView.setImageResource(R.drawable.channel_biggame);
                    break;
                case 11:
                    // 手游新品
                    imageView.setImageResource(R.drawable.channel_newest);
                    break;
                case 13:
                    imageView.setImageResource(R.drawable.channel_single);
                    break;
                case 999:
                    // 更多
                    imageView.setImageResource(R.drawable.channel_more);
                    break;
                default:
                    break;
            }

            mName.setTextColor(activity.getResources().getColorStateList(
                    R.color.top_category_scroll_text_color_day));

            // selectedChannel stays 0 throughout this class, so the first channel starts selected.
            if (selectedChannel == i) {
                v.setSelected(true);
            }

            // A click marks only the clicked view as selected, then opens the screen that matches
            // the channel id, with that screen's extras. Id 999 opens the channel picker with
            // request code 1250 and a slide transition.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < channelContainer.getChildCount(); i++) {
                        View child = channelContainer.getChildAt(i);
                        if (child != v) {
                            child.setSelected(false);
                        } else {
                            child.setSelected(true);
                            bannerPager.setCurrentItem(i);
                        }
                    }

                    // This is the channel's own id, found through the view id that indexes
                    // channelItems.
                    switch ((int) channelItems.get(v.getId()).getId()) {
                        case 1:
                            Intent intent = new Intent(activity,
                                    AppListActivity.class);
                            intent.putExtra("typeId", 35);
                            intent.putExtra("classId", 0);
                            intent.putExtra("listName", "BT手游");
                            intent.putExtra("isShouyou", 1);
                            activity.startActivity(intent);
                            break;
                        case 2:
                            Intent giftService = new Intent(activity,
                                    AppListActivity.class);
                            giftService.putExtra("style", 1);
                            giftService.putExtra("listName", "破解修改");
                            activity.startActivity(giftService);
                            break;
                        case 3:
                            // 中文游戏
                            Intent gameMoodGet = new Intent(activity,
                                    AppListActivity.class);
                            gameMoodGet.putExtra("language", "cn");
                            gameMoodGet.putExtra("listName", "中文游戏");
                            activity.startActivity(gameMoodGet);
                            break;
                        case 4:
                            // 开服信息
                            Intent openService = new Intent(activity,
                                    OpenServiceActivity.class);
                            activity.startActivity(openService);
                            break;
                        case 5:
                            // 点播游戏
                            Intent content = new Intent(activity,
                                    NewUCContentActivity.class);
                            content.putExtra("uc_title", "点播游戏");
                            content.putExtra("uc_id", 6);
                            activity.startActivity(content);
                            break;
                        case 6:
                            // 热门网游
                            Intent hotFree = new Intent(activity,
                                    AppListActivity.class);
                            hotFree.putExtra("classId", 3);
                            hotFree.putExtra("sort", "hot");
                            hotFree.putExtra("listName", "热门网游");
                            activity.startActivity(hotFree);
                            break;
                        case 7:
                            // 专题系列
                            Intent subject = new Intent(activity,
                                    SubjectActivity.class);
                            activity.startActivity(subject);
                            break;
                        case 8:
                            // 汉化游戏
                            Intent chinese = new Intent(activity,
                                    AppListActivity.class);
                            chinese.putExtra("style", 2);
                            chinese.putExtra("listName", "汉化游戏");
                            activity.startActivity(chinese);
                            break;
                        case 9:
                            // 游戏礼包
                            Intent gift = new Intent(activity,
                                    GiftActivity.class);
                            activity.startActivity(gift);
                            break;
                        case 10:
                            // 大型游戏
                            Intent recommend = new Intent(activity,
                                    AppListActivity.class);
                            recommend.putExtra("listName", "大型游戏");
                            recommend.putExtra("style", 3);
                            activity.startActivity(recommend);
                            break;
                        case 11:
                            // 手游新品
                            Intent goodApp = new Intent(activity,
                                    AppListActivity.class);
                            goodApp.putExtra("sort", "new");
                            goodApp.putExtra("listName", "最新游戏");
                            activity.startActivity(goodApp);
                            break;
                        case 13:
                            Intent hotStart = new Intent(activity,
                                    AppListActivity.class);
                            hotStart.putExtra("classId", 2);
                            hotStart.putExtra("sort", "hot");
                            hotStart.putExtra("listName", "热门单机");
                            activity.startActivity(hotStart);
                            break;
                        case 999:
                            // 更多
                            Intent more = new Intent(activity.getApplicationContext(),
                                    ChannelActivity.class);
                            activity.startActivityForResult(more, 1250);
                            activity.overridePendingTransition(
                                    R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                            break;
                        default:
                            break;
                    }
                }
            });
            // Added at position i, so the views keep the order of channelItems.
            channelContainer.addView(v, i, params);
        }
    }

    /**
     * Advances the banner by one page and wraps at the end. With 3 banner apps on page 2, p
     * becomes 3, which is not below 3, so the pager returns to page 0. With no banner apps p is
     * always reset to 0.
     */
    public void showNextBanner() {
        int p = bannerPager.getCurrentItem();
        p += 1;
        if (p >= bannerApps.size()) {
            p = 0;
        }
        bannerPager.setCurrentItem(p, true);
    }

    /**
     * 设置图片
     *
     * @param adApps
     */
    private void setBannerApps(List<AppEntity> adApps) {
        // bannerApps must be assigned before refreshBannerDots, because that method counts dots
        // from it. A new adapter is built on every call, and the pager is reset to page 0.
        bannerAdapter = new BannerPagerAdapter(activity);
        this.bannerApps = adApps;
        refreshBannerDots();
        bannerAdapter.setApps(this.bannerApps);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setCurrentItem(0, false);
    }

    /**
     * loadingMore allows only one page request in flight, so a call while it is true does nothing.
     * The footer is removed before it is added, so it appears only once. The reply is built with
     * type 0, the only type onResponse handles, and handling it clears loadingMore and the footer.
     */
    private void loadAppList(int pageIndex) {
        if (!loadingMore) {
            loadingMore = true;
            homeListView.removeFooterView(footerView);
            homeListView.addFooterView(footerView);
            // Only the page index varies between calls. The user id is read from AppSettings on
            // each call.
            AppListRequest request = new AppListRequest(
                    AppListEntity.class, AppSettings.getUserId(activity),
                    pageIndex, -1L, -1L, -1L, "", "", "", -1, -1, versionCode);
            AppListResponse response = new AppListResponse(
                    0);
            RequestManager.execute(activity, request, response);
        }
    }

    /**
     * Each section builder inflates a section layout and stores its list view in a field so
     * onResponse can refill it later. It fills a new adapter from homeEntity and wires the more
     * link to a filtered AppListActivity. Because it reads homeEntity, it can run only after that
     * entity is parsed.
     */
    private View buildRecommendHeader() {
        LayoutInflater systemService = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This section, gold and speed share the two-line grid layout, while new and big use the
        // list layout.
        View home_category_home = systemService.inflate(R.layout.item_home_twoline, null);
        recommendGrid = (GridView) home_category_home.findViewById(R.id.appListGridView);
        TextView title = (TextView) home_category_home.findViewById(R.id.my_category_tip_text);
        TextView des = (TextView) home_category_home.findViewById(R.id.my_category_des_text);
        TextView more = (TextView) home_category_home.findViewById(R.id.my_category_more_text);
        TwoItemAdapter mAdapter = new TwoItemAdapter(activity);
        recommendGrid.setAdapter(mAdapter);
        mAdapter.setApps(homeEntity
                .getmRecommendApps());
        title.setText("热门手游");
        des.setText("最热门的手游，一定要玩");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppListActivity.class);
                intent.putExtra("sort", "hot");
                intent.putExtra("classId", 3);
                intent.putExtra("listName", "热门手游");
                activity.startActivity(intent);
            }
        });
        return home_category_home;
    }

    /**
     * Same shape as the other sections, but with AppListAdapter3 on a ListView. refreshNewItems
     * later walks this list's rows to show download state.
     */
    private View buildNewHeader() {
        LayoutInflater systemService = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View home_category = systemService.inflate(R.layout.item_home_app_list, null);
        newList = (ListView) home_category.findViewById(R.id.home_appList);
        TextView title = (TextView) home_category.findViewById(R.id.my_category_tip_text);
        TextView desc = (TextView) home_category.findViewById(R.id.my_category_des_text);
        TextView moreBtn = (TextView) home_category.findViewById(R.id.my_category_more_text);
        AppListAdapter3 mAdapter = new AppListAdapter3(activity);
        newList.setAdapter(mAdapter);
        mAdapter.setApps(homeEntity
                .getmNewApps());
        title.setText("新品速递");
        desc.setText("最新游戏新鲜出炉");
        // 显示更多新品游戏
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppListActivity.class);
                intent.putExtra("sort", "new");
                intent.putExtra("listName", "新品速递");
                activity.startActivity(intent);
            }
        });
        return home_category;
    }

    /**
     * The gold section's more link becomes a swap button. A click spins the refresh icon and asks
     * the server for another set; the GoldOLGameResponse branch of onResponse then refills
     * goldAdapter and stops the spin. Within this class the swap request is sent only from this
     * click, and goldAdapter and refreshIcon are assigned only here.
     */
    private View buildGoldHeader() {
        LayoutInflater systemService = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View home_gold_home = systemService.inflate(R.layout.item_home_twoline, null);
        goldGrid = (GridView) home_gold_home.findViewById(R.id.appListGridView);
        TextView title = (TextView) home_gold_home.findViewById(R.id.my_category_tip_text);
        TextView desc = (TextView) home_gold_home.findViewById(R.id.my_category_des_text);
        TextView refreshBtn = (TextView) home_gold_home.findViewById(R.id.my_category_more_text);
        // 显示刷新图标
        final ImageView refreshIcon = (ImageView) home_gold_home.findViewById(R.id.iv_refresh_games);
        refreshIcon.setVisibility(View.VISIBLE);
        refreshBtn.setText("换一换");
        TwoItemAdapter mAdapter = new TwoItemAdapter(activity);
        goldGrid.setAdapter(mAdapter);
        // Kept in fields so the swap reply can reach them. Building the section again replaces
        // both.
        this.refreshIcon = refreshIcon;
        goldAdapter = mAdapter;
        mAdapter.setApps(homeEntity
                .getmGoldOLApps());
        title.setText("编辑精选");
        desc.setText("精选好游戏让您停不下来");
        // 换一批精选游戏
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation loadAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
                refreshIcon.startAnimation(loadAnim);
                GoldOlGameRequest request = new GoldOlGameRequest(AppListEntity.class, versionCode);
                GoldOLGameResponse response = new GoldOLGameResponse();
                RequestManager.execute(activity, request, response);
            }
        });
        return home_gold_home;
    }

    /**
     * Big-games section on the list layout. refreshBigItems later walks its rows to show download
     * state.
     */
    private View buildBigHeader() {
        LayoutInflater systemService = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View home_big = systemService.inflate(R.layout.item_home_app_list, null);
        bigList = (ListView) home_big.findViewById(R.id.home_appList);
        TextView title = (TextView) home_big.findViewById(R.id.my_category_tip_text);
        TextView des = (TextView) home_big.findViewById(R.id.my_category_des_text);
        TextView more = (TextView) home_big.findViewById(R.id.my_category_more_text);
        AppListAdapter3 mAdapter = new AppListAdapter3(activity);
        bigList.setAdapter(mAdapter);
        mAdapter.setApps(homeEntity
                .getmBigApps());
        title.setText("大型游戏");
        des.setText("体验PC上的快感");
        // 显示更多
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppListActivity.class);
                intent.putExtra("listName", "大型游戏");
                intent.putExtra("style", 3);
                activity.startActivity(intent);
            }
        });
        return home_big;
    }

    /**
     * Speed section on the shared grid layout. Its more link opens AppListActivity with style 7.
     */
    private View buildSpeedHeader() {
        LayoutInflater systemService = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View home_speed_home = systemService.inflate(R.layout.item_home_twoline, null);
        speedGrid = (GridView) home_speed_home.findViewById(R.id.appListGridView);
        TextView title = (TextView) home_speed_home.findViewById(R.id.my_category_tip_text);
        TextView desc = (TextView) home_speed_home.findViewById(R.id.my_category_des_text);
        TextView more = (TextView) home_speed_home.findViewById(R.id.my_category_more_text);
        TwoItemAdapter mAdapter = new TwoItemAdapter(activity);
        speedGrid.setAdapter(mAdapter);
        mAdapter.setApps(homeEntity
                .getmSpeedApps());
        title.setText("加速精选");
        desc.setText("让您的游戏变成闪电侠");
        // 显示更多加速游戏
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AppListActivity.class);
                intent.putExtra("style", 7);
                intent.putExtra("isShouyou", 1);
                intent.putExtra("listName", "加速精选");
                activity.startActivity(intent);
            }
        });
        return home_speed_home;
    }

    /**
     * pageIndex only decides whether the refresh spinner is shown; the request carries only
     * versionCode.
     */
    private void requestHome(int pageIndex) {
        // The spinner starts only for page 1, and every call in this class passes 1.
        if (pageIndex == 1) {
            refreshLayout.setRefreshing(true);
        }
        HomeRequest request = new HomeRequest(AppListEntity.class, versionCode);
        HomeResponse response = new HomeResponse();
        // The reply comes back through onResponse as a HomeResponse.
        RequestManager.execute(activity, request, response);
    }

    /**
     * Handles a reply according to its class. App list pages merge into appListEntity, and gold
     * swap replies replace the gold grid's apps. Home replies rebuild the banner and sections from
     * the home JSON stored in AppSettings and restart paging at page 1.
     */
    public void onResponse(HttpResponse response) {
        if (response instanceof AppListResponse) {
            // Only type 0 replies, the kind loadAppList creates, are handled. A reply of any other
            // type leaves the spinner, footer and loadingMore untouched.
            if (((AppListResponse) response).getType() == 0) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    AppListEntity entity = (AppListEntity) response
                            .getBaseEntity();
                    // Code 0 means success. Any other code toasts the server's message and leaves
                    // the list unchanged.
                    if (entity.getCode() == 0) {
                        appListEntity.setPageIndex(entity.getPageIndex());
                        appListEntity.setTotalSize(entity.getTotalSize());
                        // A pageIndex of 1 or lower replaces the list, and later pages are
                        // appended. For example, a page 1 reply with 20 apps leaves 20, a page 2
                        // reply with 20 more gives 40, and totalSize then decides whether the
                        // scroll listener asks for page 3.
                        if (entity.getPageIndex() <= 1) {
                            appListEntity.getApps().clear();
                        }
                        appListEntity.getApps().addAll(entity.getApps());
                        // In the network path the adapter is created on the first reply. The
                        // cached path has already made one.
                        if (homeAdapter == null) {
                            homeAdapter = new AppListAdapter(activity);
                            homeListView.setAdapter(homeAdapter);
                        }
                        // The adapter is handed the same appListEntity list on every reply.
                        homeAdapter.setApps(appListEntity.getApps());
                    } else {
                        ToastUtil.showToast(activity, entity.getMessage());
                    }
                } else {
                    ToastUtil.showToast(activity, response.getTaskErrorMessage());
                }
                // This cleanup runs on success, server error and transport error alike, so the
                // next scroll can request a failed page again.
                refreshLayout.setRefreshing(false);
                homeListView.removeFooterView(footerView);
                loadingMore = false;
            }
        } else if (response instanceof GoldOLGameResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                AppListEntity entity = (AppListEntity) response
                        .getBaseEntity();
                if (entity.getCode() == 0) {
                    // On any failure the grid keeps its current apps, and the spin stops in every
                    // case.
                    goldAdapter.setApps(entity.getApps());
                }
            }
            // 取消动画播放
            refreshIcon.clearAnimation();
        } else if (response instanceof HomeResponse) {
            // 显示缓存
            String homeJson = AppSettings.getHomeList(activity);
            homeEntity = new HomeListEntity();
            try {
                homeEntity.parseResult(homeJson);
                // 显示客服
                if (homeEntity.isShowCustomerService()) {
                    serviceButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure the spinner is stopped and the method returns before the
                // banner, headers or loadingMore are touched.
                refreshLayout.setRefreshing(false);
                return;
            }
            // Requests the first page again, and on arrival that page clears the old list. If an
            // earlier page request is still pending, loadingMore makes this call do nothing.
            loadAppList(1);
            setBannerApps(homeEntity
                    .getAdApps());
            // A null field means the section was never built, so it is appended as a new header.
            // Otherwise the existing adapter is refilled. In this branch the sections are kept or
            // added whatever their size, so a refill can empty one.
            if (goldGrid == null) {
                homeListView.addHeaderView(buildGoldHeader());
            } else {
                ((TwoItemAdapter) goldGrid.getAdapter()).setApps(homeEntity
                        .getmGoldOLApps());
            }
            if (newList == null) {
                homeListView.addHeaderView(buildNewHeader());
            } else {
                ((AppListAdapter3) newList.getAdapter()).setApps(homeEntity
                        .getmNewApps());
            }
            if (speedGrid == null) {
                homeListView.addHeaderView(buildSpeedHeader());
            } else {
                ((TwoItemAdapter) speedGrid.getAdapter())
                        .setApps(homeEntity
                                .getmSpeedApps());
            }
            if (bigList == null) {
                homeListView.addHeaderView(buildBigHeader());
            } else {
                ((AppListAdapter3) bigList.getAdapter()).setApps(homeEntity
                        .getmBigApps());
            }
            if (recommendGrid == null) {
                homeListView.addHeaderView(buildRecommendHeader());
            } else {
                ((TwoItemAdapter) recommendGrid.getAdapter())
                        .setApps(homeEntity
                                .getmRecommendApps());
            }
            // These resets run after loadAppList(1) has set loadingMore and added the footer, so
            // both end up cleared while that page request may still be pending.
            refreshLayout.setRefreshing(false);
            homeListView.removeFooterView(footerView);
            loadingMore = false;
        }
    }

    /**
     * Syncs the download controls in the visible rows of the main list, then of the new and big
     * lists, with the records held by DownloadManager. It runs only while homeListView exists and
     * the app is in the foreground, and only then is lastNetworkType updated.
     */
    public void refreshDownloadItems() {
        // 处理条目状态显示
        if (homeListView != null && ToastUtil.isAppInForeground(activity)) {
            // getChildCount counts only the rows on screen, headers included. Rows without a
            // download button are skipped below.
            int count = homeListView.getChildCount();
            // 网络
            int type = NetworkUtils.getNetworkType(activity);
            // 无网络时为1，网络类型变为0时为2，此时把下载中的任务置为暂停
            int networkChange = 0;
            if (type == -1) {
                networkChange = 1;
            }
            if (type == 0 && lastNetworkType != type) {
                networkChange = 2;
            }
            for (int i = 0; i < count; i++) {
                View view = homeListView.getChildAt(i);
                ProgressButton startView = (ProgressButton) view.findViewById(R.id.btn_download);
                TextView textView = (TextView) view.findViewById(R.id.tv_speed);
                LinearLayout ll_style = (LinearLayout) view.findViewById(R.id.ll_style);
                if (startView != null) {
                    // Each row is matched to its download through the AppEntity kept in the
                    // button's tag.
                    AppEntity app = (AppEntity) startView.getTag();
                    DownloadEntity entity = com.drasaza.market.common.DownloadManager.getDownloadByAppId(
                            activity, app.getAppId());
                    if (entity != null) {
                        // Status 2 maps to button state 3, with the speed text cleared and the
                        // style row shown.
                        if (entity.getStatus() == 2) {
                            // 防止status没有更新
                            textView.setText("");
                            textView.setVisibility(View.GONE);
                            ll_style.setVisibility(View.VISIBLE);
                            startView.setState(3);
                            startView
                                    .setCurrentText(AppButtonText.getButtonText(activity,
                                            app));
                        } else {
                            // When the network is gone or has just switched to type 0, a download
                            // at status 0 is set to status 1, passed to the download dispatcher
                            // and saved. The code below then shows it with the pause text.
                            if (entity.getStatus() == 0
                                    && (networkChange == 1 || networkChange == 2)) {
                                entity.setStatus(1);
                                com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(
                                        activity, entity);
                                DownloadDao.updateStatus(activity, entity);
                            }
                            textView.setVisibility(View.VISIBLE);
                            ll_style.setVisibility(View.GONE);
                            long downloadProgress = entity.getDownloadSize();
                            entity
                                    .getDownloadBeforeSize();
                            // The current size is stored as the before-size, ready for the next
                            // pass.
                            entity
                                    .setDownloadBeforeSize(downloadProgress);
                            // Zero bytes shows the connecting text. Otherwise speed and remaining
                            // time are formatted against app.getSize() times 1024.
                            if (downloadProgress == 0) {
                                textView.setText(R.string.download_connecting);
                            } else {
                                // 更新进度显示
                                textView.setText(DownloadFormatter
                                        .formatSpeedAndRemaining(
                                                downloadProgress,
                                                entity.getmCurrentSpeed(),
                                                app.getSize() * 1024L));
                            }
                            // Status 1 gives state 2 and overwrites the progress text with the
                            // pause text. Status 0 gives state 1 with a progress value. Any other
                            // status gives state 0 with the style row shown.
                            if (entity.getStatus() == 1) {
                                textView.setText(R.string.pause);
                                startView
                                        .setState(2);
                                startView.setCurrentText(
                                        AppButtonText.getButtonText(activity,
                                                app));
                            } else if (entity.getStatus() == 0) {
                                // 下载状态
                                startView.setState(1);
                                // The percentage is computed in long arithmetic and then divided
                                // by 1024. For example, 2,048,000 downloaded against a size of
                                // 4,000 gives 204,800,000 / 4,000 = 51,200, and 51,200 / 1024.0 =
                                // 50.0. The long division truncates any fraction first.
                                startView
                                        .setProgress("",
                                                (downloadProgress * 100
                                                        / entity.getSize()) / 1024.0F);
                            } else {
                                // 准确的执行 继续 操作
                                startView.setState(0);
                                textView.setVisibility(View.GONE);
                                ll_style.setVisibility(View.VISIBLE);
                                startView
                                        .setCurrentText(AppButtonText.getButtonText(activity,
                                                app));
                            }
                        }
                    } else {
                        // 防止status没有更新
                        textView.setText("");
                        textView.setVisibility(View.GONE);
                        ll_style.setVisibility(View.VISIBLE);
                        // No download record, so the button returns to state 0 with the app's
                        // button text.
                        startView.setState(0);
                        startView
                                .setCurrentText(AppButtonText.getButtonText(activity,
                                        app));
                    }
                }
            }
            // 二级页面
            refreshNewItems(networkChange);
            refreshBigItems(networkChange);
            // 记录本次网络类型
            lastNetworkType = type;
        }
    }

    /**
     * Applies the same row mapping as refreshDownloadItems to the new-apps list, and does nothing
     * until buildNewHeader has run. One difference: when type is 1 or 2, every row whose record is
     * not at status 2 is set to status 1, dispatched and saved, whatever its current status.
     */
    public void refreshNewItems(int type) {
        if (newList != null) {
            int count = newList.getChildCount();
            // 设置文件新状态
            for (int i = 0; i < count; i++) {
                View view = newList.getChildAt(i);
                ProgressButton startView = (ProgressButton) view.findViewById(R.id.btn_download);
                TextView textView = (TextView) view.findViewById(R.id.tv_speed);
                LinearLayout ll_style = (LinearLayout) view.findViewById(R.id.ll_style);
                if (startView != null) {
                    AppEntity app = (AppEntity) startView.getTag();
                    DownloadEntity entity = com.drasaza.market.common.DownloadManager.getDownloadByAppId(
                            activity, app.getAppId());
                    if (entity != null) {
                        if (entity.getStatus() == 2) {
                            // 防止status没有更新
                            textView.setText("");
                            textView.setVisibility(View.GONE);
                            ll_style.setVisibility(View.VISIBLE);
                            startView.setState(3);
                            startView
                                    .setCurrentText(AppButtonText.getButtonText(activity,
                                            app));
                        } else {
                            if (type == 1 || type == 2) {
                                entity.setStatus(1);
                                com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(
                                        activity, entity);
                                DownloadDao.updateStatus(activity, entity);
                            }
                            textView.setVisibility(View.VISIBLE);
                            ll_style.setVisibility(View.GONE);
                            long downloadProgress = entity.getDownloadSize();
                            entity
                                    .getDownloadBeforeSize();
                            entity
                                    .setDownloadBeforeSize(downloadProgress);
                            if (downloadProgress == 0) {
                                textView.setText(R.string.download_connecting);
                            } else {
                                // 更新进度显示
                                textView.setText(DownloadFormatter
                                        .formatSpeedAndRemaining(
                                                downloadProgress,
                                                entity.getmCurrentSpeed(),
                                                app.getSize() * 1024L));
                            }
                            if (entity.getStatus() == 1) {
                                textView.setText(R.string.pause);
                                startView
                                        .setState(2);
                                startView.setCurrentText(
                                        AppButtonText.getButtonText(activity,
                                                app));
                            } else if (entity.getStatus() == 0) {
                                // 下载状态
                                startView.setState(1);
                                startView
                                        .setProgress("",
                                                (downloadProgress * 100
                                                        / entity.getSize()) / 1024.0F);
                            } else {
                                // 准确的执行 继续 操作
                                startView.setState(0);
                                textView.setVisibility(View.GONE);
                                ll_style.setVisibility(View.VISIBLE);
                                startView
                                        .setCurrentText(AppButtonText.getButtonText(activity,
                                                app));
                            }
                        }
                    } else {
                        // 防止status没有更新
                        textView.setText("");
                        textView.setVisibility(View.GONE);
                        ll_style.setVisibility(View.VISIBLE);
                        startView.setState(0);
                        startView
                                .setCurrentText(AppButtonText.getButtonText(activity,
                                        app));
                    }
                }
            }
        }
    }

    /**
     * Applies the same mapping as refreshNewItems to the big-games list. Here the text and style
     * views are looked up only for rows that have a download button.
     */
    public void refreshBigItems(int type) {
        if (bigList != null) {
            int count = bigList.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = bigList.getChildAt(i);
                ProgressButton startView = (ProgressButton) view.findViewById(R.id.btn_download);
                if (startView != null) {
                    TextView textView = (TextView) view
                            .findViewById(R.id.tv_speed);
                    LinearLayout ll_style = (LinearLayout) view.findViewById(R.id.ll_style);

                    AppEntity app = (AppEntity) startView.getTag();
                    DownloadEntity entity = com.drasaza.market.common.DownloadManager.getDownloadByAppId(
                            activity, app.getAppId());
                    if (entity != null) {
                        if (entity.getStatus() == 2) {
                            // 防止status没有更新
                            textView.setText("");
                            textView.setVisibility(View.GONE);
                            ll_style.setVisibility(View.VISIBLE);
                            startView.setState(3);
                            startView
                                    .setCurrentText(AppButtonText.getButtonText(activity,
                                            app));
                        } else {
                            if (type == 1 || type == 2) {
                                entity.setStatus(1);
                                com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(
                                        activity, entity);
                                DownloadDao.updateStatus(activity, entity);
                            }
                            textView.setVisibility(View.VISIBLE);
                            ll_style.setVisibility(View.GONE);
                            long downloadProgress = entity.getDownloadSize();
                            entity
                                    .getDownloadBeforeSize();
                            entity
                                    .setDownloadBeforeSize(downloadProgress);
                            if (downloadProgress == 0) {
                                textView.setText(R.string.download_connecting);
                            } else {
                                // 更新进度显示
                                textView.setText(DownloadFormatter
                                        .formatSpeedAndRemaining(
                                                downloadProgress,
                                                entity.getmCurrentSpeed(),
                                                app.getSize() * 1024L));
                            }
                            if (entity.getStatus() == 1) {
                                textView.setText(R.string.pause);
                                startView
                                        .setState(2);
                                startView.setCurrentText(
                                        AppButtonText.getButtonText(activity,
                                                app));
                            } else if (entity.getStatus() == 0) {
                                // 下载状态
                                startView.setState(1);
                                startView
                                        .setProgress("",
                                                (downloadProgress * 100
                                                        / entity.getSize()) / 1024.0F);
                            } else {
                                // 准确的执行 继续 操作
                                startView.setState(0);
                                textView.setVisibility(View.GONE);
                                ll_style.setVisibility(View.VISIBLE);
                                startView
                                        .setCurrentText(AppButtonText.getButtonText(activity,
                                                app));
                            }
                        }
                    } else {
                        // 防止status没有更新
                        textView.setText("");
                        textView.setVisibility(View.GONE);
                        ll_style.setVisibility(View.VISIBLE);
                        startView.setState(0);
                        startView
                                .setCurrentText(AppButtonText.getButtonText(activity,
                                        app));
                    }
                }
            }
        }
    }

    /**
     * Reapplies the current skin color. The dot at bannerPosition takes the skin color, and the
     * title bar and overlay keep the alphas the scroll listener last set, so a theme change leaves
     * the current fade as it is.
     */
    public void refreshTheme() {
        themeColor = AppSettings.getSkinColor(activity);
        // 设置indicator颜色
        RadioGroup rg_ad = (RadioGroup) activity.findViewById(R.id.rg_ad);
        int childCount = rg_ad.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout relativeLayout = (RelativeLayout) rg_ad
                    .getChildAt(i);
            CircleRelativeLayout rl = (CircleRelativeLayout) relativeLayout
                    .findViewById(R.id.circleRelativeLayout);
            // banner 的位置
            if (i == bannerPosition) {
                themeColor = AppSettings.getSkinColor(activity);
                rl.setColor(themeColor);
            } else {
                rl.setColor(grayColor);
            }
        }
        // The stored alpha is applied first, and setBackgroundColor then sets the new color, in
        // the same order used when the list returns to the top.
        titleLayout.getBackground().setAlpha(titleBackgroundAlpha);
        titleLayout.setBackgroundColor(themeColor);
        adContainer.setColorAndAlpha(themeColor, titleAlpha);
    }

    /**
     * Changes only the spinner background. The next pull resets it to themeColor.
     */
    public void setRefreshColor(int color) {
        // 重置刷新颜色
        refreshLayout.setProgressBackgroundColorSchemeColor(color);
    }

    /**
     * On every scroll, updates the title fade while the banner header is the first visible item,
     * and asks for the next page when only a few rows remain.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (headerView != null) {
                int[] location = new int[2];
                // offsetY is the negated screen y of the header's top, so it grows as the header
                // moves up.
                headerView.getLocationOnScreen(location);
                int top = 0;
                // 将坐标转为负数（使用padding出屏幕的，不计算在内，画面出屏幕后计算在内）
                int offsetY = top - location[1];
                int titleHeight = titleLayout.getHeight();
                // needScrollY is the scroll left before the threshold. For example, a threshold of
                // 600, a title height of 150 and an offsetY of 225 give 375, which is at least
                // 150, so the fade branch runs.
                int needScrollY = scrollThreshold - offsetY;
                if (firstVisibleItem <= 0) {
                    // 渐变
                    if (needScrollY >= (titleHeight)) {
                        // 除高差
                        Float f = (float) offsetY / ((float) scrollThreshold - (float) titleHeight);
                        // Continuing the example, f = 225 / (600 − 150) = 0.5, so titleAlpha is
                        // 127. The collapsed box width is bannerWidth − 0.5 × (bannerWidth −
                        // searchBarWidth), which is 860 for 1020 and 700. f reaches 1 at offsetY
                        // 450, where the box has shrunk to searchBarWidth.
                        titleAlpha = (int) (f * 255);
                        titleBackgroundAlpha = 0;
                        titleLayout.getBackground().setAlpha(titleBackgroundAlpha);
                        adContainer.setColorAndAlpha(themeColor, titleAlpha);
                        searchBar.setVisibility(View.INVISIBLE);
                        collapsedSearchBar.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) collapsedSearchBar
                                .getLayoutParams();
                        float max = bannerWidth - searchBarWidth;
                        float width = bannerWidth - f * max;
                        // Set only on a change: this runs during the list's layout, and setting the
                        // params asks for another layout, which would call it again without end.
                        if (lp.width != (int) width) {
                            lp.width = (int) width;
                            collapsedSearchBar.setLayoutParams(lp);
                        }
                    }
                    // Past the fade range, from offsetY 451 in the example, the title background
                    // turns opaque and the full search box replaces the collapsed one.
                    if (needScrollY < (titleHeight)) {
                        titleBackgroundAlpha = 255;
                        searchBar.setVisibility(View.VISIBLE);
                        collapsedSearchBar.setVisibility(View.INVISIBLE);
                        titleLayout.getBackground().setAlpha(
                                titleBackgroundAlpha);
                    }
                    // Back at the top, both alphas return to 0, the collapsed box shows again and
                    // the title color is reapplied.
                    if (offsetY == top) {
                        titleAlpha = 0;
                        titleBackgroundAlpha = 0;
                        searchBar.setVisibility(View.INVISIBLE);
                        collapsedSearchBar.setVisibility(View.VISIBLE);
                        titleLayout.setBackgroundColor(themeColor);
                        titleLayout.getBackground().setAlpha(
                                titleBackgroundAlpha);
                        adContainer.setColorAndAlpha(themeColor, titleAlpha);
                    }
                }
            } else {
                if (titleLayout != null) {
                    titleLayout.getBackground().setAlpha(0);
                }
                if (adContainer != null) {
                    adContainer.setColorAndAlpha(themeColor, 0);
                }
            }

            // remaining = totalItemCount − firstVisibleItem − visibleItemCount, a count that
            // includes headers and footer. A page is requested when 1 to 6 rows remain and fewer
            // apps are held than totalSize. For example, 40, 30 and 5 leave 5, so page pageIndex +
            // 1 is requested, and loadAppList ignores repeats while loadingMore is set.
            if ((totalItemCount - firstVisibleItem - visibleItemCount) < 7
                    && ((totalItemCount - firstVisibleItem - visibleItemCount) > 0)
                    && appListEntity.getApps().size() < appListEntity
                    .getTotalSize()) {
                loadAppList(appListEntity.getPageIndex() + 1);
            }
        }
    };

    /**
     * Recolors the dots so only the selected page's dot uses the current skin color.
     * bannerPosition is set inside the loop, so when there are no dots it keeps its old value.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            RadioGroup rg_ad = (RadioGroup) activity.findViewById(R.id.rg_ad);
            int childCount = rg_ad.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RelativeLayout relativeLayout = (RelativeLayout) rg_ad
                        .getChildAt(i);
                CircleRelativeLayout rl = (CircleRelativeLayout) relativeLayout
                        .findViewById(R.id.circleRelativeLayout);
                // banner 的位置
                bannerPosition = position;
                if (i == position) {
                    themeColor = AppSettings.getSkinColor(activity);
                    rl.setColor(themeColor);
                } else {
                    rl.setColor(grayColor);
                }
            }
        }

        @Override
        public void onPageScrolled(int page, float arg1, int arg2) {// 滚动时调用

        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };
}
