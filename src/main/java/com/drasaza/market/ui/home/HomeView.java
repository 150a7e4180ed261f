/*
 * Builds and runs the market home screen as one ListView. Its headers are an ad banner with dot
 * indicators, a sideways row of channel shortcuts and up to five app-section cards, followed by a
 * paged app list with a loading footer. Requests go out through RequestManager and come back
 * through onResponse, which fills the adapters, moves paging forward and clears the spinner, the
 * footer and the loading flag. The scroll listener fades the title bar and search box as the
 * banner scrolls away, and asks for the next page near the list end. refreshDownloadStates redraws
 * download buttons in visible rows from DownloadManager records, and the constructor must run
 * before anything else.
 */
package com.drasaza.market.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.R.anim;
import com.drasaza.market.R.color;
import com.drasaza.market.R.dimen;
import com.drasaza.market.R.id;
import com.drasaza.market.R.layout;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.HomeListEntity;
import com.drasaza.market.data.entity.SystemNoticeEntity;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.AppListRequest;
import com.drasaza.market.http.request.GoldOlGameRequest;
import com.drasaza.market.http.request.HomeRequest;
import com.drasaza.market.http.request.UserInfoRequest;
import com.drasaza.market.http.response.AppListResponse;
import com.drasaza.market.http.response.GoldOLGameResponse;
import com.drasaza.market.http.response.HomeResponse;
import com.drasaza.market.http.response.UserInfoResponse;
import com.drasaza.market.ui.Grid.ChannelItem;
import com.drasaza.market.ui.activity.AppListActivity;
import com.drasaza.market.ui.activity.ChannelActivity;
import com.drasaza.market.ui.activity.EditUserInfoActivity;
import com.drasaza.market.ui.activity.GiftActivity;
import com.drasaza.market.ui.activity.LoginActivity;
import com.drasaza.market.ui.activity.MipcaActivityCapture;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.NewUCContentActivity;
import com.drasaza.market.ui.activity.OpenServiceActivity;
import com.drasaza.market.ui.activity.SearchActivity;
import com.drasaza.market.ui.activity.WebActivity;
import com.drasaza.market.ui.adapter.AppListAdapter;
import com.drasaza.market.ui.adapter.AppListAdapter3;
import com.drasaza.market.ui.adapter.BannerPagerAdapter;
import com.drasaza.market.ui.adapter.TwoItemAdapter;
import com.drasaza.market.ui.fragment.HomeFragment;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Owns no layout of its own; it binds to views found in parentView and in the inflated headers,
 * and keeps the hosting activity in a static field.
 */
public class HomeView {

	/**
	 * Banner adapter; setBannerApps replaces it with a new instance each time rather than
	 * refilling it.
	 */
	private BannerPagerAdapter mAdAdapter;

	/**
	 * Apps shown in the banner; buildIndicators makes one dot per entry and nextAdPage wraps at
	 * its size.
	 */
	private List<AppEntity> adApps = new ArrayList<AppEntity>();

	private ImageView scanIcon;

	/**
	 * Dot color for unselected banner pages, read from resources in the constructor.
	 */
	private int grayColor;

	/**
	 * Skin color from AppSettings, used for the selected dot, the refresh spinner background and
	 * the title fade; refreshThemeColor and each banner page change read it again.
	 */
	private int themeColor;

	/**
	 * Screen width in pixels; a fifth of it is the width of each channel button.
	 */
	private int screenWidth = 0;

	/**
	 * Static, so every HomeView shares it and each constructor call overwrites it; the anonymous
	 * listeners reach it as HomeView.activity.
	 */
	private static NewHomeActivity activity;

	/**
	 * Public and never assigned in this class; buildChannels passes whatever value it holds to
	 * channelScroll.setParam.
	 */
	public ImageView leftArrow;

	public ImageView rightArrow;

	/**
	 * Banner header view; its on-screen position drives the title fade in onScroll.
	 */
	private View headerAd;

	private HomeFragment fragment;

	/**
	 * App version code, read once and sent with every request made here.
	 */
	private int versionCode;

	private ListView homeList;

	/**
	 * Accumulates the paged app list: page index, server total and the rows shown by homeAdapter.
	 * A page index of 1 or lower clears it before adding.
	 */
	private AppListEntity appList = new AppListEntity();

	private SwipeRefreshLayout refreshLayout;

	private AppListAdapter homeAdapter;

	/**
	 * True from requestAppList until an app-list page, a home response or a home parse failure
	 * arrives; it blocks overlapping page requests.
	 */
	private boolean loading;

	/**
	 * Loading footer; requestAppList puts it at the end of the list and the response handlers take
	 * it off.
	 */
	private View footerView;

	/**
	 * Network type from the previous refreshDownloadStates pass, or from the constructor; compared
	 * to spot a switch into type 0.
	 */
	private int lastNetworkType = -1;

	/**
	 * Banner height in pixels, 200dp converted at construction; at 3x density that is 600.
	 */
	private int headerHeight = 0;

	/**
	 * Alpha from 0 to 255 of the banner's color overlay, computed in onScroll.
	 */
	private int titleAlpha = 0;

	/**
	 * Alpha of the title bar background: 0 while the banner still shows below the bar, 255 once it
	 * is mostly hidden.
	 */
	private int bannerAlpha = 0;

	private RelativeLayout titleBar;

	private RelativeLayout columnLayout;

	private int channelWidth = 0;

	/**
	 * Index of the button marked selected when buildChannels builds the row; nothing here changes
	 * it from 0.
	 */
	private int selectedChannel = 0;

	/** 分类栏目按钮布局容器 */
	private LinearLayout channelContainer;

	/**
	 * Channel list from ChannelManager; each button's view id is its index into this list.
	 */
	private ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();

	/** 标题滚动栏 */
	private ColumnHorizontalScrollView channelScroll;

	/**
	 * Color overlay inside the banner that fades in with the theme color as the banner scrolls up.
	 */
	private ColorRelativeLayout colorRelativeLayout;

	/**
	 * Search box in the title bar, shown once the banner is hidden.
	 */
	private RoundRelativeLayout searchLab;

	/**
	 * Search box inside the banner, visible while the banner is on screen and narrowed while it
	 * scrolls.
	 */
	private RoundRelativeLayout searchLab1;

	/**
	 * Width of the title-bar search box, measured once after its first layout; 0 until then.
	 */
	private int searchLabWidth;

	/**
	 * Screen width minus 20dp, the full width of the banner search box at rest.
	 */
	private int searchWidth;

	/**
	 * Re-reads the skin color and applies it to the refresh spinner; the fade and the dots use the
	 * new field value on their next update.
	 */
	public void refreshThemeColor() {
		themeColor = AppSettings.getSkinColor(activity);
		refreshLayout.setProgressBackgroundColorSchemeColor(themeColor);
	}

