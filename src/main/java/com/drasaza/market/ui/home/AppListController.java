/*
 * Drives a paged app list. It shows a splash with a spinning loading image until the first list
 * response arrives, requests pages through RequestManager, and expects their results to be passed
 * into onResponse. loadPage and onResponse share the loading flag, so only one page request is in
 * flight at a time. Pull-to-refresh and the refresh icon ask for page 1, and scrolling near the
 * end asks for the next page. refreshItems is meant to be called repeatedly: it redraws each
 * visible row's download button from stored download records and the network type, and may ask the
 * user whether to restart downloads when that type changes to 0.
 */
package com.drasaza.market.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.http.request.AppListRequest;
import com.drasaza.market.http.response.AppListResponse;
import com.drasaza.market.http.response.DailyDownResponse;
import com.drasaza.market.ui.activity.AppListActivity;
import com.drasaza.market.ui.adapter.AppListAdapter3;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeTextView;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppListController {
	private AppListActivity activity;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private TextView pageIndexText;
	private TextView emptyView;
	private DrawerLayout drawerLayout;
	private FrameLayout drawerContent;
	private ColorPressChangeTextView typeButton;
	private RelativeLayout splashArea;
	private ImageView loadingImage;
	private View footerView;
	private View refreshIcon;

	/**
	 * Holds the apps gathered across all loaded pages, plus the page index and total size from the
	 * latest successful response. scrollListener uses these values to decide when to request the
	 * next page.
	 */
	private AppListEntity listEntity = new AppListEntity();

	private AppListAdapter3 adapter;
	/**
	 * Set by loadPage and cleared when a type-1 list response is handled. While it is set, further
	 * loadPage calls do nothing, so repeated onScroll callbacks cannot stack requests.
	 */
	private boolean loading;
	private int versionCode;
	/**
	 * This is the network type seen on the previous check. refreshItems compares against it to
	 * detect a change into type 0.
	 */
	private int networkType = -1;

	public AppListController(AppListActivity activity) {
		this.activity = activity;
		networkType = NetworkUtils.getNetworkType(activity);

		typeButton = (ColorPressChangeTextView) this.activity.findViewById(R.id.btn_type);
		splashArea = (RelativeLayout) this.activity.findViewById(R.id.splashArea);
		loadingImage = (ImageView) this.activity.findViewById(R.id.iv_loading);

		// The splash and the animated image stay visible until onResponse first receives an
		// AppListResponse.
		splashArea.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.VISIBLE);
		typeButton.setVisibility(View.GONE);
		loadingImage.setColorFilter(AppSettings.getSkinColor(this.activity));
		loadingImage.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.loading_anim));
		versionCode = DownloadFormatter.getVersionCode(this.activity);

		refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.p2rlvApplist);
		listView = (ListView) activity.findViewById(R.id.game_list);

		refreshIcon = activity.findViewById(R.id.iv_refresh);
		refreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(1, false);
			}
		});

		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(this.activity.getResources().getColor(R.color.tran));
		listView.setOnScrollListener(scrollListener);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.white));
		refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));

		footerView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_head, null);
		listView.addFooterView(footerView);

		adapter = new AppListAdapter3(this.activity);
		listView.setAdapter(adapter);

		drawerLayout = (DrawerLayout) this.activity.findViewById(R.id.homerl);
		drawerContent = (FrameLayout) this.activity.findViewById(R.id.drawer_content);
		pageIndexText = (TextView) this.activity.findViewById(R.id.tv_showPageIndex);
		typeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(drawerContent);
			}
		});

		emptyView = (TextView) this.activity.findViewById(R.id.tv_empty);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * For pages after the first, the footer is removed and added again, so exactly one footer sits
	 * at the bottom while loading. For page 1, the refresh spinner is set from the refresh
	 * argument: the refresh icon passes false and pull-to-refresh passes true.
	 */
	public void loadPage(int pageIndex, boolean refresh) {
		if (!loading) {
			loading = true;
			if (pageIndex > 1) {
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView);
			} else {
				refreshLayout.setRefreshing(refresh);
			}

			refreshIcon.setVisibility(View.INVISIBLE);

			// Filters are read from the activity's fields at call time. Changing those fields and
			// then calling loadPage(1, ...) therefore reloads the list with the new filters.
			AppListRequest listRequest = new AppListRequest(AppListEntity.class, AppSettings.getUserId(activity), pageIndex, 0L, 0L, activity.style, activity.sort, activity.language, "", activity.minSize, activity.maxSize, versionCode, activity.typeId + "", "0");
			// The response is tagged type 1 with its page index, and onResponse only updates the
			// list for type-1 list responses.
			AppListResponse listResponse = new AppListResponse(1);
			listResponse.setIndex(pageIndex);
			RequestManager.execute(activity, listRequest, listResponse);
		}
	}

	public void onResponse(HttpResponse response) {
		if (response instanceof AppListResponse) {
			AppListResponse appListResponse = (AppListResponse) response;

			// The splash is removed on the first list response, whether it succeeded or failed.
			if (loadingImage.getVisibility() == View.VISIBLE) {
				loadingImage.clearAnimation();
				typeButton.setVisibility(View.VISIBLE);
				loadingImage.setVisibility(View.GONE);
				splashArea.setVisibility(View.GONE);
			}

			if (appListResponse.getType() == 1) {
				if (response.getTaskError() == AsyncTask.TaskError.NONE) {
					AppListEntity appList = (AppListEntity) response.getBaseEntity();
					// 0：成功错误码。其他的返回message提示的错误
					if (appList.getCode() == 0) {
						AppSettings.updateNewGameTime(activity);

						listEntity.setPageIndex(appList.getPageIndex());
						listEntity.setTotalSize(appList.getTotalSize());

						// A page-1 result replaces the whole list, and the empty view appears only
						// when that first page holds no apps. Later pages are appended.
						if (appList.getPageIndex() <= 1) {
							listEntity.getApps().clear();

							if (appList.getApps().size() <= 0) {
								emptyView.setVisibility(View.VISIBLE);
							} else {
								emptyView.setVisibility(View.GONE);
							}
						} else {
							emptyView.setVisibility(View.GONE);
						}

						// The page-number badge appears once a page beyond 2 arrives. hideCounter
						// is reset on every successful page, so refreshItems keeps the badge up
						// for a few more calls.
						if (pageIndexText.getVisibility() == View.GONE && appList.getPageIndex() > 2) {
							pageIndexText.setVisibility(View.VISIBLE);
						}

						hideCounter = 0;
						pageIndexText.setText("" + appList.getPageIndex());
						listEntity.getApps().addAll(appList.getApps());
						adapter.setApps(listEntity.getApps());
					} else {
						ToastUtil.showToast(activity, appList.getMessage());
					}
				} else {
					// When the task fails, the refresh icon is shown again only if nothing is
					// listed yet.
					if (listEntity.getApps().size() <= 0) {
						refreshIcon.setVisibility(View.VISIBLE);
					}
					ToastUtil.showToast(activity, response.getTaskErrorMessage());
				}

				// Success and failure alike drop the footer, stop the spinner and clear loading,
				// which lets the next loadPage proceed.
				listView.removeFooterView(footerView);

				refreshLayout.setRefreshing(false);
				loading = false;
			}
		} else
		if (response instanceof DailyDownResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				MissionEntity missionEntity = (MissionEntity) response.getBaseEntity();
				if (missionEntity.getCode() == 0) {
					// A successful daily-download reply stores the current local time as
					// "yyyy-MM-dd HH:mm:ss" text.
					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					AppSettings.setDailyDownload(activity, format.format(date));
				}
			}
		}
	}

	/**
	 * Because this is static, all controllers share it. It counts refreshItems calls while the
	 * badge is visible and is reset to 0 by each successful page.
	 */
	private static int hideCounter = 0;

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The remaining row count is total minus first minus visible, and total includes the
			// footer. For example, 20 apps plus the footer give 21 rows; with first 10 and visible
			// 8, 3 rows remain, so page index + 1 is requested, provided fewer apps than totalSize
			// are loaded.
			if (totalItemCount - firstVisibleItem - visibleItemCount < 7 && totalItemCount - firstVisibleItem - visibleItemCount > 0 && listEntity.getApps().size() < listEntity.getTotalSize()) {
				loadPage(listEntity.getPageIndex() + 1, false);
			}

		}
	};

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			loadPage(1, true);
		}
	};

	public void refreshItems() {
		// Only the rows currently on screen are updated, not the adapter's full list.
		final int count = listView.getChildCount();
		// After a reset, the badge hides on the third call: the counter goes 0 to 1, then 1 to 2,
		// and the third call sees 2 and hides it.
		if (pageIndexText.getVisibility() == View.VISIBLE) {
			if (hideCounter == 2) {
				pageIndexText.setVisibility(View.GONE);
			} else {
				hideCounter++;
			}
		} else {
			hideCounter = 0;
		}

		boolean noNetwork = false;
		boolean wifi = false;
		// A type of -1 sets noNetwork. wifi becomes true only on the call where the type changes
		// into 0, not on every call while it stays 0.
		int ty = NetworkUtils.getNetworkType(activity);
		if (ty == -1) {
			noNetwork = true;
		}
		if (ty == 0 && networkType != ty){
			wifi = true;
		}

		networkType = ty;
		AppEntity appEntity;
		for (int i = 0; i < count; i++) {
			View convertView = listView.getChildAt(i);

			ProgressButton progressButton = (ProgressButton) convertView.findViewById(R.id.btn_download);
			TextView downloadInfo = (TextView) convertView.findViewById(R.id.tv_speed);
			LinearLayout btn_style = (LinearLayout) convertView.findViewById(R.id.ll_style);
			if (progressButton != null) {
				// This relies on every row's download button carrying its AppEntity as the tag.
				appEntity = (AppEntity) progressButton.getTag();

				DownloadEntity downloadEntity = DownloadManager.getDownloadByAppId(activity, appEntity.getAppId());

				//下载Url是否为空
				String downloadUrl  = "";
				// fileLink wins whenever it is non-empty, and fileData is looked at only when
				// fileLink is empty. Either value is used only if it does not contain "http" in
				// any case, so a value containing it leaves downloadUrl empty and the row falls
				// back to the normal download display.
				if (!StringUtils.isEmpty(appEntity.getFileLink())) {
					if (!appEntity.getFileLink().toLowerCase().contains("http")) {
						downloadUrl = appEntity.getFileLink();
					}
				} else if (!StringUtils.isEmpty(appEntity.getFileData())) {
					if (!appEntity.getFileData().toLowerCase().contains("http")) {
						downloadUrl = appEntity.getFileData();
					}
				}

				// With no downloadUrl, the row is drawn from the stored download record, and a
				// missing record gives idle state 0.
				if ((StringUtils.isEmpty(downloadUrl))) {
					if (downloadEntity != null) {
						// A status 2 record shows button state 3 with the speed text hidden.
						if (downloadEntity.getStatus() == 2) {
							downloadInfo.setText("");
							downloadInfo.setVisibility(View.GONE);
							btn_style.setVisibility(View.VISIBLE);
							progressButton.setState(3);
							progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
						} else {
							// A status-0 record is switched to 1, dispatched and saved before
							// drawing when there is no network or the type just changed to 0. The
							// status-1 branch below then shows it as paused.
							if (downloadEntity.getStatus() == 0 && (noNetwork || wifi)){
								downloadEntity.setStatus(1);
								com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, downloadEntity);
								DownloadDao.updateStatus(activity, downloadEntity);
							}
							downloadInfo.setVisibility(View.VISIBLE);
							btn_style.setVisibility(View.GONE);
							long currentSize = downloadEntity.getDownloadSize();
							long previousSize = downloadEntity.getDownloadBeforeSize();
							// downloadBeforeSize is overwritten with the current size on every
							// call.
							downloadEntity.setDownloadBeforeSize(currentSize);
							if (currentSize == 0) {
								downloadInfo.setText(R.string.download_connecting);
							} else {
								// The app's size is multiplied by 1024 before being passed as the
								// total size.
								downloadInfo.setText(DownloadFormatter.formatSpeedAndRemaining(currentSize, downloadEntity.getmCurrentSpeed(), appEntity.getSize() * 1024L));
							}

							if (downloadEntity.getStatus() == 1) {
								downloadInfo.setText(R.string.pause);
								progressButton.setState(2);
								progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
							} else if (downloadEntity.getStatus() == 0) {
								progressButton.setState(1);
								// The percent is computed in long arithmetic before the float
								// division. For example, currentSize 512000 and size 1000 give
								// 100*512000/1000 = 51200, and 51200/1024 gives 50.0.
								progressButton.setProgress("", 100L * currentSize / downloadEntity.getSize() / 1024.0F);

							} else {
								progressButton.setState(0);
								downloadInfo.setVisibility(View.GONE);
								btn_style.setVisibility(View.VISIBLE);
								progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
							}
						}
					} else {
						downloadInfo.setText("");
						downloadInfo.setVisibility(View.GONE);
						btn_style.setVisibility(View.VISIBLE);
						progressButton.setState(0);
						progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
					}
				} else {
					// Rows with a downloadUrl get a fixed label and a gray button. Their click
					// listener is replaced with one that only toasts the URL.
					progressButton.setCurrentText("下载");
					final String url = downloadUrl;
					progressButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastUtil.showToast(activity, url);
						}
					});
					progressButton.setButtonColor(-7829368);
				}

			}
		}

		// The dialog appears only when the type changed into 0 on this call and the reminder
		// setting is on.
		if (wifi && AppSettings.isWifiRemind(activity)) {
			ToastUtil.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Children are read again when the button is pressed, so the rows may differ
					// from those shown when the dialog opened.
					AppEntity appEntity;
					for (int i = 0; i < listView.getChildCount(); i++) {
						View convertView = listView.getChildAt(i);

						ProgressButton progressButton = (ProgressButton) convertView.findViewById(R.id.btn_download);
						TextView downloadInfo = (TextView) convertView.findViewById(R.id.tv_speed);
						LinearLayout btn_style = (LinearLayout) convertView.findViewById(R.id.ll_style);
						if (progressButton != null) {
							appEntity = (AppEntity) progressButton.getTag();

							DownloadEntity downloadEntity = DownloadManager.getDownloadByAppId(activity, appEntity.getAppId());

							if (downloadEntity != null) {

								if (downloadEntity.getStatus() == 2) {
									downloadInfo.setText("");
									downloadInfo.setVisibility(View.GONE);
									btn_style.setVisibility(View.VISIBLE);
									progressButton.setState(3);
									progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
								} else {
									// Every record not at status 2 is set to 0, dispatched,
									// enqueued and saved. It is then drawn with the same rules as
									// above, which now lead to the progress state 1.
									downloadEntity.setStatus(0);
									com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, downloadEntity);
									com.drasaza.market.util.network.downloads.DownloadManager.enqueueTask(activity, downloadEntity);
									DownloadDao.updateStatus(activity, downloadEntity);

									downloadInfo.setVisibility(View.VISIBLE);
									btn_style.setVisibility(View.GONE);
									long currentSize = downloadEntity.getDownloadSize();
									long previousSize = downloadEntity.getDownloadBeforeSize();
									downloadEntity.setDownloadBeforeSize(currentSize);
									if (currentSize == 0) {
										downloadInfo.setText(R.string.download_connecting);
									} else {
										downloadInfo.setText(DownloadFormatter.formatSpeedAndRemaining(currentSize, downloadEntity.getmCurrentSpeed(), appEntity.getSize() * 1024L));
									}

									if (downloadEntity.getStatus() == 1) {
										downloadInfo.setText(R.string.pause);
										progressButton.setState(2);
										com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, downloadEntity);
										progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
									} else if (downloadEntity.getStatus() == 0) {
										progressButton.setState(1);
										progressButton.setProgress("", 100L * currentSize / downloadEntity.getSize() / 1024.0F);

									} else {
										progressButton.setState(0);
										downloadInfo.setVisibility(View.GONE);
										btn_style.setVisibility(View.VISIBLE);
										progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
									}
								}
							} else {
								downloadInfo.setText("");
								downloadInfo.setVisibility(View.GONE);
								btn_style.setVisibility(View.VISIBLE);
								progressButton.setState(0);
								progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
							}
						}
					}
				}
			}, "取消", null);
		}
	}
}
