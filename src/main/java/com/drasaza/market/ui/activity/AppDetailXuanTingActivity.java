/*
 * Shows one app's detail screen: a collapsing header with icon, blurred backdrop, tags and tip
 * badges, three tabbed pages, and a bottom bar for download, recommend, comment, favorite and
 * share actions. The app entity comes from the launching intent. It is replaced by the server's
 * detail when the AppViewRequest answers, and is then bound to the header and the pages. Requests
 * go out through RequestManager, and their answers are handled in onHttpResponse, which branches
 * on the response class. A handler message re-posted every second refreshes the download button
 * from the local download record, the installed version and the network type, while FavDao,
 * TypeDao and AppSettings hold the favorite, recommend, cool-down and daily-task state that the
 * click handlers check first.
 */
package com.drasaza.market.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.database.FavDao;
import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.data.entity.ReplyEntity;
import com.drasaza.market.http.request.AddCommentRequest;
import com.drasaza.market.http.request.AddFavoriteRequest;
import com.drasaza.market.http.request.AddReplyRequest;
import com.drasaza.market.http.request.AppViewRequest;
import com.drasaza.market.http.request.CancelFavoriteV2Request;
import com.drasaza.market.http.request.DailyShareTaskRequest;
import com.drasaza.market.http.request.LoveAppRequest;
import com.drasaza.market.http.response.AppDetailResponse;
import com.drasaza.market.http.response.CanFanLiResponse;
import com.drasaza.market.http.response.DailyDownResponse;
import com.drasaza.market.http.response.DailyShareResponse;
import com.drasaza.market.http.response.DocommentResponse;
import com.drasaza.market.http.response.FavCancelResponse;
import com.drasaza.market.http.response.FavResponse;
import com.drasaza.market.http.response.LoveResponse;
import com.drasaza.market.http.response.ReplyResponse;
import com.drasaza.market.http.response.ReportResponse;
import com.drasaza.market.http.response.SuggestResponse;
import com.drasaza.market.ui.adapter.AppTypePagerAdapter;
import com.drasaza.market.ui.fragment.AppDetailFragment;
import com.drasaza.market.ui.fragment.AppGiftFragment;
import com.drasaza.market.ui.fragment.CommentFragment;
import com.drasaza.market.ui.widget.CustomView.BorderTextView;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeButton;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeImageButton;
import com.drasaza.market.ui.widget.CustomView.FivePointedStarView;
import com.drasaza.market.ui.widget.CustomView.ProgressButtonColor;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * app详情布局
 */

