/*
 * Shows one subject's detail page: a header bound from the first page of a paged app list, and a
 * list that grows page by page as the user scrolls. Requests go out through RequestManager, and
 * their results come back through onHttpResponse. That method tells them apart by response type
 * and drops any whose album id differs from the current subject's. A handler loop on message 1
 * repaints the download state of each visible row once a second, and it may prompt once when the
 * network switches to type 0. The share board renders the header, the visible rows and a footer
 * into one bitmap for Umeng sharing. A successful share may then send a daily-share task request.
 */
package com.drasaza.market.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.http.request.AlbumHitsRequest;
import com.drasaza.market.http.request.AlbumViewRequest2;
import com.drasaza.market.http.request.DailyShareTaskRequest;
import com.drasaza.market.http.request.LoveAlbumRequest;
import com.drasaza.market.http.response.DailyShareResponse;
import com.drasaza.market.http.response.SubjectDetailResponse;
import com.drasaza.market.http.response.SubjectHotResponse;
import com.drasaza.market.http.response.SubjectLoveResponse;
import com.drasaza.market.ui.OnRecycleViewScrollListener;
import com.drasaza.market.ui.adapter.AppRecyclerAdapter;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 专题详情
 * 
 */
public class SubjectDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener,
		SwipeRefreshLayout.OnRefreshListener {
	/** 专题对象 */
	private SubjectEntity subject;
	/** 标题背景颜色 */
	private int color;
	/**
	 * Shows the subject title from the intent extra, and gets the background color read in
	 * readExtras.
	 */
	public TextView titleBarView;
	public TextView titleView;
	private RelativeLayout splashLayout;
	private ImageView loadingImage;
	private Animation loadingAnim;
	private RelativeLayout appDetailArea;
	private TextView downloadCountView;
	private TextView levelView;
	private LinearLayout headerLayout;
	private SwipeRefreshLayout swipeRefresh;
	private AppBarLayout appBar;
	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private AppRecyclerAdapter adapter;
	private UMShareAPI shareApi;
	private ShareAction shareAction;
	private UMShareListener shareListener;
	/**
	 * Set by loveSubject and cleared only when a SubjectLoveResponse for this album arrives, so
	 * taps made while a like request is in flight are ignored.
	 */
	private boolean loveRequesting;
	/** 首页数据 */
	private AppListEntity firstPage;
	/**
	 * Set by loadPage and cleared only by a SubjectDetailResponse whose album id matches, so at
	 * most one page request runs at a time.
	 */
	private boolean detailLoading;
	/** 应用列表渲染数据 */
	private AppListEntity appList = new AppListEntity();
	/**
	 * 1 when a user id is stored and 0 when it is empty; it is sent with every page request.
	 */
	private int login;
	/**
	 * Network type seen on the previous refreshDownloadStates pass; it starts at -1, so a first
	 * pass that finds type 0 counts as a change.
	 */
	private int lastNetworkType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: readExtras must run before initViews, which reads subject's title and the
		// color, and loadPage must follow initViews, because responses write into the adapter and
		// views created there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_detail);
		setupColorArea();
		// Taken once here so the first refresh pass can compare against the network type at
		// launch.
		lastNetworkType = NetworkUtils.getNetworkType(this.activity);
		login = StringUtils.isEmpty(AppSettings.getUserId(this.activity)) ? 0 : 1;
		readExtras();
		initViews();
		// Page 1 also fills firstPage and the header, which refreshLoveCount and onActivityResult
		// depend on.
		loadPage(1);
		// Message 1 starts a one-second loop through onHandlerMessage that redraws download rows.
		// onDestroy removes it.
		handler.sendEmptyMessage(1);
		// Sends the hit request; no branch of onHttpResponse here handles SubjectHotResponse.
		loadHotSubject();
	}

	/** 上报专题浏览量 */
	private void loadHotSubject() {
		// 本地未记录过该专题时才上报
		if (!TypeDao.hasTypedItem(this.activity, this.subject.getAlbumId(), 4)) {
			AlbumHitsRequest request = new AlbumHitsRequest(BaseEntity.class,
					this.subject.getAlbumId(), this.versionCode);
			HttpResponse response = new SubjectHotResponse(this.subject.getAlbumId());
			RequestManager.execute(this.activity, request, response);
		}
	}

	/** 点赞 */
	private void loveSubject() {
		// The flag is cleared in onHttpResponse together with dismissLoadingDialog, so the dialog
		// and the guard end together.
		if (!this.loveRequesting) {
			this.loveRequesting = true;
			showLoadingDialog();
			LoveAlbumRequest request = new LoveAlbumRequest(BaseEntity.class,
					this.subject.getAlbumId(), this.versionCode);
			HttpResponse response = new SubjectLoveResponse(this.subject.getAlbumId());
			RequestManager.execute(this.activity, request, response);
		}
	}

	/** 读取传递过来的extras */
	private void readExtras() {
		// The cast requires a SubjectEntity under this key; nearly every method dereferences
		// subject, so a missing extra fails on first use.
		this.subject = (SubjectEntity) getIntent().getSerializableExtra(
				"extra_subject");
		// Without a color extra, the title bar falls back to black at alpha 0x7F, which is half
		// transparent.
		this.color = getIntent().getIntExtra("extra_color",
				Color.parseColor("#7F000000"));
	}

	/** 初始化views */
	private void initViews() {
		this.splashLayout = (RelativeLayout) findViewById(R.id.splashArea);
		this.loadingImage = (ImageView) findViewById(R.id.iv_loading);
		// The splash and the spinning loading image stay up until the first SubjectDetailResponse
		// calls showLoading(false).
		this.splashLayout.setVisibility(View.VISIBLE);
		this.loadingImage.setVisibility(View.VISIBLE);
		this.loadingImage.setColorFilter(AppSettings.getSkinColor(activity));
		this.loadingAnim = AnimationUtils.loadAnimation(this.activity, R.anim.loading_anim);
		this.loadingImage.startAnimation(this.loadingAnim);
		this.appDetailArea = (RelativeLayout) findViewById(R.id.appdetail_area);
		this.titleView = (TextView) findViewById(R.id.tv_count1);
		this.titleBarView = (TextView) findViewById(R.id.tv_count11);
		this.titleView.setText(this.subject.getTitle());
		this.titleBarView.setBackgroundColor(this.color);
		showLoading(true);
		this.shareListener = new ShareCallback(this.activity);
		this.shareApi = UMShareAPI.get(this);
		// The board only lists platforms; the image is built at click time in onclick, so it
		// reflects the rows visible at that moment.
		this.shareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						// The three WeChat targets share one install check and one display name in
						// platformName.
						boolean useWeChat = share_media == SHARE_MEDIA.WEIXIN
								|| share_media == SHARE_MEDIA.WEIXIN_CIRCLE
								|| share_media == SHARE_MEDIA.WEIXIN_FAVORITE;
						boolean useQQ = share_media == SHARE_MEDIA.QQ;
						boolean startShare = true;
						// Only the WeChat family and QQ are checked for installation; QZONE, SINA,
						// SMS and EMAIL go straight to sharing.
						if ((useWeChat || useQQ)
								&& !shareApi.isInstall(activity, share_media)) {
							Toast.makeText(
									activity,
									"您未安装" + platformName(share_media) + "无法分享", Toast.LENGTH_SHORT)
									.show();
							startShare = false;
						}
						if (startShare) {
							// A new bitmap is captured on every board click; composeShareImage
							// recycles the pieces it was built from.
							Bitmap bitmap = captureShareImage();
							UMImage imageShare = new UMImage(activity, bitmap);
							imageShare.setThumb(new UMImage(activity, R.drawable.ic_app));
							imageShare.compressStyle = UMImage.CompressStyle.QUALITY;
							shareAction.withMedia(imageShare).setPlatform(share_media)
									.setCallback(shareListener).share();
						}
					}
				});
		((ColorPressChangeTextView) findViewById(R.id.btn_back))
				.setOnClickListener(this.clickListener);
		findViewById(R.id.rl_download).setOnClickListener(this.clickListener);
		findViewById(R.id.rl_share).setOnClickListener(this.clickListener);
		findViewById(R.id.iv_refresh).setOnClickListener(this.clickListener);
		this.downloadCountView = (TextView) findViewById(R.id.tv_download_count);
		this.levelView = (TextView) findViewById(R.id.tv_level);
		this.headerLayout = (LinearLayout) findViewById(R.id.ll_subjectHead);
		CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
		toolbarLayout.setTitleEnabled(false);
		toolbarLayout.setContentScrimColor(AppSettings.getSkinColor(this));
		this.appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
		this.appBar.addOnOffsetChangedListener(this);
		this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// The refresh spinner travels from 0 to 100 px, measured from the top of the layout.
		this.swipeRefresh.setProgressViewOffset(false, 0, 100);
		this.swipeRefresh.setColorSchemeColors(AppSettings.getSkinColor(this));
		this.swipeRefresh.setOnRefreshListener(this);
		this.toolbar = (Toolbar)findViewById(R.id.toolbar);
		// Sets a fixed 65dp toolbar height, converted to pixels; the cast below needs the
		// toolbar's parent to be a CollapsingToolbarLayout.
		int toolbarHeight = DownloadFormatter.dpToPx(this.activity, 65f);
		ViewGroup.LayoutParams params = this.toolbar.getLayoutParams();
		((CollapsingToolbarLayout.LayoutParams)params).height = toolbarHeight;
		this.toolbar.setLayoutParams(params);
		this.recyclerView = (RecyclerView) findViewById(R.id.new_list);
		// The scroll listener drives paging through onLoadMore; see scrollListener below.
		this.recyclerView.addOnScrollListener(this.scrollListener);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
		this.recyclerView.setLayoutManager(layoutManager);
		this.adapter = new AppRecyclerAdapter(this.activity);
		this.adapter.setFinishOnClick(false);
		this.recyclerView.setAdapter(this.adapter);
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// Pull-to-refresh works only while the app bar is fully expanded (offset 0), so a downward
		// drag on a collapsed header scrolls the content instead of starting a refresh.
		this.swipeRefresh.setEnabled(verticalOffset == 0);
	}

	@Override
	public void onRefresh() {
	}

	/** 截取屏幕长图 */
	private Bitmap captureShareImage() {
		// Sums the heights of the attached child views only, so the image holds the rows on
		// screen, not the whole list.
		int h = 0;
		for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
			h += this.recyclerView.getChildAt(i).getHeight();
			// Rows get a white background so transparent areas render white; the change stays on
			// the live views after the capture.
			this.recyclerView.getChildAt(i).setBackgroundResource(android.R.color.white);
		}
		// 创建对应大小的bitmap
		Bitmap recycleBitmap = Bitmap.createBitmap(this.recyclerView.getWidth(), Math.max(h, 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(recycleBitmap);
		this.recyclerView.draw(canvas);

		// 截取头部
		this.headerLayout.setBackgroundResource(android.R.color.white);
		// The header is rendered at its own size; composeShareImage pads it to the list width when
		// it is narrower.
		Bitmap headBitmap = Bitmap
				.createBitmap(this.headerLayout.getWidth(), this.headerLayout.getHeight(),
						Bitmap.Config.ARGB_8888);
		canvas = new Canvas(headBitmap);
		this.headerLayout.draw(canvas);

		Bitmap foot_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharefoot);

		// Header, rows and footer are stacked top to bottom; the three source bitmaps are recycled
		// inside.
		Bitmap bitmap = composeShareImage(headBitmap, recycleBitmap, foot_bitmap);
		return bitmap;
	}

	/**
	 * 生成截图的片段
	 * 
	 * @param headerBit
	 *            头图bitmap
	 * @param recycleBit
	 *            中间fragment图
	 * @param footBit
	 *            尾部图
	 * @return 返回截取好的位图
	 */
	public Bitmap composeShareImage(Bitmap headerBit, Bitmap recycleBit, Bitmap footBit) {
		// Only a null header is handled; the list and footer bitmaps must be non-null.
		if (headerBit == null) {
			return null;
		}
		int headerBitWidth = headerBit.getWidth();
		int recyWidth = recycleBit.getWidth();
		int footerWidth = footBit.getWidth();
		int headerBitHeight = headerBit.getHeight();
		int recyHeight = recycleBit.getHeight();
		int footerHeight = footBit.getHeight();
		// The output takes the list's width, so a header wider than the list is clipped on the
		// right. For a 1080x300 header, a 1080x2000 list and a 600x150 footer, the result is
		// 1080x2450.
		int shareBitWidth = recyWidth;
		int shareBitHight = headerBitHeight + recyHeight + footerHeight;
		// Centers the footer. With recyWidth 1080 and footerWidth 600, footerBitLeft is 540 - 300
		// = 240, so the footer spans 240 to 840.
		int footerBitLeft = recyWidth / 2 - footerWidth / 2;
		Bitmap bmp = Bitmap.createBitmap(shareBitWidth, shareBitHight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(headerBit, 0, 0, null);
		// 如果头的宽度沒有片段的宽度大
		if (headerBitWidth < recyWidth) {
			System.out.println("绘制头");
			Bitmap bitmap = Bitmap.createBitmap(recyWidth - headerBitWidth, headerBitHeight,
					Bitmap.Config.ARGB_8888);
			Canvas barCanvas = new Canvas(bitmap);
			barCanvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, headerBitWidth, 0, null);
		}
		canvas.drawBitmap(recycleBit, 0, headerBitHeight, null);
		canvas.drawBitmap(footBit, recyWidth / 2 - footerWidth / 2, headerBitHeight + recyHeight,
				null);

		// 如果尾部的宽度沒有片段的宽度大
		if (footerWidth < recyWidth) {
			System.out.println("绘制");
			Bitmap bitmap = Bitmap.createBitmap(footerBitLeft, footerHeight, Bitmap.Config.ARGB_8888);
			Canvas barCanvas = new Canvas(bitmap);
			barCanvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, 0,headerBitHeight + recyHeight, null);
			bitmap = Bitmap.createBitmap(footerBitLeft, footerHeight, Bitmap.Config.ARGB_8888);
			barCanvas = new Canvas(bitmap);
			barCanvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, recyWidth / 2 + footerWidth / 2,headerBitHeight + recyHeight, null);
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		// All three inputs are recycled here, so a caller must not draw them again after this
		// call.
		headerBit.recycle();
		recycleBit.recycle();
		footBit.recycle();
		return bmp;
	}

	/** 设置专题内容 */
	private void bindSubject(AppListEntity subject) {
		// The parameter is the page-1 AppListEntity and hides the subject field inside this
		// method; the cover thumbnail is requested at full screen size.
		DynamicImageView imageView = (DynamicImageView) findViewById(R.id.div_photo);
		registerImageView(imageView);
		imageView.setThumbnailWidth(ToastUtil.getScreenWidth(this));
		imageView.setThumbnailHeight(ToastUtil.getScreenHeight(this));
		imageView.setReload(true);
		imageView.loadImage(subject.getSubjectCover());
		((TextView) findViewById(R.id.tv_content)).setText(subject.getSubjectContent());
		((TextView) findViewById(R.id.tv_postdate)).setText(getString(R.string.subject_postdate)
				+ subject.getSubjectPostdate());
		((TextView) findViewById(R.id.tv_author)).setText(getString(R.string.subject_author)
				+ subject.getSubjectAuthor());
		((TextView) findViewById(R.id.tv_title)).setText(subject.getSubjectTitle());
		// Needs firstPage, which onHttpResponse assigns just before calling this method.
		refreshLoveCount();
		((TextView) findViewById(R.id.tv_love)).setOnClickListener(this.clickListener);
		((TextView) findViewById(R.id.tv_hot)).setText(getString(R.string.subject_hots)
				+ (subject.getSubjectHits() > 0 ? subject.getSubjectHits() : 1));
	}

	/** 刷新点赞数量显示 */
	private void refreshLoveCount() {
		TextView loveView = (TextView) findViewById(R.id.tv_love);
		// firstPage must be set, so this is reached only after page 1 has loaded.
		loveView.setText(getString(R.string.subject_love) + this.firstPage.getSubjectLove());
		// The like button stays disabled once TypeDao holds a type-5 record for this album.
		loveView.setEnabled(!TypeDao.hasTypedItem(this.activity, this.subject.getAlbumId(), 5));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the one-second repaint loop so it does not run after the activity is gone.
		this.handler.removeMessages(1);
		this.adapter = null;
		this.shareListener = null;
		this.scrollListener = null;
		this.appList = null;
	}

	/** 加载分页 */
	private void loadPage(int pageIndex) {
		// A call made while another page is loading is dropped, not queued; onLoadMore fires again
		// on later scrolls.
		if (!this.detailLoading) {
			this.detailLoading = true;
			// Hidden while loading; onHttpResponse shows it again only when a request fails and
			// the list is still empty.
			findViewById(R.id.iv_refresh).setVisibility(View.INVISIBLE);
			AlbumViewRequest2 request = new AlbumViewRequest2(AppListEntity.class,
					this.subject.getAlbumId(), pageIndex, this.login, this.versionCode);
			HttpResponse response = new SubjectDetailResponse(this.subject.getAlbumId());
			RequestManager.execute(this.activity, request, response);
		}
	}

	@Override
	protected void onHttpResponse(HttpResponse httpResponse) {
		if (httpResponse instanceof SubjectDetailResponse) {
			// Runs before the album check, so any detail response hides the splash.
			showLoading(false);
			// A response for another album is ignored entirely, and detailLoading stays set in
			// that case.
			if (((SubjectDetailResponse) httpResponse).getAlbumId() == this.subject.getAlbumId()) {
				if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
					AppListEntity entity = (AppListEntity) httpResponse.getBaseEntity();
					// Code 0 means success; any other code shows the server's message and leaves
					// the list unchanged.
					if (entity.getCode() == 0) {
						// Storing pageIndex and totalSize lets onLoadMore work out the next page
						// and when to stop.
						this.appList.setPageIndex(entity.getPageIndex());
						this.appList.setTotalSize(entity.getTotalSize());
						// Page 1, or a page index of 0, rebinds the header and empties the list,
						// so the retry button replaces the data instead of appending to it.
						if (entity.getPageIndex() <= 1) {
							this.firstPage = entity;
							bindSubject(entity);
							this.appList.getApps().clear();
						}
						this.downloadCountView
								.setVisibility(entity.getmSubjectReplySum() > 0 ? View.VISIBLE
										: View.INVISIBLE);
						// Badge rule: 0 hides the badge, 5 shows "5", and 150 shows "99+".
						if (entity.getmSubjectReplySum() > 99) {
							this.downloadCountView.setText("99+");
						} else {
							this.downloadCountView.setText(entity.getmSubjectReplySum() + "");
						}
						if (entity.getLevel() <= 0) {
							this.levelView.setVisibility(View.GONE);
						} else {
							this.levelView.setVisibility(View.VISIBLE);
							this.levelView.setText("LV." + entity.getLevel());
						}
						// The new page is appended, and the adapter is rebuilt from the whole
						// accumulated list each time.
						this.appList.getApps().addAll(entity.getApps());
						this.adapter.clear();
						this.adapter.addItems(this.appList.getApps());
						this.adapter.notifyDataSetChanged();
					} else {
						ToastUtil.showToast(this, entity.getMessage());
					}
				} else {
					// The retry icon appears only when nothing is shown yet; a failed load-more
					// just shows a toast.
					if (this.appList.getApps().size() <= 0) {
						findViewById(R.id.iv_refresh).setVisibility(View.VISIBLE);
					}
					ToastUtil.showToast(this, httpResponse.getTaskErrorMessage());
				}
				// Reached on success, on a server error and on a task error, so paging always
				// unblocks once a matching response arrives.
				this.detailLoading = false;
			}
		} else if (httpResponse instanceof SubjectLoveResponse) {
			if (((SubjectLoveResponse) httpResponse).getAlbumId() == this.subject.getAlbumId()) {
				if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
					BaseEntity entity = httpResponse.getBaseEntity();
					if (entity.getCode() == 0) {
						// Adds 1 to the local count instead of reloading, then redraws the count
						// and the button's enabled state.
						this.firstPage.setSubjectLove(this.firstPage.getSubjectLove() + 1);
						refreshLoveCount();
					} else {
						ToastUtil.showToast(this, entity.getMessage());
					}
				} else {
					ToastUtil.showToast(this, httpResponse.getTaskErrorMessage());
				}
				dismissLoadingDialog();
				this.loveRequesting = false;
			}
		}
	}

	@Override
	public void onHandlerMessage(Message msg) {
		// Removing pending 1s before re-posting keeps a single message in the queue, so an extra
		// sendEmptyMessage(1) cannot start a second loop.
		if (msg.what == 1) {
			refreshDownloadStates();
			this.handler.removeMessages(1);
			this.handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * The three WeChat targets map to one name and QZONE maps to "QQ"; QQ itself and every other
	 * platform fall to the default, which shows the enum constant's name.
	 */
	private String platformName(SHARE_MEDIA share_media) {
		String text = "";
		switch (share_media) {
			case WEIXIN:
				text = "微信";
				break;
			case WEIXIN_CIRCLE:
				text = "微信";
				break;
			case WEIXIN_FAVORITE:
				text = "微信";
				break;
			case QZONE:
				text = "QQ";
				break;
			case SINA:
				text = "新浪";
				break;
			default:
				text = share_media.name();
		}
		return text;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when rl_download opens SubjectReplyActivity.
		if (resultCode == RESULT_OK && requestCode == 1) {
			int localCommentNumber = data.getIntExtra("extra_commentnum", 0);
			if (localCommentNumber > 0 && this.firstPage != null) {
				int downloadCount = this.firstPage.getmSubjectReplySum();
				// The local count is added only if the total stays at 99 or below. For example, 90
				// plus 5 shows 95, but 95 plus 10 leaves 95. firstPage is not updated, so a later
				// return adds to the server figure again.
				if (downloadCount <= 99 - localCommentNumber) {
					downloadCount += localCommentNumber;
				}
				if (downloadCount > 0) {
					this.downloadCountView.setVisibility(View.VISIBLE);
					if (downloadCount > 99) {
						this.downloadCountView.setText("99+");
					} else {
						this.downloadCountView.setText(downloadCount + "");
					}
				} else {
					this.downloadCountView.setVisibility(View.GONE);
				}
			}
		}
	}

	/** 刷新列表中各应用的下载状态 */
	public void refreshDownloadStates() {
		// Null until initViews runs; this is called from the handler loop.
		if (this.recyclerView != null) {
			int count = this.recyclerView.getChildCount();
			int networkType = NetworkUtils.getNetworkType(this.activity);
			// state 1 means the network type is -1. state 2 means the type has just become 0; for
			// example, type 1 on the last pass and 0 now gives 2, and a later pass still on 0
			// gives 0 again. Otherwise state is 0.
			int state = 0;
			if (networkType == -1) {
				state = 1;
			} else if (networkType == 0 && this.lastNetworkType != networkType) { // 当前网络非Wi-Fi且与上一次所处网络不同
				state = 2; // 弹窗询问用户是否继续非Wi-Fi流量下载
			}
			// Only attached rows are visited; off-screen rows are repainted when they scroll back
			// and the next pass reaches them.
			for (int i = 0; i < count; i++) {
				View view = this.recyclerView.getChildAt(i);
				ProgressButton appBut = (ProgressButton) view.findViewById(R.id.btn_download);
				final TextView speedView = (TextView) view.findViewById(R.id.tv_speed);
				final LinearLayout styleView = (LinearLayout) view.findViewById(R.id.ll_style);
				if (appBut != null) {
					// A row without btn_download is skipped; otherwise the button's tag must hold
					// the row's AppEntity.
					final AppEntity app = (AppEntity) appBut.getTag();
					// url is filled only when the file link is non-empty and lacks "http", or,
					// when the link is empty, when the file data is non-empty and lacks "http".
					// Such rows get a gray "下载" button that shows the string in a toast instead of
					// downloading.
					String url = "";
					if (!StringUtils.isEmpty(app.getFileLink())) {
						if (!app.getFileLink().toLowerCase().contains("http")) {
							url = app.getFileLink();
						}
					} else if (!StringUtils.isEmpty(app.getFileData())
							&& !app.getFileData().toLowerCase().contains("http")) {
						url = app.getFileData();
					}
					if (StringUtils.isEmpty(url)) {
						// This is the common DownloadManager lookup; dispatching below uses the
						// class of the same name in util.network.downloads.
						DownloadEntity download = DownloadManager.getDownloadByAppId(this,
								app.getAppId());
						if (download != null) {
							// Status 2 puts the button in state 3 with its label text and hides
							// the speed line.
							if (download.getStatus() == 2) {
								speedView.setText("");
								speedView.setVisibility(View.GONE);
								styleView.setVisibility(View.VISIBLE);
								appBut.setState(3);
								appBut.setCurrentText(AppButtonText.getButtonText(this.activity,
										app));
							} else {
								// When state is 1 or 2, a status-0 record is switched to 1,
								// dispatched and persisted, so the branch below then shows button
								// state 2.
								if (download.getStatus() == 0
										&& (state == 1 || state == 2)) {
									download.setStatus(1);
									com.drasaza.market.util.network.downloads.DownloadManager
											.dispatchTask(this.activity, download);
									DownloadDao
											.updateStatus(this.activity, download);
								}
								speedView.setVisibility(View.VISIBLE);
								styleView.setVisibility(View.GONE);
								long sofar = download.getDownloadSize();
								download.getDownloadBeforeSize();
								// Stores the current size as the "before" size on every pass.
								download.setDownloadBeforeSize(sofar);
								// A size of zero shows the connecting text instead of speed and
								// time remaining.
								if (sofar == 0) {
									speedView.setText(R.string.download_connecting);
								} else {
									speedView.setText(DownloadFormatter
											.formatSpeedAndRemaining(sofar,
													download.getmCurrentSpeed(),
													(app.getSize() * 1024L)));
								}
								if (download.getStatus() == 1) {
									appBut.setState(2);
									appBut.setCurrentText(AppButtonText.getButtonText(
											this.activity, app));
								} else if (download.getStatus() == 0) {
									appBut.setState(1);
									// The long division happens before the float divide. For sofar
									// 512000 and size 1000: 100*512000/1000 = 51200, and
									// 51200/1024.0 = 50.0.
									float progress = 100L * sofar / download.getSize() / 1024.0F;
									appBut.setProgress("", progress);
								} else {
									appBut.setState(0);
									speedView.setVisibility(View.GONE);
									styleView.setVisibility(View.VISIBLE);
									appBut.setCurrentText(AppButtonText.getButtonText(
											this.activity, app));
								}
							}
						} else {
							// With no download record, the row returns to idle: button state 0,
							// label text, and the speed line hidden.
							speedView.setText("");
							speedView.setVisibility(View.GONE);
							styleView.setVisibility(View.VISIBLE);
							appBut.setState(0);
							appBut.setCurrentText(AppButtonText.getButtonText(this, app));
						}
					} else {
						appBut.setCurrentText("下载");
						final String clickUrl = url;
						appBut.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ToastUtil.showToast(activity, clickUrl);
							}
						});
						appBut.setButtonColor(Color.GRAY);
					}
				}
			}
			// The dialog appears only for state 2, and only when the Wi-Fi reminder setting is on.
			// Choosing "继续" walks the rows shown when it is chosen.
			if (state == 2 && AppSettings.isWifiRemind(this.activity)) {
				ToastUtil.showDialog(this.activity,
						"网络提醒",
						"当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
						"继续", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Walks the rows attached when the button is pressed, which may
								// differ from the rows of the pass that opened the dialog.
								for (int i = 0; i < SubjectDetailActivity.this.recyclerView
										.getChildCount(); i++) {
									View view = SubjectDetailActivity.this.recyclerView
											.getChildAt(i);
									ProgressButton appBut = (ProgressButton) view
											.findViewById(R.id.btn_download);
									TextView speedView = (TextView) view
											.findViewById(R.id.tv_speed);
									LinearLayout styleView = (LinearLayout) view
											.findViewById(R.id.ll_style);
									if (appBut != null) {
										AppEntity app = (AppEntity) appBut.getTag();
										DownloadEntity download;
										download = DownloadManager.getDownloadByAppId(
												activity, app.getAppId());
										if (download != null) {
											if (download.getStatus() == 2) {
												speedView.setText("");
												speedView.setVisibility(View.GONE);
												styleView.setVisibility(View.VISIBLE);
												appBut.setState(3);
												appBut.setCurrentText(AppButtonText
														.getButtonText(activity, app));
											} else {
												// Each record not at status 2 is reset to 0, then
												// dispatched, enqueued and persisted; the branches
												// below see whatever status those calls leave.
												download.setStatus(0);
												com.drasaza.market.util.network.downloads.DownloadManager
														.dispatchTask(activity, download);
												com.drasaza.market.util.network.downloads.DownloadManager
														.enqueueTask(activity, download);
												DownloadDao
														.updateStatus(activity,
																download);
												speedView.setVisibility(View.VISIBLE);
												styleView.setVisibility(View.GONE);
												long sofar = download.getDownloadSize();
												download.getDownloadBeforeSize();
												download.setDownloadBeforeSize(sofar);
												if (sofar == 0) {
													speedView.setText(R.string.download_connecting);
												} else {
													speedView
															.setText(DownloadFormatter
																	.formatSpeedAndRemaining(
																			sofar,
																			download.getmCurrentSpeed(),
																			(app.getSize() * 1024L)));
												}
												if (download.getStatus() == 1) {
													appBut.setState(2);
													appBut.setCurrentText(AppButtonText
															.getButtonText(activity, app));
												} else if (download.getStatus() == 0) {
													appBut.setState(1);
													float progress = 100L * sofar / download
															.getSize() / 1024.0F;
													appBut.setProgress("", progress);
												} else {
													appBut.setState(0);
													speedView.setVisibility(View.GONE);
													styleView.setVisibility(View.VISIBLE);
													appBut.setCurrentText(AppButtonText
															.getButtonText(activity, app));
												}
											}
										} else {
											speedView.setText("");
											speedView.setVisibility(View.GONE);
											styleView.setVisibility(View.VISIBLE);
											appBut.setState(0);
											appBut.setCurrentText(AppButtonText.getButtonText(
													activity, app));
										}
									}
								}
							}
						}, "取消", null);
			}
			// Updated on every pass, so the prompt fires once per switch to type 0, not on every
			// tick.
			this.lastNetworkType = networkType;
		}
	}

	/** 显示加载信息 */
	private void showLoading(boolean show) {
		// true covers the content with the spinning splash, and false reverses it and stops the
		// animation.
		if (show) {
			this.appDetailArea.setVisibility(View.GONE);
			this.loadingImage.startAnimation(this.loadingAnim);
			this.loadingImage.setVisibility(View.VISIBLE);
			this.splashLayout.setVisibility(View.VISIBLE);
		} else {
			this.loadingImage.clearAnimation();
			this.appDetailArea.setVisibility(View.VISIBLE);
			this.loadingImage.setVisibility(View.GONE);
			this.splashLayout.setVisibility(View.GONE);
		}
	}

	/** 滚动监听器 */
	private OnRecycleViewScrollListener scrollListener = new OnRecycleViewScrollListener()
	{
		@Override
		public void onLoadMore() {
			// Requests the next page only while fewer apps are loaded than totalSize. For example,
			// 20 of 45 loaded after page 1 requests page 2; loadPage's guard absorbs repeated
			// calls.
			if (SubjectDetailActivity.this.appList.getApps().size() < SubjectDetailActivity.this.appList
					.getTotalSize()) {
				loadPage(SubjectDetailActivity.this.appList.getPageIndex() + 1);
			}
		}
	};

	/** 点击监听器 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.rl_download:
					Intent intent = new Intent(SubjectDetailActivity.this.activity,
							SubjectReplyActivity.class);
					intent.putExtra(SubjectReplyActivity.EXTRA_SUBJECT_ID, subject.getAlbumId());
					intent.putExtra(SubjectReplyActivity.EXTRA_SUBJECT_TITLE, subject.getTitle());
					// Request code 1 routes the returned comment count to onActivityResult.
					startActivityForResult(intent, 1);
					break;
				case R.id.rl_share:
					// Opens the board; the capture and the share happen in the board's onclick
					// handler.
					shareAction.open();
					break;
				case R.id.tv_love:
					loveSubject();
					break;
				case R.id.iv_refresh:
					loadPage(1);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 分享回调
	 */
	private class ShareCallback implements UMShareListener {

		/**
		 * Toasts use this weak reference; the daily-share calls reach the outer activity through
		 * SubjectDetailActivity.this.
		 */
		private WeakReference<SubjectDetailActivity> activityRef;

		private ShareCallback(BaseActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		/** 此处作日常任务处理 */
		@Override
		public void onResult(SHARE_MEDIA share_media) {
			// A WEIXIN_FAVORITE success names the platform in its toast; it then runs the same
			// daily-share check as other platforms.
			if (share_media.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(activityRef.get(), share_media + " 分享成功，感谢您支持示例乐园",
						Toast.LENGTH_SHORT).show();

				// Only a logged-in user can trigger the daily-share task.
				if (!StringUtils.isEmpty(AppSettings.getUserId(SubjectDetailActivity.this.activity))) {
					String copy = AppSettings.getDailyShare(SubjectDetailActivity.this.activity);
					// With no stored share time, the request is sent at once.
					if (StringUtils.isEmpty(copy)) {
						DailyShareTaskRequest request = new DailyShareTaskRequest(MissionEntity.class,
								AppSettings.getUserId(SubjectDetailActivity.this.activity), DownloadFormatter
								.getVersionCode(SubjectDetailActivity.this.activity));
						HttpResponse response = new DailyShareResponse();
						RequestManager.execute(SubjectDetailActivity.this.activity, request,
								response);
					} else {
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date date = null;
						try {
							date = format.parse(copy);
							Date currentDate = new Date(System.currentTimeMillis());
							Calendar calendarDaily = Calendar.getInstance();
							Calendar calendarCurrent = Calendar.getInstance();
							calendarDaily.setTime(date);
							calendarCurrent.setTime(currentDate);
							int dailyYear = calendarDaily.get(Calendar.YEAR);
							int dailyMonth = calendarDaily.get(Calendar.MONTH);
							int dailyDay = calendarDaily.get(Calendar.DAY_OF_MONTH);
							int currentYear = calendarCurrent.get(Calendar.YEAR);
							int currentMonth = calendarCurrent.get(Calendar.MONTH);
							int currentDay = calendarCurrent.get(Calendar.DAY_OF_MONTH);
							// The request is sent only when the stored time falls on a different
							// year, month or day from now; a second share on the same calendar day
							// sends nothing.
							if (dailyYear != currentYear || dailyMonth != currentMonth
									|| dailyDay != currentDay) {
								DailyShareTaskRequest request = new DailyShareTaskRequest(
										MissionEntity.class, AppSettings.getUserId(SubjectDetailActivity.this.activity),
										DownloadFormatter
												.getVersionCode(SubjectDetailActivity.this.activity));
								HttpResponse response = new DailyShareResponse();
								RequestManager.execute(SubjectDetailActivity.this.activity, request,
										response);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// Listed platforms get neither a toast nor the task. SMS is not in this list, so
				// an SMS success counts, unlike in onError.
				if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.EMAIL
						&& share_media != SHARE_MEDIA.FLICKR && share_media != SHARE_MEDIA.FOURSQUARE
						&& share_media != SHARE_MEDIA.TUMBLR && share_media != SHARE_MEDIA.POCKET
						&& share_media != SHARE_MEDIA.PINTEREST && share_media != SHARE_MEDIA.INSTAGRAM
						&& share_media != SHARE_MEDIA.GOOGLEPLUS && share_media != SHARE_MEDIA.YNOTE
						&& share_media != SHARE_MEDIA.EVERNOTE) {
					Toast.makeText(activityRef.get(), "分享成功，感谢您支持示例乐园", Toast.LENGTH_SHORT)
							.show();

					if (!StringUtils.isEmpty(AppSettings.getUserId(SubjectDetailActivity.this.activity))) {
						String copy = AppSettings.getDailyShare(SubjectDetailActivity.this.activity);
						if (StringUtils.isEmpty(copy)) {
							DailyShareTaskRequest request = new DailyShareTaskRequest(MissionEntity.class,
									AppSettings.getUserId(SubjectDetailActivity.this.activity), DownloadFormatter
									.getVersionCode(SubjectDetailActivity.this.activity));
							HttpResponse response = new DailyShareResponse();
							RequestManager.execute(SubjectDetailActivity.this.activity, request,
									response);
						} else {
							DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							Date date = null;
							try {
								date = format.parse(copy);
								Date currentDate = new Date(System.currentTimeMillis());
								Calendar calendarDaily = Calendar.getInstance();
								Calendar calendarCurrent = Calendar.getInstance();
								calendarDaily.setTime(date);
								calendarCurrent.setTime(currentDate);
								int dailyYear = calendarDaily.get(Calendar.YEAR);
								int dailyMonth = calendarDaily.get(Calendar.MONTH);
								int dailyDay = calendarDaily.get(Calendar.DAY_OF_MONTH);
								int currentYear = calendarCurrent.get(Calendar.YEAR);
								int currentMonth = calendarCurrent.get(Calendar.MONTH);
								int currentDay = calendarCurrent.get(Calendar.DAY_OF_MONTH);
								if (dailyYear != currentYear || dailyMonth != currentMonth
										|| dailyDay != currentDay) {
									DailyShareTaskRequest request = new DailyShareTaskRequest(
											MissionEntity.class, AppSettings.getUserId(SubjectDetailActivity.this.activity),
											DownloadFormatter
													.getVersionCode(SubjectDetailActivity.this.activity));
									HttpResponse response = new DailyShareResponse();
									RequestManager.execute(SubjectDetailActivity.this.activity, request,
											response);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			// Listed platforms, SMS among them, get no failure toast; the others get a toast, and
			// the throwable's message is logged when present.
			if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
					&& share_media != SHARE_MEDIA.EMAIL && share_media != SHARE_MEDIA.FLICKR
					&& share_media != SHARE_MEDIA.FOURSQUARE && share_media != SHARE_MEDIA.TUMBLR
					&& share_media != SHARE_MEDIA.POCKET && share_media != SHARE_MEDIA.PINTEREST
					&& share_media != SHARE_MEDIA.INSTAGRAM && share_media != SHARE_MEDIA.GOOGLEPLUS
					&& share_media != SHARE_MEDIA.YNOTE && share_media != SHARE_MEDIA.EVERNOTE) {
				Toast.makeText(activityRef.get(),
						platformName(share_media) + " 未分享成功", Toast.LENGTH_SHORT).show();
				if (throwable != null) {
					Log.d("throw", "throw:" + throwable.getMessage());
				}
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			// WEIXIN_FAVORITE gets its own cancel message; all other platforms share one.
			if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
				Toast.makeText(activityRef.get(), "您已经取消收藏", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activityRef.get(), "您已经取消分享", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