	/**
	 * Latest scroll state reported by the list; the banner search box is resized only while this
	 * is not idle.
	 */
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * On every scroll callback it first updates the title-bar fade for the top of the list, then
	 * checks whether to load more rows.
	 */
	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 列表头是否已经完全滚动出状态栏
			if (headerAd != null) {
				// getLocationOnScreen gives the banner's top in screen pixels, which goes negative
				// as it scrolls up, so bannerTop is how far it has moved up.
				int[] location = new int[2];
				headerAd.getLocationOnScreen(location);
				int bannerTop = 0 - location[1];
				int titleBarHeight = titleBar.getHeight();

				// Pixels of banner still on screen. Example: headerHeight 600 and bannerTop 225
				// give bannerBottom 375.
				int bannerBottom = headerHeight - bannerTop;

				// The fade only updates while the banner is the first visible row; once it leaves
				// the list the last values stay as they are.
				if (firstVisibleItem <= 0) {
					if (bannerBottom >= titleBarHeight) {
						// Fraction of the fade range scrolled, where the range is banner height
						// minus title-bar height. Example: 225 / (600 − 150) = 0.5, so titleAlpha
						// becomes 127.
						Float numAlpha = (float) bannerTop / ((float) headerHeight - (float) titleBarHeight);

						titleAlpha = (int) (numAlpha * 255);
						bannerAlpha = 0;
						titleBar.getBackground().setAlpha(bannerAlpha);
						colorRelativeLayout.setColorAndAlpha(themeColor, titleAlpha);
						searchLab.setVisibility(View.INVISIBLE);
						searchLab1.setVisibility(View.VISIBLE);
						// Resizing is skipped while idle, so a layout pass at rest does not change
						// the width.
						if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchLab1.getLayoutParams();
							float startWidth = searchWidth;
							// endWidth is the amount to shrink, not a width. Example: searchWidth
							// 1020 and searchLabWidth 600 give 420; at fraction 0.5 the box is
							// 1020 − 210 = 810 px wide, and at fraction 1 it matches the title-bar
							// box.
							float endWidth = (searchWidth - searchLabWidth);

							int curentWidth = (int) (startWidth - numAlpha * endWidth);
							params.width = curentWidth;
							searchLab1.setLayoutParams(params);
						}

					}
					// Banner mostly gone: the title bar turns opaque and its own search box takes
					// over from the banner's.
					if (bannerBottom < titleBarHeight) {
						bannerAlpha = 255;
						searchLab.setVisibility(View.VISIBLE);
						searchLab1.setVisibility(View.INVISIBLE);
						titleBar.getBackground().setAlpha(bannerAlpha);
					}
					// Back at the very top: both alphas reset and the theme color is applied to
					// the title bar again, so a skin change shows here.
					if (bannerTop == 0) {
						titleAlpha = 0;
						bannerAlpha = 0;
						searchLab.setVisibility(View.INVISIBLE);
						searchLab1.setVisibility(View.VISIBLE);
						titleBar.setBackgroundColor(themeColor);
						titleBar.getBackground().setAlpha(bannerAlpha);
						colorRelativeLayout.setColorAndAlpha(themeColor, titleAlpha);

					}

				}

			} else {
				// Without a banner header the title bar and overlay stay fully clear.
				if (titleBar != null)
					titleBar.getBackground().setAlpha(0);
				if (colorRelativeLayout != null)
					colorRelativeLayout.setColorAndAlpha(themeColor, 0);
			}

			// 判断是否滚动到底部
			if (totalItemCount - firstVisibleItem - visibleItemCount < 7
					&& totalItemCount - firstVisibleItem - visibleItemCount > 0
					&& appList.getApps().size() < appList.getTotalSize()) {
				// Rows below the visible window, headers and footer included, must number 1 to 6,
				// and fewer rows than the server total must be loaded. Example: total 40, first
				// 30, visible 5 leaves 5, so the next page is asked for; requestAppList ignores
				// the call while a page is still loading.
				requestAppList(appList.getPageIndex() + 1);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Stores into the outer field; the parameter of the same name hides it.
			HomeView.this.scrollState = scrollState;
		}
	};
	/**
	 * Dot row under the banner, with one child per banner app.
	 */
	private RadioGroup indicatorGroup;

	private MyViewPager2 adPager;

	private int currentPage;

	/**
	 * Recolors the dots whenever the banner page changes, whether by swipe, nextAdPage or
	 * setCurrentItem.
	 */
	private OnPageChangeListener pageListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			/* 重置底部小圆点 */
			RadioGroup mRadioGroup = (RadioGroup) headerAd.findViewById(id.rg_ad);
			// Each dot is a layout holding a CircleRelativeLayout; the selected index gets the
			// skin color, read again so a skin change shows, and every other dot gets gray.
			int childCount = mRadioGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				RelativeLayout btn = (RelativeLayout) mRadioGroup.getChildAt(i);
				CircleRelativeLayout circleButton = (CircleRelativeLayout) btn.findViewById(id.circleRelativeLayout);
				currentPage = position;
				if (i == position) {
					themeColor = AppSettings.getSkinColor(activity);

					circleButton.setColor(themeColor);
				} else {
					circleButton.setColor(grayColor);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Parsed home sections: banner apps, five app sections and a system notice. Null until
	 * loadCachedData or a home response parses it.
	 */
	private HomeListEntity homeData;

	private GridView recommendGrid;

	private ListView bigGameList;

	private ListView newAppList;

	private GridView goldGrid;

	private GridView speedGrid;

	private ImageView refreshImage;

	/**
	 * The card with the swap button keeps its adapter and spinning icon here so the response can
	 * refill it and stop the spin.
	 */
	private TwoItemAdapter goldAdapter;

	/**
	 * Built from a successful user-info response; null until then, so the login area does nothing
	 * for a logged-in user before that response arrives.
	 */
	private Intent userInfoIntent;

	/**
	 * Wires every view, listener and header in the order the list shows them, then loads content.
	 * Nothing is set up when activity is null.
	 */
	public HomeView(NewHomeActivity activity, HomeFragment fragment,
			View parentView) {
		HomeView.activity = activity;
		this.fragment = fragment;

		if (activity != null) {

			// 200dp in pixels, used as the banner height in the fade math; the header itself is
			// laid out with dimen.size200.
			headerHeight = DownloadFormatter.dpToPx(activity, 200);

			// Baseline for the first network-change check in refreshDownloadStates.
			lastNetworkType = NetworkUtils.getNetworkType(activity);

			themeColor = AppSettings.getSkinColor(activity);
			titleBar = (RelativeLayout) parentView
					.findViewById(id.homeTitle);

			// The title bar starts fully transparent so the banner shows through; onScroll raises
			// the alpha.
			titleBar.getBackground().setAlpha(0);

			searchLab = (RoundRelativeLayout) parentView.findViewById(id.search_lab);
			searchLab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent itn = new Intent(HomeView.activity, SearchActivity.class);
					HomeView.activity.startActivity(itn);
				}
			});

			// A stored user id triggers a user-info request; onResponse builds userInfoIntent from
			// its answer.
			if (!StringUtils.isEmpty(AppSettings.getUserId(activity))) {
				UserInfoRequest request = new UserInfoRequest(UserEntity.class,
						AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
				UserInfoResponse response = new UserInfoResponse();
				RequestManager.execute(activity, request, response);
			}
			RelativeLayout loginLayout = (RelativeLayout) parentView.findViewById(id.ll_pre);

			loginLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!StringUtils.isEmpty(AppSettings.getUserId(HomeView.activity))) {

						if (userInfoIntent != null)
							HomeView.activity.startActivity(userInfoIntent);

					} else {
						// Not logged in: opens the login screen with extra_newlogin 1 and request
						// code 1, so the result goes back to the activity.
						Intent loginIntent = new Intent(HomeView.activity, LoginActivity.class);
						loginIntent.putExtra("extra_newlogin", 1);
						HomeView.activity.startActivityForResult(loginIntent, 1);
					}
				}
			});

			// Width is 0 before layout, so it is read after the first layout pass and the listener
			// removes itself so it runs once.
			searchLab.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									searchLab.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
									searchLabWidth = searchLab.getWidth(); // 获取宽度
								}
							});

			versionCode = DownloadFormatter.getVersionCode(activity);
			refreshLayout = (SwipeRefreshLayout) parentView.findViewById(id.p2rlvhome);
			refreshLayout.setColorSchemeColors(parentView.getResources().getColor(color.white));
			refreshLayout.setProgressBackgroundColorSchemeColor(themeColor);
			// The spinner appears scaled in, moving from 50 to 100 px from the top.
			refreshLayout.setProgressViewOffset(true, 50,
					100);
			homeList = (ListView) parentView.findViewById(id.list_home);

			homeList.setDividerHeight(0);
			homeList.setVerticalScrollBarEnabled(false);
			homeList.setCacheColorHint(activity.getResources().getColor(color.tran));
			homeList.setOnScrollListener(scrollListener);
			refreshLayout.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {
					refreshLayout.setProgressBackgroundColorSchemeColor(themeColor);
					// Pull to refresh reloads the whole home payload; page 1 also turns the
					// spinner on.
					requestHome(1);
				}
			});

			grayColor = HomeView.activity.getResources().getColor(
					color.gray3);

			screenWidth = DownloadFormatter.getScreenWidth(activity);
			// Five buttons fill one screen; at 1080 px each is 216 px wide, and more than five
			// scroll sideways.
			channelWidth = screenWidth / 5;
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; the AbsListView params set below give it its size inside
			// the list.
			headerAd = inflater.inflate(layout.item_ad_head, null);
			scanIcon = (ImageView) headerAd.findViewById(id.iv_scan);
			scanIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(HomeView.activity, MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 10 sends the scan result back to the activity.
					HomeView.activity.startActivityForResult(intent,
							10);
				}
			});

			colorRelativeLayout = (ColorRelativeLayout) headerAd.findViewById(id.rl_ad);

			// The overlay starts transparent white; onScroll switches it to the theme color.
			colorRelativeLayout.setColorAndAlpha(Color.WHITE, 0);
			searchLab1 = (RoundRelativeLayout) headerAd.findViewById(id.search_lab1);
			searchLab1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent itn = new Intent(HomeView.activity, SearchActivity.class);
					HomeView.activity.startActivity(itn);
				}
			});

			RelativeLayout colorArea = (RelativeLayout) parentView.findViewById(id.colorArea);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) colorArea.getLayoutParams();
			// The color strip is sized to the activity's status bar height.
			params.height = activity.statusBarHeight;
			colorArea.setLayoutParams(params);
			adPager = (MyViewPager2) headerAd.findViewById(id.vp2);
			adPager.setCannotY(true);
			adPager.addOnPageChangeListener(pageListener);
			indicatorGroup = (RadioGroup) headerAd.findViewById(id.rg_ad);

			int height = activity.getResources().getDimensionPixelSize(
					dimen.size200);
			AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height);
			headerAd.setPadding(0, 0, 0, 0);
			headerAd.setLayoutParams(listParams);

			// Header order follows the order of addHeaderView calls: banner first, channel row
			// second, then the app-section cards added later.
			homeList.addHeaderView(headerAd);
			// Example: a 1080 px screen with 20dp at 3x density (60 px) gives 1020.
			searchWidth = DownloadFormatter.getScreenWidth(activity) - DownloadFormatter.dpToPx(activity, 20);
			// add channels tab
			View homeTypes = inflater.inflate(layout.item_home_types, null);
			channelScroll = (ColumnHorizontalScrollView) homeTypes.findViewById(id.mColumnHorizontalScrollView);
			channelContainer = (LinearLayout) homeTypes.findViewById(id.mRadioGroup_content);
			columnLayout = (RelativeLayout) homeTypes.findViewById(id.rl_column);
			homeList.addHeaderView(homeTypes);
			buildChannels(); // 创建栏目切换按钮群

			// Loading footer, added now so it shows while the first page is fetched.
			footerView = inflater.inflate(layout.item_list_head, null);

			homeList.addFooterView(footerView);

			// The adapter starts empty; app-list responses or cached JSON fill it.
			homeAdapter = new AppListAdapter(activity);
			homeList.setAdapter(homeAdapter);

			// Content loading comes last because it needs the adapter, headers and footer set up
			// above.
			loadCachedData();
		}
	}

	/**
	 * Called from the constructor; it ends by trying the notice dialog, and any exception there is
	 * swallowed so a bad notice does not stop loading.
	 */
	public void loadCachedData() {
		// needRefresh false fetches home data from the network. true fills the page from the JSON
		// cached in AppSettings and then asks for the app-list page after the cached one.
		if (!activity.needRefresh) {
			requestHome(1);
		} else {
			// app recommend
			String homeAppJson = AppSettings.getHomeApp(activity);
			try {
				// A parse failure leaves appList empty or partly filled, and the adapter still
				// gets whatever it holds.
				appList.parseResult(homeAppJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			homeAdapter.setApps(appList.getApps());
			// Cached rows show at once, so the footer is dropped; requestAppList below adds it
			// back.
			homeList.removeFooterView(footerView);
			// home list
			String homeListJson = AppSettings.getHomeList(activity);

			homeData = new HomeListEntity();
			try {
				homeData.parseResult(homeListJson);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If the cached page index is 0 this asks for page 1, and onResponse then replaces the
			// cached rows instead of adding to them.
			requestAppList(appList.getPageIndex() + 1);

			setBannerApps(homeData.getAdApps());

			// Cards for empty sections are skipped and their fields stay null; a later home
			// response then creates them.
			if (homeData.getmGoldOLApps() != null
					&& homeData.getmGoldOLApps().size() > 0)
				homeList.addHeaderView(createGoldHeader());
			if (homeData.getmNewApps() != null
					&& homeData.getmNewApps().size() > 0)
				homeList.addHeaderView(createNewHeader());
			if (homeData.getmSpeedApps() != null
					&& homeData.getmSpeedApps().size() > 0)
				homeList.addHeaderView(createSpeedHeader());
			if (homeData.getmBigApps() != null
					&& homeData.getmBigApps().size() > 0)
				homeList.addHeaderView(createBigGameHeader());
			if (homeData.getmRecommendApps() != null
					&& homeData.getmRecommendApps().size() > 0)
				homeList.addHeaderView(createRecommendHeader());

		}

		// 显示通知
		try {
			showNotice();
		} catch (Exception e) {

		}
	}

	/**
	 * Shows homeData's notice as a dialog. Forced notices show on every call; others show only
	 * inside their release-to-end window and at most displaySum times per post time, counted in
	 * AppSettings.
	 */
	private void showNotice() {
		if (homeData != null) {

			String noticeTimeStr = AppSettings.getNoticeAlertTime(activity);

			final SystemNoticeEntity notice = homeData.getmNoticeEntity();

			// No notice, or one with empty content, shows nothing.
			if (notice == null || StringUtils.isEmpty(notice.getContent()))
				return;

			String positiveText;

			if (notice.isForce()) {


				// The button text depends on whether a jump URL exists; the click opens it in
				// WebActivity or just closes the dialog.
				if (StringUtils.isEmpty(notice.getJumpUrl())) {
					positiveText = "朕知道了";
				}else {
					positiveText = "查看详情";
				}

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!StringUtils.isEmpty(notice.getJumpUrl())) {
							Intent itn = new Intent(activity, WebActivity.class);
							itn.putExtra("extra_title", notice.getTitle());
							itn.putExtra("extra_url", notice.getJumpUrl());
							activity.startActivity(itn);
						}else{
							dialog.cancel();
						}
					}
				};
				// Stores the release time as the last alert time, which a later non-forced notice
				// compares with its post time.
				AppSettings.setNoticeAlertTime(activity, notice.getReleaseTime());
				ToastUtil.showDialog(activity, notice.getTitle(), notice.getContent(),
						positiveText, listener, true, true);

			} else {
				// All times use this pattern; any that fails to parse lands in the catch and no
				// dialog shows.
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date releaseTime = null;
				Date endTime = null;
				Date lastAlertTime = null;
				Date postTime = null;
				try {
					releaseTime = formatter.parse(notice.getReleaseTime());
					if (!StringUtils.isEmpty(notice.getEndTime())) {
						endTime = formatter.parse(notice.getEndTime());
					}
					else {
						// No end time is treated as a far-future end, so only the release time
						// limits the window.
						endTime = formatter.parse("2099-01-01 00:00:00");
					}
					postTime = formatter.parse(notice.getPostTime());

					if (!StringUtils.isEmpty(noticeTimeStr)) {
						lastAlertTime = formatter.parse(noticeTimeStr);
					}

					Date now = new Date(System.currentTimeMillis());

					// Outside the window nothing is shown and the count is left alone.
					if (now.getTime() > endTime.getTime() || now.getTime() < releaseTime.getTime())
						return;

					int noticeNum = 0;

					// No stored alert time, or one earlier than this post time, resets the shown
					// count to 0.
					if (lastAlertTime == null || lastAlertTime.getTime() < postTime.getTime()) {
						AppSettings.setNoticeAlertNum(activity, 0);
					}

					noticeNum = AppSettings.getNoticeAlertNum(activity);
					// A displaySum of 0 or less counts as 1.
					if (notice.getDisplaySum() <= 0) {
						notice.setDisplaySum(1);
					}
					// Example: displaySum 3 and a count of 2 give 3, not over 3, so it shows and
					// stores 3; the next call sees 4 > 3 and returns.
					if (noticeNum + 1 > notice.getDisplaySum()) {
						return;
					}

					if (StringUtils.isEmpty(notice.getJumpUrl())) {
						positiveText = "朕知道了";
					}else {
						positiveText = "查看详情";
					}

					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!StringUtils.isEmpty(notice.getJumpUrl())) {
								Intent itn = new Intent(activity, WebActivity.class);
								itn.putExtra("extra_title", notice.getTitle());
								itn.putExtra("extra_url", notice.getJumpUrl());
								activity.startActivity(itn);
							}else{
								dialog.cancel();
							}
						}
					};
					// Stores the post time, so the same post keeps its count and a newer post
					// resets it.
					AppSettings.setNoticeAlertTime(activity, notice.getPostTime());
					AppSettings.setNoticeAlertNum(activity, noticeNum + 1);
					ToastUtil.showDialog(activity, notice.getTitle(), notice.getContent(),
							positiveText, listener, true, true);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dots are built from the new list before the adapter is set, so the dot count matches the
	 * pages.
	 */
	private void setBannerApps(List<AppEntity> adApps) {
		mAdAdapter = new BannerPagerAdapter(activity);
		this.adApps = adApps;
		// indicator
		buildIndicators();
		mAdAdapter.setApps(this.adApps);
		adPager.setAdapter(mAdAdapter);
		adPager.setCurrentItem(0, false);
	}

	private void buildIndicators() {
		// Clearing first keeps the dot count equal to the current list size on every rebuild.
		indicatorGroup.removeAllViews();
		for (int i = 0; i < adApps.size(); i++) {
			RelativeLayout button = (RelativeLayout) ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_radiobutton, null);
			CircleRelativeLayout circleButton = (CircleRelativeLayout) button.findViewById(id.circleRelativeLayout);

			if (i == 0) {
				currentPage = 0;
				circleButton.setColor(themeColor);
			} else {
				circleButton.setColor(grayColor);
			}

			indicatorGroup.addView(button);
		}
		// Returns the pager to the first page, which matches the dot colored above.
		adPager.setCurrentItem(0, false);
	}

	/**
	 * Rebuilds the channel row from ChannelManager; removeAllViews runs first so calling it again
	 * does not duplicate buttons.
	 */
	public void buildChannels() {
		channelContainer.removeAllViews();

		channels = (ArrayList<ChannelItem>) ChannelManager
				.getInstance(activity)
				.getChannels(true);

		int count = channels.size();
		channelScroll.setParam(activity, screenWidth, channelContainer, leftArrow,
				rightArrow, columnLayout);
		// Every button is 70dp tall.
		int itemHeight = DownloadFormatter.dpToPx(activity, 70);
		for (int i = 0; i < count; i++) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(channelWidth,
					itemHeight);

			View channel = LayoutInflater.from(activity).inflate(R.layout.item_channel, null);
			TextView channelName = (TextView) channel.findViewById(R.id.text_item);

			DynamicImageView channelImage = (DynamicImageView) channel.findViewById(R.id.image_channel_item);
			// The view id is the list index; the click handler uses it to find the ChannelItem.
			channel.setId(i);
			ChannelItem channelItem = channels.get(i);

			channelName.setText(channelItem.getName());

			// The icon is picked by channel id; ids without a case keep the layout's default
			// image.
			switch ((int) (channelItem.getId())) {
				case 11:
					channelImage.setImageResource(R.drawable.channel_newest);
					break;
				case 4:
					channelImage.setImageResource(R.drawable.channel_open);
					break;
				case 3:
					channelImage.setImageResource(R.drawable.channel_zhongwen);
					break;
				case 6:
					channelImage.setImageResource(R.drawable.channel_hot);
					break;
				case 5:
					channelImage.setImageResource(R.drawable.channel_dianbo);
					break;
				case 10:
					channelImage.setImageResource(R.drawable.channel_biggame);
					break;
				case 2:
					channelImage.setImageResource(R.drawable.channel_key);
					break;
				case 13:
					channelImage.setImageResource(R.drawable.channel_single);
					break;
				case 8:
					channelImage.setImageResource(R.drawable.channel_hanhua);
					break;
				case 999:
					channelImage.setImageResource(R.drawable.channel_more);
					break;
			}

			channelName.setTextColor(activity.getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));

			if (selectedChannel == i)
				channel.setSelected(true);

			channel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 判断是否是“我”
					for (int i = 0; i < channelContainer.getChildCount(); i++) {
						// Only the clicked button ends up selected, and every other button in the
						// row is cleared.
						View child = channelContainer.getChildAt(i);
						if (child != v){
							child.setSelected(false);
						}else{
							child.setSelected(true);
							adPager.setCurrentItem(i);
						}
					}

					// v.getId() is the index set when the button was built.
					ChannelItem channelItem = channels.get(v.getId());
					// Each channel id opens its own screen with list filters as extras; ids with
					// no case only change the selection.
					switch ((int) (channelItem.getId())) {
						case 11:
							Intent newest = new Intent(HomeView.activity, AppListActivity.class);
							newest.putExtra("sort", "new");
							newest.putExtra("listName", "最新游戏");
							HomeView.activity.startActivity(newest);
							break;
						case 4:
							Intent openIntent = new Intent(activity, OpenServiceActivity.class);
							activity.startActivity(openIntent);
							break;
						case 3:
							Intent gameList = new Intent(
									HomeView.activity,
									AppListActivity.class);
							gameList.putExtra("language", "cn");
							gameList.putExtra("listName",
									"中文游戏");
							activity.startActivity(gameList);
							break;
						case 6:
							Intent hotWebIntent = new Intent(
									HomeView.activity,
									AppListActivity.class);
							hotWebIntent.putExtra("classId", 3);
							hotWebIntent.putExtra("sort", "hot");
							hotWebIntent.putExtra("listName",
									"热门网游");
							activity.startActivity(hotWebIntent);
							break;
						case 5:
							Intent diantIntent = new Intent(HomeView.activity,
									NewUCContentActivity.class);
							diantIntent.putExtra("uc_title", "点播游戏");
							diantIntent.putExtra("uc_id", 6);
							activity.startActivity(diantIntent);
							break;
						case 10:
							Intent biggameIntent = new Intent(HomeView.activity,
									AppListActivity.class);
							biggameIntent.putExtra("listName",
									"大型游戏");
							biggameIntent.putExtra("style", 3);
							activity.startActivity(biggameIntent);
							break;
						case 2:
							Intent crackIntent = new Intent(HomeView.activity,
									AppListActivity.class);
							crackIntent.putExtra("style", 1);
							crackIntent.putExtra("listName",
									"破解修改");
							activity.startActivity(crackIntent);
							break;

						case 9:
							Intent giftIntent = new Intent(HomeView.activity, GiftActivity.class);
							activity.startActivity(giftIntent);
							break;
						case 13:
							Intent sigleGame = new Intent(
									HomeView.activity,
									AppListActivity.class);
							sigleGame.putExtra("classId", 2);
							sigleGame.putExtra("sort", "hot");
							sigleGame.putExtra("listName",
									"热门单机");
							activity.startActivity(sigleGame);
							break;
						case 8:
							Intent hanHuaIntent = new Intent(HomeView.activity,
									AppListActivity.class);
							hanHuaIntent.putExtra("style", 2);
							hanHuaIntent.putExtra("listName",
									"汉化游戏");
							activity.startActivity(hanHuaIntent);
							break;

						case 999:
							Intent channelIntent = new Intent(activity
									.getApplicationContext(),
									ChannelActivity.class);
							// Started through the fragment with request code 1250, so the result
							// goes to the fragment rather than the activity.
							fragment.startActivityForResult(channelIntent,
									1250);
							activity.overridePendingTransition(
									anim.slide_in_right,
									anim.slide_out_left);
							break;

						case 1:
							Intent surviveGame = new Intent(
									HomeView.activity,
									AppListActivity.class);
							surviveGame.putExtra("typeId", 35);
							surviveGame.putExtra("classId", 0);
							surviveGame.putExtra("listName",
									"BT手游");
							surviveGame.putExtra("isShouyou", 1);
							activity.startActivity(surviveGame);
							break;

						case 7:
							// Id 7 changes page in the hosting activity instead of opening a
							// screen.
							activity.switchPage(2);
							break;
					}

				}

			});
			// Added at index i with a fixed size of channelWidth by 70dp.
			channelContainer.addView(channel, i, params);
		}

	}

	/**
	 * Moves the banner one page on with animation and wraps to 0 after the last app; with no apps
	 * it stays at 0.
	 */
	public void nextAdPage() {
		int nextPage = adPager.getCurrentItem() + 1;
		if (nextPage >= adApps.size())
			nextPage = 0;

		adPager.setCurrentItem(nextPage, true);
	}

	/**
	 * Only one page request runs at a time: while loading is true, extra calls are ignored, so the
	 * scroll listener can fire many times near the end. onResponse clears the flag.
	 */
	private void requestAppList(int page) {
		if (!loading) {
			loading = true;

			// Removing before adding keeps exactly one footer at the end of the list.
			homeList.removeFooterView(footerView);
			homeList.addFooterView(footerView);

			AppListRequest request = new AppListRequest(AppListEntity.class,
					AppSettings.getUserId(activity), page, -1L, -1L, -1L, "", "", "", -1, -1,
					versionCode);
			// Type 0 marks this as the home list request; onResponse ignores AppListResponse
			// objects of any other type.
			AppListResponse response = new AppListResponse(0);
			RequestManager.execute(activity, request, response);
		}
	}

	/**
	 * Builds the grid card for the recommended section; its more link opens a hot list filtered by
	 * classId 3.
	 */
	private View createRecommendHeader() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View recommendHeader = inflater.inflate(R.layout.item_home_twoline,
				null);
		recommendGrid = (GridView) recommendHeader
				.findViewById(id.appListGridView);
		TextView tip = (TextView) recommendHeader
				.findViewById(id.my_category_tip_text);
		TextView desc = (TextView) recommendHeader
				.findViewById(id.my_category_des_text);
		TextView more = (TextView) recommendHeader
				.findViewById(id.my_category_more_text);

		TwoItemAdapter adapter = new TwoItemAdapter(activity);
		recommendGrid.setAdapter(adapter);

		adapter.setApps(homeData.getmRecommendApps());

		tip.setText("热门手游");
		desc.setText("最热门的手游，一定要玩");
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent listHot = new Intent(activity,
						AppListActivity.class);
				listHot.putExtra("sort", "hot");
				listHot.putExtra("classId", 3);
				listHot.putExtra("listName",
						"热门手游");
				activity.startActivity(listHot);
			}
		});
		return recommendHeader;
	}

	/**
	 * Builds the list card for new apps; its more link opens a list sorted by newest.
	 */
	private View createNewHeader() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View recommendHeader = inflater.inflate(R.layout.item_home_app_list,
				null);
		newAppList = (ListView) recommendHeader
				.findViewById(id.home_appList);
		TextView tip = (TextView) recommendHeader
				.findViewById(id.my_category_tip_text);
		TextView desc = (TextView) recommendHeader
				.findViewById(id.my_category_des_text);
		TextView more = (TextView) recommendHeader
				.findViewById(id.my_category_more_text);

		AppListAdapter3 adapter = new AppListAdapter3(activity);
		newAppList.setAdapter(adapter);

		adapter.setApps(homeData.getmNewApps());

		tip.setText("新品速递");
		desc.setText("最新游戏新鲜出炉");
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent listHot = new Intent(activity,
						AppListActivity.class);
				listHot.putExtra("sort", "new");
				listHot.putExtra("listName", "新品速递");
				activity.startActivity(listHot);
			}
		});
		return recommendHeader;
	}

	/**
	 * Builds the editor card. Its link swaps the set: a click spins the icon and requests new
	 * apps, which onResponse puts into goldAdapter before stopping the spin.
	 */
	private View createGoldHeader() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View goldHeader = inflater.inflate(R.layout.item_home_twoline, null);
		goldGrid = (GridView) goldHeader.findViewById(id.appListGridView);
		TextView tip = (TextView) goldHeader
				.findViewById(id.my_category_tip_text);
		TextView desc = (TextView) goldHeader
				.findViewById(id.my_category_des_text);
		TextView more = (TextView) goldHeader
				.findViewById(id.my_category_more_text);
		final ImageView iv = (ImageView) goldHeader.findViewById(id.iv_refresh_games);
		iv.setVisibility(View.VISIBLE);
		more.setText("换一换");
		TwoItemAdapter adapter = new TwoItemAdapter(activity);
		goldGrid.setAdapter(adapter);

		// Kept in fields so onResponse can reach this card after the method returns.
		refreshImage = iv;
		goldAdapter = adapter;

		adapter.setApps(homeData.getmGoldOLApps());

		tip.setText("编辑精选");
		desc.setText("精选好游戏让您停不下来");
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation mRefreshAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
				iv.startAnimation(mRefreshAnimation);
				GoldOlGameRequest request = new GoldOlGameRequest(
						AppListEntity.class, versionCode);
				GoldOLGameResponse response = new GoldOLGameResponse();
				RequestManager.execute(activity, request, response);
			}
		});
		return goldHeader;
	}

	/**
	 * Builds the list card for large games; its more link opens the list with style 3.
	 */
	private View createBigGameHeader() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View recommendHeader = inflater.inflate(R.layout.item_home_app_list,
				null);
		bigGameList = (ListView) recommendHeader
				.findViewById(id.home_appList);
		TextView tip = (TextView) recommendHeader
				.findViewById(id.my_category_tip_text);
		TextView desc = (TextView) recommendHeader
				.findViewById(id.my_category_des_text);
		TextView more = (TextView) recommendHeader
				.findViewById(id.my_category_more_text);

		AppListAdapter3 adapter = new AppListAdapter3(activity);
		bigGameList.setAdapter(adapter);

		adapter.setApps(homeData.getmBigApps());

		tip.setText("大型游戏");
		desc.setText("体验PC上的快感");
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent bigIntent = new Intent(activity,
						AppListActivity.class);
				bigIntent
						.putExtra("listName", "大型游戏");
				bigIntent.putExtra("style", 3);
				activity.startActivity(bigIntent);
			}
		});
		return recommendHeader;
	}

	/**
	 * Builds the grid card for the speed section; its more link opens style 7 with isShouyou 1.
	 */
	private View createSpeedHeader() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View recommendHeader = inflater.inflate(R.layout.item_home_twoline,
				null);
		speedGrid = (GridView) recommendHeader
				.findViewById(id.appListGridView);
		TextView tip = (TextView) recommendHeader
				.findViewById(id.my_category_tip_text);
		TextView desc = (TextView) recommendHeader
				.findViewById(id.my_category_des_text);
		TextView more = (TextView) recommendHeader
				.findViewById(id.my_category_more_text);

		TwoItemAdapter adapter = new TwoItemAdapter(activity);
		speedGrid.setAdapter(adapter);

		adapter.setApps(homeData.getmSpeedApps());

		tip.setText("加速精选");
		desc.setText("让您的游戏变成闪电侠");
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent speedIntent = new Intent(activity,
						AppListActivity.class);
				speedIntent.putExtra("style", 7);
				speedIntent.putExtra("isShouyou", 1);
				speedIntent.putExtra("listName",
						"加速精选");
				activity.startActivity(speedIntent);
			}
		});
		return recommendHeader;
	}

	/**
	 * Only page 1 turns on the spinner, and the page number is not sent. The response handler
	 * reads the home JSON from AppSettings, not from the response.
	 */
	private void requestHome(int page) {
        if (page == 1) {
            refreshLayout.setRefreshing(true);
        }
		HomeRequest request = new HomeRequest(AppListEntity.class, versionCode);
		HomeResponse response = new HomeResponse();
		RequestManager.execute(activity, request, response);
	}

	/**
	 * Single entry point for every request started here; the response class picks the branch. Each
	 * branch that ends a list load turns off the spinner, removes the footer and clears loading.
	 */
	public void onResponse(HttpResponse response) {
		if (response instanceof AppListResponse) {
			if (((AppListResponse) response).getType() == 0) {
				if (response.getTaskError() == AsyncTask.TaskError.NONE) {
					AppListEntity headAppList = (AppListEntity) response
							.getBaseEntity();
					// A code other than 0 shows the server message as a toast and keeps the rows
					// already loaded.
					if (headAppList.getCode() == 0) {
						appList.setPageIndex(headAppList.getPageIndex());
						appList.setTotalSize(headAppList.getTotalSize());
						// Page 1 or lower replaces the rows, later pages add to them. Example:
						// page 2 with 20 rows on top of 20 gives 40.
						if (headAppList.getPageIndex() <= 1)
							appList.getApps().clear();
						appList.getApps().addAll(headAppList.getApps());
						if (homeAdapter == null) {
							if (activity != null) {
								homeAdapter = new AppListAdapter(activity);
								homeList.setAdapter(homeAdapter);
							}
						} else {
							homeAdapter.setApps(appList.getApps());
						}
					} else {
						ToastUtil.showToast(activity, headAppList.getMessage());
					}
				} else {
					ToastUtil.showToast(activity, response.getTaskErrorMessage());
				}

				// Runs after success, server error or task error alike, so a failed page can be
				// requested again.
				refreshLayout.setRefreshing(false);
				homeList.removeFooterView(footerView);
				loading = false;
			}
		} else if (response instanceof GoldOLGameResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				AppListEntity headAppList = (AppListEntity) response
						.getBaseEntity();
				if (headAppList.getCode() == 0) {
					goldAdapter.setApps(headAppList.getApps());
				}

			}
			// Stops the spin whether or not the request worked.
			refreshImage.clearAnimation();
		} else if (response instanceof HomeResponse) {
			// home list
			String homeListJson = AppSettings.getHomeList(activity);

			// A parse failure ends the load here without touching the banner or cards.
			homeData = new HomeListEntity();
			try {
				logLong("aaazzzaqazxsw", homeListJson);
				homeData.parseResult(homeListJson);
			} catch (Exception e) {
				e.printStackTrace();
				refreshLayout.setRefreshing(false);
				homeList.removeFooterView(footerView);
				loading = false;
				return;
			}

			// The app list restarts at page 1, whose rows replace what appList already holds.
			requestAppList(1);

			// The banner and dots are rebuilt from the freshly parsed list.
			setBannerApps(homeData.getAdApps());

			// The first successful load creates a card for each section, and later ones refill the
			// existing adapter. The order matches loadCachedData, so the cards keep the same
			// order.
			if (goldGrid == null)
				homeList.addHeaderView(createGoldHeader());
			else {
				((TwoItemAdapter) goldGrid.getAdapter())
						.setApps(homeData.getmGoldOLApps());
			}
			if (newAppList == null)
				homeList.addHeaderView(createNewHeader());
			else {
				((AppListAdapter3) newAppList.getAdapter())
						.setApps(homeData.getmNewApps());
			}
			if (speedGrid == null)
				homeList.addHeaderView(createSpeedHeader());
			else {
				((TwoItemAdapter) speedGrid.getAdapter())
						.setApps(homeData.getmSpeedApps());
			}

			if (bigGameList == null)
				homeList.addHeaderView(createBigGameHeader());
			else {
				((AppListAdapter3) bigGameList.getAdapter())
						.setApps(homeData.getmBigApps());
			}

			if (recommendGrid == null)
				homeList.addHeaderView(createRecommendHeader());
			else {
				((TwoItemAdapter) recommendGrid.getAdapter())
						.setApps(homeData.getmRecommendApps());
			}

			refreshLayout.setRefreshing(false);

			homeList.removeFooterView(footerView);
			loading = false;
		} else if (response instanceof UserInfoResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				UserEntity user = (UserEntity) response.getBaseEntity();

				// Only a code of 0 builds the intent; anything else leaves userInfoIntent as it
				// was.
				if (user.getCode() == 0) {

					if (activity != null) {
						userInfoIntent = new Intent(activity,
								EditUserInfoActivity.class);
						userInfoIntent.putExtra(EditUserInfoActivity.extraUserAvatar, user.getAvatar());
						userInfoIntent.putExtra(EditUserInfoActivity.extraUserBirthday, user.getUserBirthday());
						userInfoIntent.putExtra(EditUserInfoActivity.extraUserCity, user.getUserCity());
						userInfoIntent.putExtra(EditUserInfoActivity.extraUserGender, user.getGender());
						userInfoIntent.putExtra(EditUserInfoActivity.extraWxBind, user.isBindWX());
						userInfoIntent.putExtra(EditUserInfoActivity.extraQqBind, user.isBindQQ());
						userInfoIntent.putExtra(EditUserInfoActivity.extraUsername, user.getUserName().trim());
						userInfoIntent.putExtra(EditUserInfoActivity.extraUserNickname, user.getNickName().toString());
						String mobilePhone = user.getPhoneNumber();
						if(mobilePhone!=null&&mobilePhone.length()>0){
							mobilePhone=mobilePhone.trim();
							// A value that does not parse stays 0 and fails the range check below.
							long mobileNum = 0;
							try {
								mobileNum = Long.parseLong(mobilePhone);
							}catch (Exception ex){
							}

							// Accepted only when strictly between 10,000,000,000 and
							// 20,000,000,000, so an 11-digit number starting with 1 counts as
							// bound and is saved to AppSettings.
							if(mobileNum>10000000000L&&mobileNum<20000000000L) {
								userInfoIntent.putExtra(EditUserInfoActivity.extraMobileBind, true);
								AppSettings.setUserMobile(activity,mobileNum+"");
							}
							else
								userInfoIntent.putExtra(EditUserInfoActivity.extraMobileBind, false);
						}
						else
							userInfoIntent.putExtra(EditUserInfoActivity.extraMobileBind, false);

					}
				}
			}
		}

	}

	/**
	 * Splits long strings into chunks of 2001 minus the tag length, each logged at error level,
	 * and recurses on the rest. Example: a 13-character tag gives 1988, so 5000 characters log as
	 * 1988, 1988 and 1024.
	 */
	public void logLong(String tag, String str) {
		int limit = 2001 - tag.length();
		if (str.length() > limit) {
			Log.e(tag, str.substring(0, limit));
			logLong(tag, str.substring(limit));
		} else {
			Log.e(tag, str);
		}
	}

	/**
	 * Works only while the app is in the foreground. It walks the visible child views of homeList,
	 * updates any row with a download button, then updates the two nested lists and stores the
	 * network type.
	 */
	public void refreshDownloadStates() {
		if (homeList == null)
			return;
		if (ToastUtil.isAppInForeground(activity)) {
			int firstVisiblePosition = 0;
			int lastVisiblePosition = homeList.getChildCount();
			int networkType = NetworkUtils.getNetworkType(activity);
			int downLoadSC = 0;
			// downLoadSC is 1 for network type -1, 2 for a switch into type 0, and 0 otherwise; 1
			// or 2 pause running downloads below.
			if (networkType == -1) {
				downLoadSC = 1;
			}
			if (networkType == 0) {
				if (lastNetworkType != networkType) {
					downLoadSC = 2;
				}
			}
			// i and j move together and j indexes visible children, so header and footer views are
			// visited too and skipped when they have no download button.
			for (int i = firstVisiblePosition, j = 0; i < lastVisiblePosition; i++, j++) {
				View view = homeList.getChildAt(j);

				ProgressButton downButton = (ProgressButton) view
						.findViewById(id.btn_download);

				TextView tvSpeed = (TextView) view.findViewById(id.tv_speed);
				LinearLayout llStyle = (LinearLayout) view.findViewById(id.ll_style);

				if (downButton != null) {
					// Each row keeps its AppEntity as the button tag.
					final AppEntity app = (AppEntity) downButton.getTag();

					String url = "";
					// A file link, or else file data, that lacks "http" in any case is kept as
					// url; such rows get a gray button that only shows the value as a toast.
					if (!StringUtils.isEmpty(app.getFileLink())) {
						if (!app.getFileLink().toLowerCase()
								.contains("http")) {
							url = app.getFileLink();
						}
					} else if (!StringUtils.isEmpty(app
							.getFileData())) {
						if (!app.getFileData().toLowerCase()
								.contains("http")) {
							url = app.getFileData();
						}
					}

					if (!StringUtils.isEmpty(url)) {
						downButton.setCurrentText("下载");
						final String link = url;
						downButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								ToastUtil.showToast(activity, link);
							}
						});
						downButton.setButtonColor(Color.GRAY);
					} else {
						final DownloadEntity entity = DownloadManager
								.getDownloadByAppId(activity, app.getAppId());
						if (entity != null) {
							// Status 2 shows button state 3; for other records status 1 maps to
							// state 2, status 0 to state 1 with progress, and anything else to
							// state 0.
							if (entity.getStatus() == 2) {
								tvSpeed.setText("");
								tvSpeed.setVisibility(View.GONE);
								llStyle.setVisibility(View.VISIBLE);
								downButton
										.setState(3);
								downButton
										.setCurrentText(AppButtonText.getButtonText(
												activity, app));
							} else {
								// 网络状态变化时暂停下载
								if (entity.getStatus() == 0
										&& (downLoadSC == 1
										|| downLoadSC == 2)) {
									// In this list only records with status 0 are paused: they are
									// set to 1, handed to the download dispatcher and saved.
									entity.setStatus(1);
									com.drasaza.market.util.network.downloads.DownloadManager
											.dispatchTask(activity, entity);
									DownloadDao.updateStatus(
											activity, entity);
								}

								tvSpeed.setVisibility(View.VISIBLE);
								llStyle.setVisibility(View.GONE);

								long downloadSize = entity
										.getDownloadSize();
								entity.getDownloadBeforeSize();
								// Stores the current size as the previous one for the next pass.
								entity.setDownloadBeforeSize(downloadSize);

								if (downloadSize == 0) {
									tvSpeed.setText(R.string.download_connecting);
								} else {
									// app.getSize() is multiplied by 1024 before it is passed as
									// the total.
									tvSpeed.setText(DownloadFormatter
											.formatSpeedAndRemaining(
													downloadSize,
													entity.getmCurrentSpeed(),
													app.getSize() * 1024L));
								}

								if (entity.getStatus() == 1) {
									tvSpeed.setText(R.string.pause);
									downButton
											.setState(2);
									downButton
											.setCurrentText(AppButtonText.getButtonText(
													activity, app));
								} else if (entity.getStatus() == 0) {
									downButton
											.setState(1);
									// Percent done. Example: 5,242,880 downloaded and size 10,240
									// give 100 × 5,242,880 / 10,240 = 51,200, then / 1024 = 50.0.
									downButton.setProgress("", 100L * downloadSize / entity.getSize() / 1024.0F);
								} else {
									downButton
											.setState(0);
									tvSpeed.setVisibility(View.GONE);
									llStyle.setVisibility(View.VISIBLE);
									downButton
											.setCurrentText(AppButtonText.getButtonText(
													activity, app));
								}
							}
						} else {
							// No download record: the row shows its default button text and style.
							tvSpeed.setText("");
							tvSpeed.setVisibility(View.GONE);
							llStyle.setVisibility(View.VISIBLE);
							downButton
									.setState(0);
							downButton
									.setCurrentText(AppButtonText.getButtonText(
											activity, app));
						}
					}

				}
			}
			// The nested cards get the same network flag, so all three lists pause in the same
			// pass.
			updateHeaderDownloads(downLoadSC);
			updateBigGameDownloads(downLoadSC);

			// Saved last, so a switch into type 0 triggers downLoadSC 2 on one pass only.
			lastNetworkType = networkType;
		}
	}

	/**
	 * Same row logic as refreshDownloadStates, applied to the new-apps card's list; here the pause
	 * step applies to any record whose status is not 2, not only status 0.
	 */
	public void updateHeaderDownloads(int downLoadSC) {
		if (newAppList == null)
			return;

		int firstVisiblePosition = 0;
		int lastVisiblePosition = newAppList.getChildCount();

		for (int i = firstVisiblePosition, j = 0; i < lastVisiblePosition; i++, j++) {
			View view = newAppList.getChildAt(j);

			ProgressButton downButton = (ProgressButton) view
					.findViewById(id.btn_download);

			TextView tvSpeed = (TextView) view.findViewById(id.tv_speed);
			LinearLayout llStyle = (LinearLayout) view.findViewById(id.ll_style);

			if (downButton != null) {
				final AppEntity app = (AppEntity) downButton.getTag();

				String url = "";
				if (!StringUtils.isEmpty(app.getFileLink())) {
					if (!app.getFileLink().toLowerCase().contains("http")) {
						url = app.getFileLink();
					}
				} else if (!StringUtils.isEmpty(app.getFileData())) {
					if (!app.getFileData().toLowerCase().contains("http")) {
						url = app.getFileData();
					}
				}

				if (!StringUtils.isEmpty(url)) {
					downButton.setCurrentText("下载");
					final String link = url;
					downButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ToastUtil.showToast(activity, link);
						}
					});
					downButton.setButtonColor(Color.GRAY);
				} else {
					final DownloadEntity entity = DownloadManager
							.getDownloadByAppId(activity, app.getAppId());
					if (entity != null) {
						if (entity.getStatus() == 2) {
							tvSpeed.setText("");
							tvSpeed.setVisibility(View.GONE);
							llStyle.setVisibility(View.VISIBLE);
							downButton.setState(3);
							downButton
									.setCurrentText(AppButtonText.getButtonText(
											activity, app));
						} else {
							// 网络状态变化时暂停下载
							if (downLoadSC == 1 || downLoadSC == 2) {
								// Sets status 1 even on records that are already 1 or in another
								// state, then dispatches and saves them.
								entity.setStatus(1);
								com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity,
										entity);
								DownloadDao.updateStatus(activity, entity);
							}

							tvSpeed.setVisibility(View.VISIBLE);
							llStyle.setVisibility(View.GONE);

							long downloadSize = entity.getDownloadSize();
							entity.getDownloadBeforeSize();
							entity.setDownloadBeforeSize(downloadSize);

							if (downloadSize == 0) {
								tvSpeed.setText(R.string.download_connecting);
							} else {
								tvSpeed.setText(DownloadFormatter
										.formatSpeedAndRemaining(downloadSize,
												entity.getmCurrentSpeed(),
												app.getSize() * 1024L));
							}

							if (entity.getStatus() == 1) {
								tvSpeed.setText(R.string.pause);
								downButton.setState(2);
								downButton
										.setCurrentText(AppButtonText.getButtonText(
												activity, app));
							} else if (entity.getStatus() == 0) {
								downButton
										.setState(1);
								downButton.setProgress("", 100L * downloadSize / entity.getSize() / 1024.0F);
							} else {
								downButton.setState(0);
								tvSpeed.setVisibility(View.GONE);
								llStyle.setVisibility(View.VISIBLE);
								downButton
										.setCurrentText(AppButtonText.getButtonText(
												activity, app));
							}
						}
					} else {
						tvSpeed.setText("");
						tvSpeed.setVisibility(View.GONE);
						llStyle.setVisibility(View.VISIBLE);
						downButton.setState(0);
						downButton
								.setCurrentText(AppButtonText.getButtonText(
										activity, app));
					}
				}

			}
		}
	}

	/**
	 * Same logic again for the large-games card's list; the speed and style views are looked up
	 * only for rows that have a download button.
	 */
	public void updateBigGameDownloads(int downLoadSC) {
		if (bigGameList == null)
			return;

		int firstVisiblePosition = 0;
		int lastVisiblePosition = bigGameList.getChildCount();

		for (int i = firstVisiblePosition, j = 0; i < lastVisiblePosition; i++, j++) {
			View view = bigGameList.getChildAt(j);

			ProgressButton downButton = (ProgressButton) view
					.findViewById(id.btn_download);

			if (downButton != null) {
				TextView tvSpeed = (TextView) view.findViewById(id.tv_speed);
				LinearLayout llStyle = (LinearLayout) view.findViewById(id.ll_style);
				final AppEntity app = (AppEntity) downButton.getTag();

				String url = "";
				if (!StringUtils.isEmpty(app.getFileLink())) {
					if (!app.getFileLink().toLowerCase().contains("http")) {
						url = app.getFileLink();
					}
				} else if (!StringUtils.isEmpty(app.getFileData())) {
					if (!app.getFileData().toLowerCase().contains("http")) {
						url = app.getFileData();
					}
				}

				if (!StringUtils.isEmpty(url)) {
					downButton.setCurrentText("下载");
					final String link = url;
					downButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ToastUtil.showToast(activity, link);
						}
					});
					downButton.setButtonColor(Color.GRAY);
				} else {
					final DownloadEntity entity = DownloadManager
							.getDownloadByAppId(activity, app.getAppId());
					if (entity != null) {
						if (entity.getStatus() == 2) {
							tvSpeed.setText("");
							tvSpeed.setVisibility(View.GONE);
							llStyle.setVisibility(View.VISIBLE);
							downButton.setState(3);
							downButton
									.setCurrentText(AppButtonText.getButtonText(
											activity, app));
						} else {
							// 网络状态变化时暂停下载
							if (downLoadSC == 1 || downLoadSC == 2) {
								// As in the new-apps list, every record not at status 2 is set to
								// 1, dispatched and saved.
								entity.setStatus(1);
								com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity,
										entity);
								DownloadDao.updateStatus(activity, entity);
							}

							tvSpeed.setVisibility(View.VISIBLE);
							llStyle.setVisibility(View.GONE);

							long downloadSize = entity.getDownloadSize();
							entity.getDownloadBeforeSize();
							entity.setDownloadBeforeSize(downloadSize);

							if (downloadSize == 0) {
								tvSpeed.setText(R.string.download_connecting);
							} else {
								tvSpeed.setText(DownloadFormatter
										.formatSpeedAndRemaining(downloadSize,
												entity.getmCurrentSpeed(),
												app.getSize() * 1024L));
							}

							if (entity.getStatus() == 1) {
								tvSpeed.setText(R.string.pause);
								downButton.setState(2);
								downButton
										.setCurrentText(AppButtonText.getButtonText(
												activity, app));
							} else if (entity.getStatus() == 0) {
								downButton
										.setState(1);
								downButton.setProgress("", 100L * downloadSize / entity.getSize() / 1024.0F);
							} else {
								downButton.setState(0);
								tvSpeed.setVisibility(View.GONE);
								llStyle.setVisibility(View.VISIBLE);
								downButton
										.setCurrentText(AppButtonText.getButtonText(
												activity, app));
							}
						}
					} else {
						tvSpeed.setText("");
						tvSpeed.setVisibility(View.GONE);
						llStyle.setVisibility(View.VISIBLE);
						downButton.setState(0);
						downButton
								.setCurrentText(AppButtonText.getButtonText(
										activity, app));
					}
				}

			}
		}
	}

}