@SuppressWarnings({"unchecked", "deprecation"})
public class AppDetailXuanTingActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener {
	// The message that drives the refresh loop in onHandlerMessage.
	private final int msgRefresh = 1;// 用于网络状况改变时更新UI
	// Request code matched in onActivityResult to send a reply; the comment flow uses the literal
	// 1 instead, and cpRequestCode marks the manufacturer screen.
	private final int replyRequestCode = 2;
	// CPActivity is started with this code from the tv_cp click, and a RESULT_OK coming back under
	// it finishes this screen.
	private final int cpRequestCode = 3;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private AppTypePagerAdapter pagerAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private AppBarLayout appBarLayout;
	private CommentFragment commentPage;
	private AppGiftFragment giftPage;
	// Gates the one-second refresh tick: set in initViews, onResume and onRestart, cleared in
	// onPause, so ticks while paused only re-arm the timer.
	private boolean isForeground = false;
	// Starts as the entity passed under "extra_app" and is swapped for the server detail on a
	// successful AppDetailResponse; the click handlers, the tick and most response branches read
	// it, so it must be set before any of them run.
	private AppEntity app;
	private UMShareListener shareListener;
	private ShareAction shareAction;
	private UMShareAPI shareApi;
	private View headView;
	private Toolbar toolbar;
	private RelativeLayout titleLayout;
	private AppDetailFragment detailPage;
	private DynamicImageView photoView;
	private DynamicImageView smallIcon;
	private TextView titleView;
	private DynamicImageView backgroundView;
	private ImageView blackblueArea;
	// Created lazily on the first bindAppDetail and reused by later binds.
	private TipAdapter tipAdapter;
	private ListView tipListView;
	private RelativeLayout docommentLayout;
	private RelativeLayout detailAppLayout;
	private List<Fragment> fragments;
	private List<String> titles;// 标题列表
	private RelativeLayout splashArea;
	private RelativeLayout detailArea;
	private ImageView loadingView;
	private Animation loadingAnimation;
	private TextView loveCountView;
	private ColorPressChangeButton suggestButton; // 推荐button
	private ColorPressChangeImageButton customerServiceButton;
	private ProgressButtonColor redownloadButton;
	private ProgressButtonColor progressButton;
	// Kept for TipAdapter.getView, which inflates its rows from it.
	private LayoutInflater inflater2;
	private boolean canSubmitComment = true;// 用于防止评论重复提交
	private boolean canSubmitReply = true;// 用于防止回复重复提交
	// Network type seen on the previous tick; the tick compares it with the current type to notice
	// a change to type 0, and -1 is the start value before initViews reads the real one.
	private int networkType = -1;// 网络类型
	// While false, suggest() sends nothing, so a second tap cannot queue a second recommend
	// request; this class only ever clears it.
	public boolean canSuggest = true;
	private int appBarState = 0;// 为1，展开状态；为2，收缩状态；为0，中间状态。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail_xuanting);
		initViews();
	}

	private void initViews() {
		inflater2 = LayoutInflater.from(activity);
		// Baseline for the change detection in onHandlerMessage, so the first tick does not treat
		// the current network as new.
		networkType = NetworkUtils.getNetworkType(activity);
		isForeground = true;

		// This queues the first refresh tick. onHandlerMessage reads app, which initShare below sets, so
		// this message must not be handled before that call has run.
		handler.sendEmptyMessage(msgRefresh);
		setupColorArea();
		initShare();

		findViewById(R.id.ll_back).setOnClickListener(clickListener);
		findViewById(R.id.btn_download).setOnClickListener(clickListener);

		CollapsingToolbarLayout collapse_toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
		collapse_toolbar.setTitleEnabled(false);// 这行造成了scrim上不显示标题
		// The collapsed header takes the user's skin color, like the refresh spinner, loading icon
		// and tab indicator below.
		collapse_toolbar.setContentScrimColor(AppSettings.getSkinColor(activity));

		appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
		appBarLayout.addOnOffsetChangedListener(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// The refresh spinner stops 100 pixels below the top edge.
		swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
		swipeRefreshLayout.setColorSchemeColors(AppSettings.getSkinColor(activity));
		swipeRefreshLayout.setOnRefreshListener(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Two 45dp units plus half the status bar; at density 3 with a 72px status bar this gives
		// 135 * 2 + 36 = 306 px, which also becomes the app bar's collapsed height.
		int toolbarHeight = dipToPx(activity) * 2 + statusBarHeight / 2;
		CollapsingToolbarLayout.LayoutParams p = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
		p.height = toolbarHeight;
		appBarLayout.setMinimumHeight(toolbarHeight);
		toolbar.setLayoutParams(p);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.addOnPageChangeListener(pageChangeListener);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);

		headView = findViewById(R.id.appdetail_head);
		titleLayout = (RelativeLayout) headView.findViewById(R.id.rl_title);// toolbar
		RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
		// The title bar grows by the status bar height so its content sits below the status bar
		// when drawn behind it.
		lpTitle.height = lpTitle.height + statusBarHeight;
		titleLayout.setLayoutParams(lpTitle);

		docommentLayout = (RelativeLayout) findViewById(R.id.rl_docomment);
		detailAppLayout = (RelativeLayout) findViewById(R.id.ll_detail_app);
		// Page 0 is selected first, and onPageSelected shows the comment bar only on page 1, so it
		// starts hidden.
		docommentLayout.setVisibility(View.GONE);
		detailAppLayout.setOnClickListener(clickListener);

		suggestButton = (ColorPressChangeButton) findViewById(R.id.btn_suggest);
		suggestButton.setOnClickListener(clickListener);
		customerServiceButton = (ColorPressChangeImageButton) findViewById(R.id.btn_CustomerService);
		customerServiceButton.setOnClickListener(clickListener);
		// Hidden until a detail response reports isDisplayService.
		customerServiceButton.setVisibility(View.GONE);

		findViewById(R.id.ib_fav).setOnClickListener(clickListener);
		progressButton = (ProgressButtonColor) findViewById(R.id.progessButton);
		progressButton.setOnClickListener(clickListener);
		findViewById(R.id.ib_share).setOnClickListener(clickListener);
		findViewById(R.id.ll_docomment).setOnClickListener(clickListener);

		redownloadButton = (ProgressButtonColor) findViewById(R.id.redownload);
		redownloadButton.setCurrentText("重新下载");
		// Drops the stored download for this app, then starts a fresh one from the current entity.
		redownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager.removeDownloadById(activity, app.getAppId());
				AppButtonText.startDownload(activity, app);
			}
		});

		titleView = (TextView) findViewById(R.id.tv_title);
		smallIcon = (DynamicImageView) findViewById(R.id.small_icon);

		photoView = (DynamicImageView) headView.findViewById(R.id.div_photo);
		blackblueArea = (ImageView) headView.findViewById(R.id.blackblue_area);
		backgroundView = (DynamicImageView) headView.findViewById(R.id.appdetail_background);
		loveCountView = (TextView) findViewById(R.id.app_getLoved);

		detailArea = (RelativeLayout) findViewById(R.id.appdetail_area);
		splashArea = (RelativeLayout) findViewById(R.id.splashArea);
		loadingView = (ImageView) findViewById(R.id.iv_loading);
		// The splash area and spinning icon cover the screen until the first detail response
		// arrives; showLoading(true) below repeats this state.
		splashArea.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setColorFilter(AppSettings.getSkinColor(activity));
		loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
		loadingView.startAnimation(loadingAnimation);

		showLoading(true);

		// Both calls read app, which initShare has just taken from the intent.
		refreshFavState();
		requestAppDetail();
	}

	// Used when commenting without a user id.
	private void openLogin() {
		startActivity(new Intent(activity, LoginActivity.class));
	}

	// The argument is unused; the result is always 45dp in pixels for the current activity.
	private int dipToPx(Context context) {
		return DownloadFormatter.dpToPx(activity, 45.0f);
	}

	// Fills the header and pages from app; runs after each successful detail response, first from
	// the initial load and again after each pull-to-refresh.
	private void bindAppDetail() {
		// Only the first bind creates the adapter; later binds reuse it with a new tip list.
		if (tipAdapter == null) {
			tipAdapter = new TipAdapter();
		}

		titleView.setText(app.getTitle());
		titleView.setVisibility(View.GONE);
		// The small icon and title are hidden here and shown only when onOffsetChanged sees the
		// header fully collapsed.
		smallIcon.setAngle(5.0f);
		smallIcon.setNeedCircle(false);
		registerImageView(smallIcon);
		smallIcon.loadImage(app.getIcon());
		smallIcon.setVisibility(View.GONE);

		photoView.setAgentValue(20f);
		photoView.setmBorderWidth(0); // 5
		photoView.setNeedCircle(true);
		registerImageView(photoView);
		photoView.setBackgroundResource(0); // R.color.white
		photoView.loadImage(app.getIcon());

		// 用高斯模糊来实现背景模糊
		Glide.with(activity).load(app.getIcon()).dontAnimate().placeholder(R.color.black).thumbnail(0.1f).bitmapTransform(new Transformation[] {new BlurTransformation(activity, 25, 3)}).into(new SimpleTarget(250, 250) {
			@Override
			public void onResourceReady(Object bitmap, GlideAnimation glideAnimation) {
				GlideBitmapDrawable bitmap2 = (GlideBitmapDrawable) bitmap;
				backgroundView.setImageBitmap(bitmap2.getBitmap());
				blackblueArea.setVisibility(View.VISIBLE);
			}
		});

		((TextView) headView.findViewById(R.id.tv_type)).setText(app.getTitle());
		((TextView) headView.findViewById(R.id.tv_aunthor)).setText(app.getTypeName() + " | " + DownloadFormatter.formatSizeLarge(app.getSize()) + " | v" + app.getVersion());

		// On a refresh the pager already exists, so only the comment page receives the new entity;
		// the detail and gift pages and the tab titles keep the values from the first bind.
		if (viewPager.getAdapter() != null) {
			commentPage.setAppEntity(app);
		} else {
			CommentFragment commentFragment = new CommentFragment();
			AppGiftFragment appGiftFragment = new AppGiftFragment();
			detailPage = new AppDetailFragment();
			fragments = new ArrayList<Fragment>();

			commentPage = commentFragment.newInstance(app);
			giftPage = appGiftFragment.newInstance(app);
			detailPage = detailPage.newInstance(app);

			// The order detail, comments, third page must match the titles list and the indices
			// used by onPageSelected and by the comment-count update on tab 1.
			fragments.add(detailPage);
			fragments.add(commentPage);
			fragments.add(giftPage);

			// 标签页的标题，可设置不同的显示内容
			titles = new ArrayList<String>();
			titles.add("应用详情");
			titles.add(getString(R.string.detail_comment, "" + app.getCommentSum()));

			// The third tab reads "gift" when the app has gifts, otherwise the count of other
			// versions when there are any, otherwise the suggest label.
			if (app.getGiftSum() > 0) {
				titles.add("礼包");
			} else {
				if (app.getOtherVersionSum() > 0) {
					titles.add(getString(R.string.detail_version1, "" + app.getOtherVersionSum()));
				} else {
					titles.add(getString(R.string.detail_suggest));
				}
			}

			// 添加tab
			tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
			tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
			tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
			pagerAdapter = new AppTypePagerAdapter(getSupportFragmentManager(), fragments, titles);
			viewPager.setAdapter(pagerAdapter);
			tabLayout.setupWithViewPager(viewPager);
			tabLayout.setSelectedTabIndicatorColor(AppSettings.getSkinColor(activity));// 底线颜色
			tabLayout.setSelectedTabIndicatorHeight(DownloadFormatter.dpToPx(activity, 2.5f));// 底线高度
			tabLayout.setTabTextColors(Color.BLACK, AppSettings.getSkinColor(activity)); // 未选中标题颜色，选中标题颜色
		}

		final View ll_style_all = findViewById(R.id.ll_style_all);
		LinearLayout ll_style = (LinearLayout) findViewById(R.id.ll_style);
		// Cleared first so a refresh does not append a second copy of the tags.
		ll_style.removeAllViews();
		if (!StringUtils.isEmpty(app.getStyle())) {
			ll_style_all.setVisibility(View.VISIBLE);
			// The pipe is escaped because split takes a regex; a style of "RPG|Action" yields two
			// bordered tags, each with a right margin of the size3 dimension.
			String[] styles = app.getStyle().split("\\|");
			int padding_horizontal = getResources().getDimensionPixelSize(R.dimen.size3);
			int padding_vertical = getResources().getDimensionPixelSize(R.dimen.size1);
			for (int j = 0; j < styles.length; j++) {
				RelativeLayout rl = new RelativeLayout(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = padding_horizontal;
				BorderTextView textView = new BorderTextView(activity);
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setTextSize(10);
				textView.setGravity(Gravity.CENTER);
				textView.setText(styles[j]);
				textView.setPadding(padding_horizontal, padding_vertical, padding_horizontal, padding_vertical);
				rl.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				ll_style.addView(rl, lp);
			}
		} else {
			ll_style.setVisibility(View.GONE);
		}

		// The tip list always holds one row, built from the four pipe-separated codes.
		List<TipInfo> tips = new ArrayList<TipInfo>();
		TipInfo tip = new TipInfo();
		if (!StringUtils.isEmpty(app.getmTip())) {
			String[] mtips = app.getmTip().split("\\|");
			// Each code maps to an icon and label only for the values tested below; with any field
			// count other than four, or an unknown value, that TipInfo field keeps its zero icon
			// and null text, yet the row is still shown.
			if (mtips.length == 4) {

				// Example: "1|4|6|9" gives "safe", "needs network", "no Google needed" and
				// "contains ads".
				if (mtips[0].equals("1")) {
					tip.safeIcon = R.drawable.app_safe;
					tip.safeText = "安全";
				}
				if (mtips[0].equals("2")) {
					tip.safeIcon = R.drawable.app_unsafe;
					tip.safeText = "不安全";
				}

				if (mtips[1].equals("3")) {
					tip.networkIcon = R.drawable.app_wifi;
					tip.networkText = "无需网络";
				}
				if (mtips[1].equals("4")) {
					tip.networkIcon = R.drawable.app_nowifi;
					tip.networkText = "需要网络";
				}
				if (mtips[1].equals("5")) {
					tip.networkIcon = R.drawable.app_nowifi;
					tip.networkText = "需要VPN";
				}

				if (mtips[2].equals("6")) {
					tip.googleIcon = R.drawable.app_googleplay;
					tip.googleText = "免谷歌";
				}
				if (mtips[2].equals("7")) {
					tip.googleIcon = R.drawable.app_nogoogleplay;
					tip.googleText = "需要谷歌";
				}

				if (mtips[3].equals("8")) {
					tip.adIcon = R.drawable.app_ad;
					tip.adText = "无广告";
				}
				if (mtips[3].equals("9")) {
					tip.adIcon = R.drawable.app_noad;
					tip.adText = "含广告";
				}
			}

			tips.add(tip);
			tipAdapter.setTips(tips);
			tipListView = (ListView) headView.findViewById(R.id.listView);
			tipListView.setAdapter(tipAdapter);
			tipListView.setVisibility(View.VISIBLE);
			// The list is display only: touch, scrolling and scroll bars are turned off.
			tipListView.setEnabled(false);
			tipListView.setVerticalScrollBarEnabled(false);
			tipListView.setScrollbarFadingEnabled(false);
			tipListView.setFastScrollEnabled(false);
		} else {
			tipListView = (ListView) headView.findViewById(R.id.listView);
			tipListView.setVisibility(View.GONE);
		}

		((TextView) headView.findViewById(R.id.tv_report)).setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		viewPager = null;
		tabLayout = null;
		pagerAdapter = null;
		swipeRefreshLayout = null;
		appBarLayout = null;
		commentPage = null;
		giftPage = null;
		shareListener = null;
		shareAction = null;
		shareApi = null;
		headView = null;
		toolbar = null;
		titleLayout = null;
		detailPage = null;
		photoView = null;
		smallIcon = null;
		titleView = null;
		backgroundView = null;
		blackblueArea = null;
		tipAdapter = null;
		tipListView = null;
		docommentLayout = null;
		detailAppLayout = null;
		fragments = null;
		titles = null;
		splashArea = null;
		detailArea = null;
		loadingView = null;
		loadingAnimation = null;
		suggestButton = null;
		customerServiceButton = null;

		handler.removeMessages(msgRefresh);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isForeground = true;
	}

	// Besides the share setup, this is where app is first read from the intent, so it has to run
	// before anything else that reads app.
	private void initShare() {
		app = (AppEntity) getIntent().getSerializableExtra("extra_app");
		shareListener = new ShareResultListener();
		shareApi = UMShareAPI.get(activity);
		shareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL).setShareboardclickCallback(new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				boolean isGoOn = true;
				// The WeChat variants and QQ need their client installed; for those a toast names
				// the platform and nothing is shared.
				if ((share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE || share_media == SHARE_MEDIA.WEIXIN_FAVORITE || share_media == SHARE_MEDIA.QQ) && !shareApi.isInstall(activity, share_media)) {
					Toast.makeText(activity, "您未安装" + getPlatformName(share_media) + "无法分享", Toast.LENGTH_SHORT).show();
					isGoOn = false;
				}

				if (isGoOn) {
					// The shared web page is built from the app id, titled with the app's title
					// and version, described by its content, and uses the icon as its thumbnail.
					UMWeb web = new UMWeb("http://m.gamestore.example/Android/View/" + app.getAppId() + "/");
					web.setTitle(app.getTitle() + " " + app.getVersion() + "安卓游戏下载");
					web.setDescription(app.getContent());
					web.setThumb(new UMImage(activity, app.getIcon()));

					// Each pick builds its own ShareAction for the chosen platform; the result
					// arrives in shareListener.
					ShareAction shareAction = new ShareAction(activity).withText(app.getContent()).withMedia(web).setPlatform(share_media).setCallback(shareListener);
					shareAction.share();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// The spinner is stopped in onHttpResponse, which clears refreshing before it looks at the
		// response type.
		requestAppDetail();
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// Pull-to-refresh works only while the header is fully expanded, so a downward drag on a
		// collapsed header scrolls instead of refreshing.
		if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(verticalOffset == 0);
		if (verticalOffset == 0) {// 若处于展开状态
			// appBarState makes the icon and title visibility change only when a state is entered,
			// not on every offset callback.
			if (appBarState != 1) {
				smallIcon.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
			}
			appBarState = 1;
		} else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {// 若处于收缩状态
			if (appBarState != 2) {
				smallIcon.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
			}
			appBarState = 2;
		} else {
			if (appBarState != 0) {

			}
			appBarState = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and they are not passed to the share API
		// either.
		if (resultCode == Activity.RESULT_OK) {
			// Code 1 is the comment screen; a second result while a submission is pending returns
			// at once, and the flag is reset in onHttpResponse.
			if (requestCode == 1) {
				if (!canSubmitComment) {
					return;
				} // 防止重复提交
				canSubmitComment = false;
				// A missing star rating counts as 3.
				int star = data.getIntExtra("extra_star", 3);
				String content = data.getStringExtra("extra_content");
				showLoadingDialog();
				// The comment carries the app, class and view ids, the user id, the version name
				// of the installed copy of this app, and this market's own versionCode.
				AddCommentRequest request = new AddCommentRequest(CommentEntity.class, app.getAppId(), app.getClassId(), AppSettings.getUserId(activity), content, star, NetworkUtils.getInstalledVersionName(activity, app.getPackageName()), app.getViewId(), versionCode);
				// The response keeps the submitted text so that a failed submission can store it
				// under the app and user key.
				DocommentResponse response = new DocommentResponse();
				response.setContent(content);
				RequestManager.execute(activity, request, response);
			}

			if (requestCode == replyRequestCode) {
				if (!canSubmitReply) {
					return;
				}
				canSubmitReply = false;
				// A missing comment id is sent as 0.
				long comment_id = data.getLongExtra("extra_comment_id", 0);
				String content = data.getStringExtra("extra_content");
				showLoadingDialog();
				AddReplyRequest request = new AddReplyRequest(ReplyEntity.class, comment_id, AppSettings.getUserId(activity), content, versionCode);
				ReplyResponse response = new ReplyResponse(comment_id);
				RequestManager.execute(activity, request, response);
			}
			if (requestCode == cpRequestCode) {
				finish();
			}

			// Share clients also report through onActivityResult; this forward runs for RESULT_OK
			// only, and the early returns above skip it.
			UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
		}
	}

	// Swaps between the splash with spinning icon and the detail area; hiding also stops the
	// animation.
	private void showLoading(boolean show) {
		if (!show) {
			loadingView.clearAnimation();
			detailArea.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			splashArea.setVisibility(View.GONE);
		} else {
			detailArea.setVisibility(View.GONE);
			loadingView.startAnimation(loadingAnimation);
			loadingView.setVisibility(View.VISIBLE);
			splashArea.setVisibility(View.VISIBLE);
		}
	}

	// Display name used in share toasts: SINA and the WeChat variants get local names, QZONE shows
	// as "QQ", and any other platform uses its enum name, such as "SMS".
	private String getPlatformName(SHARE_MEDIA platform) {
		String name = "";
		switch (platform) {
			case SINA:
				name = "新浪";
				break;
			case QZONE:
				name = "QQ";
				break;
			case WEIXIN:
				name = "微信";
				break;
			case WEIXIN_CIRCLE:
				name = "微信";
				break;
			case WEIXIN_FAVORITE:
				name = "微信";
				break;
			default:
				name = platform.name();
				break;
		}
		return name;
	}

	// The star takes the skin color when the local favorite store holds this app id and is white
	// otherwise; the favorite responses call this again after updating the store.
	private void refreshFavState() {
		boolean isFav = FavDao.exists(activity, app.getAppId());
		FivePointedStarView ffsv = (FivePointedStarView) findViewById(R.id.ib_fav);
		int color = AppSettings.getSkinColor(activity);
		ffsv.setColor(isFav ? color : getResources().getColor(R.color.white));
	}

	private void requestAppDetail() {
		// The result is handled in the AppDetailResponse branch of onHttpResponse.
		AppViewRequest request = new AppViewRequest(AppEntity.class, app.getAppId(), versionCode);
		AppDetailResponse response = new AppDetailResponse();
		RequestManager.execute(activity, request, response);
	}

	@Override
	protected void onHttpResponse(HttpResponse r) {
		swipeRefreshLayout.setRefreshing(false);
		if (r instanceof AppDetailResponse) { // 请求app详情的返回
			// The splash is removed before the result is checked, so a failed load also shows the
			// detail area; a task error shows no toast here.
			showLoading(false);
			if (r.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity response = r.getBaseEntity();
				if (response.getCode() == 0) {
					AppEntity detail = (AppEntity) response;
					// The id is carried over from the entity being replaced, so later requests and
					// lookups keep using the id the screen was opened with.
					detail.setAppId(app.getAppId());
					app = detail;
					if (app.isDisplayService()) {
						customerServiceButton.setVisibility(View.VISIBLE);
					}
					refreshLove();
					bindAppDetail();
				} else {
					ToastUtil.showToast(activity, response.getMessage());
				}
			}
		} else if (r instanceof SuggestResponse) { // 请求"点击推荐"的返回
			if (r.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity response = r.getBaseEntity();
				if (response.getCode() == 0) {
					// The count is raised locally and the app is marked in TypeDao with type 1,
					// which refreshLove reads to show "recommended" and disable the button.
					app.setLove(app.getLove() + 1);
					TypeDao.insertTypedItem(activity, app.getAppId(), 1);
					refreshLove();
				} else {
					ToastUtil.showToast(activity, response.getMessage());
				}
			} else {
				ToastUtil.showToast(activity, r.getTaskErrorMessage());
			}
			// The detail page's enabled flag is set back whatever the outcome.
			detailPage.enabled = true;
			dismissLoadingDialog();
		} else if (r instanceof ReplyResponse) { // 请求"提交回复"的返回
			if (r.getTaskError() == AsyncTask.TaskError.NONE) {
				ToastUtil.showToast(activity, r.getBaseEntity().getMessage());
			} else {
				ToastUtil.showToast(activity, r.getTaskErrorMessage());
			}
			// Reply submission is allowed again and the dialog closes on success or failure.
			canSubmitReply = true;
			dismissLoadingDialog();
		} else if (r instanceof LoveResponse) { // 请求"我喜欢"的返回
			dismissLoadingDialog();
		} else if (r instanceof DocommentResponse) { // 请求"提交评论"的返回
			if (r.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity response = r.getBaseEntity();
				// Draft key made of app id and user id, for example app 1024 and user "u7" give
				// "1024_u7".
				String key = app.getAppId() + "_" + AppSettings.getUserId(activity);
				if (response.getCode() == 0) {
					// 获取app系统时间
					Date mDate = new Date(System.currentTimeMillis());// 获取当前时间
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strTime = simpleDateFormat.format(mDate);
					// The time is stored with seconds, but the cool-down check parses it with a
					// minute pattern; DateFormat.parse reads the leading part and ignores the
					// trailing seconds.
					AppSettings.setCommentColdTime(activity, strTime);// 记录评论完后的时间

					app.setCommentSum(app.getCommentSum() + 1);
					// Tab 1 is the comment tab, so its title shows the new total.
					tabLayout.getTabAt(1).setText(getString(R.string.detail_comment, "" + app.getCommentSum()));
					AppSettings.removePreference(activity, key);
				} else {
					// On a server rejection the text is kept under the key; on success the key is
					// removed above.
					AppSettings.putPreference(activity, key, ((DocommentResponse) r).getContent());
				}
				ToastUtil.showToast(activity, response.getMessage());
			} else {
				ToastUtil.showToast(activity, r.getTaskErrorMessage());
			}
			canSubmitComment = true;
			dismissLoadingDialog();
		} else if (r instanceof FavResponse) { // 请求"收藏"的返回
			if (r.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity response = r.getBaseEntity();
				if (response.getCode() == 0) {
					// The local favorite store changes only after the server accepts, and the star
					// is then recolored.
					FavDao.insert(activity, app);
					ToastUtil.showToast(activity, R.string.detail_fav_success);
					refreshFavState();
				}
			}
		} else if (r instanceof FavCancelResponse) { // 请求"取消收藏"的返回
			if (r.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity response = r.getBaseEntity();
				if (response.getCode() == 0) {
					FavDao.deleteByAppId(activity, app.getAppId());
					ToastUtil.showToast(activity, R.string.detail_unfav_success);
					refreshFavState();
				}
			}
		} else if (r instanceof ReportResponse) { // 请求"举报"的返回
			if (r.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity response = r.getBaseEntity();
				if (response.getCode() == 0) {
					ToastUtil.showToast(activity, "举报成功");
				}
			} else {
				ToastUtil.showToast(activity, r.getTaskErrorMessage());
			}
		} else if (r instanceof DailyShareResponse) { // 请求"每日分享"的返回
			if (r.getTaskError() == AsyncTask.TaskError.NONE) {
				// Both daily-task answers are MissionEntity; on code 0 the current time is stored,
				// which the share listener compares by calendar day.
				MissionEntity mission = (MissionEntity) r.getBaseEntity();
				if (mission.getCode() == 0) {
					// 得到app系统时间
					Date mDate = new Date(System.currentTimeMillis());// 获取当前时间
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strTime = simpleDateFormat.format(mDate);
					AppSettings.setDailyShare(activity, strTime);
				}
			}
		} else if (r instanceof DailyDownResponse) { // 请求"每日下载"的返回
			if (r.getTaskError() == AsyncTask.TaskError.NONE) {
				MissionEntity mission = (MissionEntity) r.getBaseEntity();
				if (mission.getCode() == 0) {
					// 得到app系统时间
					Date mDate = new Date(System.currentTimeMillis());// 获取当前时间
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strTime = simpleDateFormat.format(mDate);
					AppSettings.setDailyDownload(activity, strTime);
				}
			}
		} else if (r instanceof CanFanLiResponse) {
			// This answer is passed straight on to the detail page.
			detailPage.onResponse(r);
		}
	}

	@Override
	public void onBackPressed() {
		// finish() runs before the default back handling, which also finishes the activity.
		finish();
		super.onBackPressed();
	}

	// Sends the favorite request with user id, phone device id, app id and StorageUtils' device
	// id; the local store is updated when FavResponse returns code 0.
	private void addFavorite(String identity) {
		String userId = AppSettings.getUserId(activity);
		// getDeviceId needs the READ_PHONE_STATE permission; an empty id only shows a toast, and
		// the request is still sent with it.
		String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (StringUtils.isEmpty(deviceId)) {
			ToastUtil.showToast(activity, "请允许程序读取您的设备号");
		}
		String serial = StorageUtils.getDeviceId();
		AddFavoriteRequest request = new AddFavoriteRequest(BaseEntity.class, userId, deviceId, identity, serial, versionCode);
		FavResponse response = new FavResponse();
		RequestManager.execute(activity, request, response);
	}

	// Same as addFavorite but without the serial; FavCancelResponse removes the local entry on
	// code 0.
	private void cancelFavorite(String identity) {
		String userId = AppSettings.getUserId(activity);
		String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (StringUtils.isEmpty(deviceId)) {
			ToastUtil.showToast(activity, "请允许程序读取您的设备号");
		}
		CancelFavoriteV2Request request = new CancelFavoriteV2Request(BaseEntity.class, userId, deviceId, identity, versionCode);
		FavCancelResponse response = new FavCancelResponse();
		RequestManager.execute(activity, request, response);
	}

	// Shows the recommend count and labels the button "recommended" and disables it when TypeDao
	// already marks this app with type 1.
	public void refreshLove() {// 更新点赞数据
		// 设置点赞数量
		loveCountView.setText(app.getLove() + "人推荐");
		// 根据数据库，设置点赞状态
		boolean isTyped = TypeDao.hasTypedItem(activity, app.getAppId(), 1);
		if (isTyped) {
			suggestButton.setText("已推荐");
		} else {
			suggestButton.setText("推荐");
		}
		suggestButton.setEnabled(isTyped ? false : true);
	}

	private void suggest() {
		// The flag is cleared before the request, so taps before the answer send nothing more.
		if (canSuggest) {
			canSuggest = false;
			LoveAppRequest request = new LoveAppRequest(BaseEntity.class, app.getAppId(), versionCode);
			SuggestResponse response = new SuggestResponse(app.getAppId());
			RequestManager.execute(activity, request, response);
		}
	}

	/** 分享监听 */
	private class ShareResultListener implements UMShareListener {

		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			// Every successful share first toasts the platform's enum name.
			Toast.makeText(activity, share_media.name(), Toast.LENGTH_SHORT).show();

			// A WeChat favorite gets no thank-you toast but still counts toward the daily share
			// task.
			if (share_media.name().equals("WEIXIN_FAVORITE")) {
				if (!StringUtils.isEmpty(AppSettings.getUserId(activity))) {
					String myDailyShare = AppSettings.getDailyShare(activity);
					// With no stored time the task is sent at once; otherwise it is sent only when
					// year, month or day differ from the last stored share.
					if (StringUtils.isEmpty(myDailyShare)) {
						// 任务一：每日分享
						DailyShareTaskRequest request = new DailyShareTaskRequest(MissionEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
						DailyShareResponse response = new DailyShareResponse();
						RequestManager.execute(activity, request, response);
					} else {
						// The stored "yyyy-MM-dd HH:mm:ss" text parses with this pattern because
						// the seconds after the minutes are ignored; if parsing fails, nothing is
						// sent.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						try {
							Date dateTimeOfLastShare = df.parse(myDailyShare);
							Date dateTimeOfNow = new Date(System.currentTimeMillis());
							// 将上次分享时间和本次分享时间进行比较，是否是同一天。
							Calendar calendar1 = Calendar.getInstance();
							Calendar calendar2 = Calendar.getInstance();
							calendar1.setTime(dateTimeOfLastShare);
							calendar2.setTime(dateTimeOfNow);
							int year1 = calendar1.get(Calendar.YEAR);
							int month1 = calendar1.get(Calendar.MONTH);
							int date1 = calendar1.get(Calendar.DATE);
							int year2 = calendar2.get(Calendar.YEAR);
							int month2 = calendar2.get(Calendar.MONTH);
							int date2 = calendar2.get(Calendar.DATE);

							if (year1 != year2 || month1 != month2 || date1 != date2) {
								// 任务一：每日分享
								DailyShareTaskRequest requestr = new DailyShareTaskRequest(MissionEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
								DailyShareResponse response = new DailyShareResponse();
								RequestManager.execute(activity, requestr, response);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (share_media == SHARE_MEDIA.MORE || share_media == SHARE_MEDIA.EMAIL || share_media == SHARE_MEDIA.FLICKR || share_media == SHARE_MEDIA.FOURSQUARE || share_media == SHARE_MEDIA.TUMBLR ||
					share_media == SHARE_MEDIA.POCKET || share_media == SHARE_MEDIA.PINTEREST || share_media == SHARE_MEDIA.INSTAGRAM || share_media == SHARE_MEDIA.GOOGLEPLUS || share_media == SHARE_MEDIA.YNOTE || share_media == SHARE_MEDIA.EVERNOTE) {
			} else {
				// Every other platform gets the thank-you toast and the same once-a-day task check
				// as the WeChat favorite branch.
				Toast.makeText(activity, "分享成功，感谢您支持星河乐园", Toast.LENGTH_SHORT).show();
				if (!StringUtils.isEmpty(AppSettings.getUserId(activity))) {
					String myDailyShare = AppSettings.getDailyShare(activity);
					if (StringUtils.isEmpty(myDailyShare)) {
						// 任务一：每日分享
						DailyShareTaskRequest request = new DailyShareTaskRequest(MissionEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
						DailyShareResponse response = new DailyShareResponse();
						RequestManager.execute(activity, request, response);
					} else {
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						try {
							Date dateTimeOfLastShare = df.parse(myDailyShare);
							Date dateTimeOfNow = new Date(System.currentTimeMillis());

							// 将上次分享时间和本次分享时间进行比较，是否是同一天。
							Calendar calendar1 = Calendar.getInstance();
							Calendar calendar2 = Calendar.getInstance();
							calendar1.setTime(dateTimeOfLastShare);
							calendar2.setTime(dateTimeOfNow);
							int year1 = calendar1.get(Calendar.YEAR);
							int month1 = calendar1.get(Calendar.MONTH);
							int date1 = calendar1.get(Calendar.DATE);
							int year2 = calendar2.get(Calendar.YEAR);
							int month2 = calendar2.get(Calendar.MONTH);
							int date2 = calendar2.get(Calendar.DATE);

							if (year1 != year2 || month1 != month2 || date1 != date2) {
								// 任务一：每日分享
								DailyShareTaskRequest requestr = new DailyShareTaskRequest(MissionEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
								DailyShareResponse response = new DailyShareResponse();
								RequestManager.execute(activity, requestr, response);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			// These platforms, SMS among them, fail silently; others get a toast naming the
			// platform, and the error message is logged.
			if (share_media == SHARE_MEDIA.MORE || share_media == SHARE_MEDIA.SMS || share_media == SHARE_MEDIA.EMAIL || share_media == SHARE_MEDIA.FLICKR || share_media == SHARE_MEDIA.FOURSQUARE || share_media == SHARE_MEDIA.TUMBLR ||
					share_media == SHARE_MEDIA.POCKET || share_media == SHARE_MEDIA.PINTEREST || share_media == SHARE_MEDIA.INSTAGRAM || share_media == SHARE_MEDIA.GOOGLEPLUS || share_media == SHARE_MEDIA.YNOTE || share_media == SHARE_MEDIA.EVERNOTE) {
			} else {
				Toast.makeText(activity, getPlatformName(share_media) + " 未分享成功", Toast.LENGTH_SHORT).show();

				if (throwable != null) {
					Log.d("throw", "throw:" + throwable.getMessage());
				}
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			// A cancelled WeChat favorite gets its own wording.
			if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
				Toast.makeText(activity, "您已经取消收藏", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "您已经取消分享", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// One row of header badges; an icon field left at 0 and a text left null mean no code matched
	// for that badge.
	private class TipInfo {
		int safeIcon;
		int networkIcon;
		int googleIcon;
		int adIcon;
		String safeText;
		String networkText;
		String googleText;
		String adText;
	}

	private class TipViewHolder {
		TextView safeText;
		TextView networkText;
		TextView googleText;
		TextView adText;
		ImageView safeIcon;
		ImageView networkIcon;
		ImageView googleIcon;
		ImageView adIcon;
	}

	// Single-row adapter for the header badges; setTips must be called before the list asks for
	// its count or items.
	private class TipAdapter extends BaseAdapter {
		private List<TipInfo> tips;

		private void setTips(List<TipInfo> value) {
			this.tips = value;
		}

		@Override
		public int getCount() {
			return tips.size();
		}

		@Override
		public Object getItem(int arg0) {
			return tips.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, which fits the list holding only one row.
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			TipInfo ea = tips.get(arg0);
			TipViewHolder holder = null;
			// A new row is inflated and its holder stored in the tag; a recycled row reuses its
			// holder, so each call only rebinds text and icons.
			if (arg1 == null) {
				holder = new TipViewHolder();
				arg1 = inflater2.inflate(R.layout.item_appdetail_group, null, false);
				holder.safeText = (TextView) arg1.findViewById(R.id.tv_safe);
				holder.networkText = (TextView) arg1.findViewById(R.id.tv_wifi);
				holder.googleText = (TextView) arg1.findViewById(R.id.tv_googleplay);
				holder.adText = (TextView) arg1.findViewById(R.id.tv_ad);
				holder.safeIcon = (ImageView) arg1.findViewById(R.id.app_safe);
				holder.networkIcon = (ImageView) arg1.findViewById(R.id.app_wifi);
				holder.googleIcon = (ImageView) arg1.findViewById(R.id.app_google);
				holder.adIcon = (ImageView) arg1.findViewById(R.id.app_ad);
				arg1.setTag(holder);
			} else {
				holder = (TipViewHolder) arg1.getTag();
			}

			holder.safeText.setText(ea.safeText);
			holder.networkText.setText(ea.networkText);
			holder.googleText.setText(ea.googleText);
			holder.adText.setText(ea.adText);

			holder.safeIcon.setImageResource(ea.safeIcon);
			holder.networkIcon.setImageResource(ea.networkIcon);
			holder.googleIcon.setImageResource(ea.googleIcon);
			holder.adIcon.setImageResource(ea.adIcon);

			return arg1;
		}
	}

	// status indexes the string array directly, so it must lie between 0 and the array length
	// minus 1, otherwise an index exception is thrown.
	private String getStatusText(int status, int arrayResId) {
		return getResources().getStringArray(arrayResId)[status];
	}

	// 翻页时切换底部栏
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		// Page 0 shows the detail bar, page 1 the comment bar, and page 2 neither.
		@Override
		public void onPageSelected(int position) {
			switch (position) {
				case 0:// 详情页
					docommentLayout.setVisibility(View.GONE);
					detailAppLayout.setVisibility(View.VISIBLE);
					break;
				case 1:// 评论页
					docommentLayout.setVisibility(View.VISIBLE);
					detailAppLayout.setVisibility(View.GONE);
					break;
				case 2:// 第三页
					docommentLayout.setVisibility(View.GONE);
					detailAppLayout.setVisibility(View.GONE);
					break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	// Handles every bottom-bar and header button by view id.
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// 返回
				case R.id.ll_back:
					finish();
					break;

				// 安装管理
				case R.id.btn_download:
					// Sends a broadcast for action 11, then opens the download list.
					Intent broadcast = new Intent(ActionReceiver.actionFor(activity, 11));
					activity.sendBroadcast(broadcast); // 发送广播
					Intent downloads = new Intent(activity, DownloadActivity.class);
					startActivity(downloads);
					break;

				// 反馈
				case R.id.tv_report:
					// Feedback is limited to one per calendar day by the stored feedback time;
					// this handler only reads that time.
					String feedbackTime1 = AppSettings.getFeedbackTime(activity);
					DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date dateTimeOfFeedback1 = new Date(System.currentTimeMillis());

					if (StringUtils.isEmpty(feedbackTime1)) {
						Intent i = new Intent(activity, AppealAppActivity.class);
						i.putExtra("extra_app_id", app.getAppId());
						startActivity(i);
					} else {
						try {
							// If the stored time cannot be parsed, the stack trace is printed and
							// the feedback screen is not opened.
							Date dateTimeOfLastFeedback = df1.parse(feedbackTime1);
							// 将上次反馈时间和本次反馈时间进行比较，是否是同一天。
							Calendar calendar1 = Calendar.getInstance();
							Calendar calendar2 = Calendar.getInstance();
							calendar1.setTime(dateTimeOfLastFeedback);
							calendar2.setTime(dateTimeOfFeedback1);
							int year1 = calendar1.get(Calendar.YEAR);
							int month1 = calendar1.get(Calendar.MONTH);
							int date1 = calendar1.get(Calendar.DATE);
							int year2 = calendar2.get(Calendar.YEAR);
							int month2 = calendar2.get(Calendar.MONTH);
							int date2 = calendar2.get(Calendar.DATE);

							if (year1 == year2 && month1 == month2 && date1 == date2) {
								ToastUtil.showToast(activity, "一天只能反馈一个游戏哦，请明天再反馈吧。");
							} else {
								Intent i = new Intent(activity, AppealAppActivity.class);
								i.putExtra("extra_app_id", app.getAppId());
								startActivity(i);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;

				// 厂商信息(CP)
				case R.id.tv_cp:
					Intent i = new Intent(activity, CPActivity.class);
					i.putExtra("extra_cp_name", app.getCP());
					i.putExtra("extra_cp_id", app.getCPId());
					startActivityForResult(i, cpRequestCode);
					break;

				// 提交评论
				case R.id.ll_docomment:
					// Commenting needs a logged-in user, the app installed on the device, and at
					// least one full minute since the last accepted comment.
					if (StringUtils.isEmpty(AppSettings.getUserId(activity))) {
						ToastUtil.showToast(activity, R.string.detail_login1);
						openLogin();
					} else {
						// 判断是否已安装app
						int installedVersion = NetworkUtils.getInstalledVersionCode(activity, app.getPackageName());
						// -1 is what the lookup returns when the package is not installed.
						if (installedVersion == -1) {
							ToastUtil.showToast(activity, R.string.detail_uninstall1);
						} else {
							String commentColdTime = AppSettings.getCommentColdTime(activity);
							if (StringUtils.isEmpty(commentColdTime)) {
								Intent intent = new Intent(activity, CommentActivity.class);
								intent.putExtra("extra_app_id", app.getAppId());
								startActivityForResult(intent, 1);
							} else {
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								try {
									Date dateTimeOfLastComment = df.parse(commentColdTime);
									Date dateTimeOfComment = new Date(System.currentTimeMillis());

									// Whole minutes since the stored time, which is truncated to
									// its minute: a comment at 10:00:50 and a try at 10:01:05 give
									// 65 seconds and mins = 1, so the screen opens.
									long mins = (dateTimeOfComment.getTime() - dateTimeOfLastComment.getTime()) / (60 * 1000);

									// fMinute is below 1 only when mins is at least 1; at 30
									// seconds mins = 0, fMinute = 1 and the too-fast toast is
									// shown.
									float fMinute = 1 - mins;
									if (fMinute < 1) {
										Intent j = new Intent(activity, CommentActivity.class);
										j.putExtra("extra_app_id", app.getAppId());
										startActivityForResult(j, 1);
									} else {
										ToastUtil.showToast(activity, "您的提交速度过快，请稍后再试");
									}

								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;

				// 收藏
				case R.id.ib_fav:
					// Favorites do nothing while the entity has no type name, and the local store
					// decides whether the tap adds or cancels.
					if (!StringUtils.isEmpty(app.getTypeName())) {
						if (FavDao.exists(activity, app.getAppId())) {
							cancelFavorite(String.valueOf(app.getAppId()));
						} else {
							addFavorite(String.valueOf(app.getAppId()));
						}
					}
					break;

				// 分享到微信、QQ等
				case R.id.ib_share:
					shareAction.open();
					break;

				// 下载按钮
				case R.id.progessButton:
					// Without a stored download for this app the tap starts a new one; otherwise
					// the stored download is handed on.
					final DownloadEntity download = DownloadManager.getDownloadByAppId(activity, app.getAppId());
					if (download != null) {
						int newNetworkType = NetworkUtils.getNetworkType(activity);
						// Wi-Fi or a negative type starts the download directly. Otherwise only
						// status 1 or -1 prompts about mobile data when the reminder setting is
						// on.
						if (newNetworkType == ConnectivityManager.TYPE_WIFI || newNetworkType < 0) { // 无网络或者wifi网络时，直接调用下载
							AppButtonText.handleDownload(activity, download);
						} else {
							// Other statuses go straight to handleDownload on mobile data without
							// a prompt.
							if (download.getStatus() == 1 || download.getStatus() == -1) {
								// 移动网络下，按设置提醒
								if (AppSettings.isWifiRemind(activity)) {
									// "Continue" hands the download on; "cancel" closes the dialog
									// and does nothing.
									ToastUtil.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											AppButtonText.handleDownload(activity, download);
										}
									}, "取消", null);
								} else {
									AppButtonText.handleDownload(activity, download);
								}
							} else {
								AppButtonText.handleDownload(activity, download);
							}
						}
					} else {
						AppButtonText.startDownload(activity, app);
					}
					break;

				// 客服
				case R.id.btn_CustomerService:
					Intent intentCS = new Intent(activity, WebActivity.class);
					intentCS.putExtra("extra_title", "在线客服");
					// The customer-service page gets the app title, user id, app id, device model
					// and this market's version name as query parameters.
					intentCS.putExtra("extra_url", "https://service.gamestore.example/kefu.aspx?GameName=" + app.getTitle() + "&UserId=" + AppSettings.getUserId(activity) + "&AppId=" + app.getAppId() + "&Phone=" + android.os.Build.MODEL + "&AppVersion=" + DownloadFormatter.getVersionName(activity));
					activity.startActivity(intentCS);
					break;

				// 免费下载
				case R.id.btn_free_download:
					// Forwards the tap by clicking the ll_free_download view.
					View tab_app_detail = findViewById(R.id.ll_free_download);
					tab_app_detail.performClick();
					break;

				// 推荐
				case R.id.btn_suggest:
					suggest();
					break;
			}
		}
	};

	@Override
	public void onHandlerMessage(Message msg) {
		super.onHandlerMessage(msg);
		if (msg.what == msgRefresh && isForeground) {
			int newNetworkType = NetworkUtils.getNetworkType(activity);
			String noticeText = "";
			// A file link or, with no link, file data that lacks "http" is a notice; it replaces
			// the button text and disables the button instead of offering a download.
			if (!StringUtils.isEmpty(app.getFileLink())) {
				if (!app.getFileLink().toLowerCase().contains("http")) {
					noticeText = app.getFileLink();
				}
			} else {
				if (!StringUtils.isEmpty(app.getFileData())) {
					if (!app.getFileData().toLowerCase().contains("http")) {
						noticeText = app.getFileData();
					}
				}
			}

			// 更新当前下载项目总数
			TextView tv = (TextView) findViewById(R.id.tv_download_count);
			// Pending downloads are shown as a number, and the badge is invisible at 0.
			int count = DownloadManager.getPendingCount(activity);

			tv.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
			tv.setText("" + count);
			// 1 means no network at all, and 2 means the type has just changed to 0 since the last
			// tick; 0 leaves running downloads alone.
			int netType = 0; // 不做处理
			if (newNetworkType == -1) { // 所有网络断开
				netType = 1;
			} else if (newNetworkType == 0 && networkType != newNetworkType) { // 网络类型变为0
				netType = 2;
			}

			final DownloadEntity download = DownloadManager.getDownloadByAppId(activity, app.getAppId()); // 下载状态
			int installedVersion = -1;
			installedVersion = NetworkUtils.getInstalledVersionCode(activity, app.getPackageName());

			if (StringUtils.isEmpty(noticeText)) {

				// With no download record the label comes from the installed version: the same
				// version shows "launch", an older one "update", and a newer one or none "free
				// download".
				if (download == null) {
					if (installedVersion != -1) {
						if (installedVersion == app.getVersionCode()) {
							progressButton.setCurrentText(getString(R.string.detail_launch));
							// The redownload button appears only when the auto-install reminder
							// setting is on, and it keeps its last visibility when that setting is
							// off.
							if (AppSettings.isAutoInstallRemind(activity)) {
								redownloadButton.setVisibility(View.VISIBLE);
							}
							progressButton.setState(0);
						} else if (installedVersion < app.getVersionCode()) {
							progressButton.setCurrentText(getString(R.string.detail_do_update));
							redownloadButton.setVisibility(View.GONE);
							progressButton.setState(0);
						} else {
							progressButton.setCurrentText(getString(R.string.detail_free_download));
							redownloadButton.setVisibility(View.GONE);
							progressButton.setState(0);
						}
					} else {
						progressButton.setCurrentText(getString(R.string.detail_free_download));
						redownloadButton.setVisibility(View.GONE);
						progressButton.setState(0);
					}
				} else {
					// Status 0 shows the pause label and progress; a network loss or a change to
					// type 0 first switches the task to status 1, dispatches it and stores the
					// status.
					if (download.getStatus() == 0) {
						if (netType == 1 || netType == 2) {
							download.setStatus(1);
							com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, download);
							DownloadDao.updateStatus(activity, download);
							// 网络改变：继续（下次不再提示）的时候，网络为移动网络
							if (netType == 2 && AppSettings.isWifiRemind(activity)) {
								ToastUtil.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										// "Continue" sets the status back to 0, re-adds the task
										// and stores the status.
										download.setStatus(0);
										com.drasaza.market.util.network.downloads.DownloadManager.addTask(activity, download);
										DownloadDao.updateStatus(activity, download);
									}
								}, "取消", null);
							}
						}
						progressButton.setCurrentText(getString(R.string.detail_pause));
						long size1 = download.getDownloadSize();
						download.setDownloadBeforeSize(size1);
						progressButton.setState(1);
						// getSize must not be 0. The integer percent is divided by 1024, for
						// example 5,242,880 downloaded bytes against a size of 10,240 gives 51,200
						// / 1024 = 50.0.
						progressButton.setProgress("", size1 * 100 / download.getSize() / 1024.0f);
						redownloadButton.setVisibility(View.GONE);
					} else if (download.getStatus() == 1) {
						// Status 1 shows the resume label with button state 2.
						progressButton.setCurrentText(getString(R.string.detail_resume));
						redownloadButton.setVisibility(View.GONE);
						progressButton.setState(2);
					} else {
						// Any other status shows "unzip" while zipped file data is still
						// unextracted and the unzip was not cancelled; otherwise it shows "launch"
						// when the installed version matches, or else the install-status label.
						if (!StringUtils.isEmpty(download.getFileData()) && download.getZipStatus() != 1 && !download.isCancelZip()) {
							progressButton.setCurrentText(getString(R.string.detail_unzip));
							progressButton.setState(3);
							if (AppSettings.isAutoInstallRemind(activity)) {
								redownloadButton.setVisibility(View.VISIBLE);
							}
						} else {
							if (installedVersion != -1) {
								if (installedVersion == app.getVersionCode()) {
									progressButton.setCurrentText(getString(R.string.detail_launch));
									if (AppSettings.isAutoInstallRemind(activity)) {
										redownloadButton.setVisibility(View.VISIBLE);
									}
								} else {
									progressButton.setCurrentText(getStatusText(download.getInstallStatus(), R.array.download_next_status3));
									if (AppSettings.isAutoInstallRemind(activity)) {
										redownloadButton.setVisibility(View.VISIBLE);
									}
								}
							} else {
								progressButton.setCurrentText(getStatusText(download.getInstallStatus(), R.array.download_next_status3));
								if (AppSettings.isAutoInstallRemind(activity)) {
									redownloadButton.setVisibility(View.VISIBLE);
								}
							}
							progressButton.setState(3);
						}
					}
				}
			} else {
				progressButton.setCurrentText(noticeText);
				progressButton.setEnabled(false);
				progressButton.setButtonColor(Color.GRAY);
			}
			// Stored so the next tick can detect a change to type 0 only once.
			networkType = newNetworkType;
			// The gift page's buttons are refreshed on the same one-second beat.
			if (giftPage != null) {
				giftPage.updateDownloadButtons();
			}

			handler.removeMessages(msgRefresh);
			handler.sendEmptyMessageDelayed(msgRefresh, 1000); // 每隔1000ms刷新一次
		} else {
			handler.removeMessages(msgRefresh);
			handler.sendEmptyMessageDelayed(msgRefresh, 1000); // 每隔1000ms刷新一次
		}
		// Whatever branch ran, this last remove and send leaves exactly one pending refresh
		// message, one second ahead, and any other message passing through here also re-arms the
		// loop.
		handler.removeMessages(msgRefresh);
		handler.sendEmptyMessageDelayed(msgRefresh, 1000);
	}
}
