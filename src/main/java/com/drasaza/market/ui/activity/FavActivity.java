/*
 * Shows the user's favorite apps in a list, lets the user check entries and cancel those favorites
 * on the server, and redraws the download state of each visible row once a second. onCreate builds
 * the views and starts the handler loop with message 1. onResume asks the server for the list, and
 * onHttpResponse fills favorites and the adapter from the reply, falling back to FavDao when the
 * server has nothing and local data is allowed. The favorites list is shared by the count, check
 * and cancel helpers. The adapter's change callback keeps the delete bar's label and visibility in
 * step with the check count.
 */
package com.drasaza.market.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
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
import com.drasaza.market.data.database.FavDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.http.request.CancelFavoriteRequest;
import com.drasaza.market.http.request.FavoriteListRequest;
import com.drasaza.market.http.response.DailyDownResponse;
import com.drasaza.market.http.response.FavCancelForListResponse;
import com.drasaza.market.http.response.FavListResponse;
import com.drasaza.market.ui.adapter.FavAdapter;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FavActivity extends BaseActivity {// 收藏app的列表界面

	private static boolean isDebug = false;

	/**
	 * 最后的网络类型
	 */
	private int lastNetworkType = -1;

	/**
	 * 适配器回调,更新删除条
	 */
	private FavAdapter.OnItemChangeListener adapterListener = new FavAdapter.OnItemChangeListener() {

		// FavAdapter calls this when an item changes, so the delete bar follows the new number of
		// checked entries.
		@Override
		public void onItemChanged() {
			updateDeleteBar();
		}

	};

	/**
	 * 列表
	 */
	private ListView listView;

	/**
	 * 适配器
	 */
	private FavAdapter adapter;

	/**
	 * 收藏app集合
	 */
	private List<AppEntity> favorites;

	/**
	 * 闪屏布局
	 */
	private RelativeLayout splashLayout;

	/**
	 * 内容布局
	 */
	private RelativeLayout contentLayout;

	/**
	 * 加载视图
	 */
	private ImageView loadingView;

	/**
	 * 加载动画
	 */
	private Animation loadingAnim;

	/**
	 * 删除条
	 */
	private RelativeLayout deleteBar;

	/**
	 * 删除按钮
	 */
	private TextView deleteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav);
		setupColorArea();

		// Seeded before the first tick, so a type 0 connection that is already active at start-up
		// does not count as a fresh switch and does not raise the network dialog.
		lastNetworkType = NetworkUtils.getNetworkType(activity);

		initViews();

		// Message 1 starts the one-second refresh loop handled in onHandlerMessage. onDestroy removes
		// it.
		handler.sendEmptyMessage(1);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {// 设置列表,删除条

		splashLayout = (RelativeLayout) findViewById(R.id.splashArea);
		loadingView = (ImageView) findViewById(R.id.iv_loading);

		// The splash and spinner are shown before showLoading runs. Only a FavListResponse hides
		// them again, whether or not that request succeeded.
		splashLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);

		loadingView.setColorFilter(AppSettings.getSkinColor(activity));

		loadingAnim = AnimationUtils.loadAnimation(activity,
				R.anim.loading_anim);

		loadingView.startAnimation(loadingAnim);

		contentLayout = (RelativeLayout) findViewById(R.id.appdetail_content);
		showLoading(true);

		findViewById(R.id.btn_back).setOnClickListener(clickListener);

		listView = (ListView) findViewById(R.id.lv);
		// The tv_empty view takes the list's place while the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.tv_empty));

		deleteBar = (RelativeLayout) findViewById(R.id.rl_delete);
		deleteButton = (TextView) findViewById(R.id.tv_delete);
		deleteButton.setOnClickListener(clickListener);

		// Spacer header of size4 height. It counts as a list child, but it has no btn_download, so
		// updateDownloadStatus skips it.
		ImageView headView = new ImageView(activity);
		int height = getResources().getDimensionPixelSize(R.dimen.size4);
		headView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
		listView.addHeaderView(headView);

		adapter = new FavAdapter(activity);
		// The listener is attached before setAdapter, so changes made while the list is first
		// bound already reach updateDeleteBar.
		adapter.setOnItemChangeListener(adapterListener);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume. Passing false lets an empty or 404 reply fall back to the
		// favorites stored in FavDao.
		loadFavorites(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The tick reposts itself, so removing the pending message 1 is what stops the loop.
		handler.removeMessages(1);
	}

	/**
	 * 加载收藏数据
	 * 
	 * @param isUpdateListView
	 */
	private void loadFavorites(boolean isUpdateListView) {// 请求服务器获取收藏列表
		String userId = AppSettings.getUserId(this);
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String devId = tm.getDeviceId();

		// An empty device id only raises a toast. The request is still sent with that value.
		if (StringUtils.isEmpty(devId)) {
			ToastUtil.showToast(this, "请允许程序读取您的设备号");
		}
		FavoriteListRequest favReq = new FavoriteListRequest(
				AppListEntity.class, userId, devId, versionCode);
		FavListResponse favResp = new FavListResponse();
		// The flag travels on the response object, so onHttpResponse knows whether this load may
		// fall back to local data.
		favResp.setNeedServerData(isUpdateListView);
		RequestManager.execute(activity, favReq, favResp);
	}

	/**
	 * 更新删除条
	 */
	private void updateDeleteBar() {// 无选中隐藏,有选中显示
		// For example, 3 checked entries show delete_size1 filled with "3" and show the bar. 0
		// checked shows delete_nosize and hides the bar.
		int count = countChecked();
		if (count <= 0) {
			deleteButton.setText(getString(R.string.delete_nosize));
			deleteBar.setVisibility(View.GONE);
		} else {
			deleteButton.setText(getString(R.string.delete_size1, count + ""));
			deleteBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 统计选中的数量
	 * 
	 * @return 选中的数量
	 */
	private int countChecked() {
		int count = 0;
		for (AppEntity entity : favorites) {
			if (entity.isChecked()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 显示加载
	 * 
	 * @param isShow
	 *            是否显示
	 */
	private void showLoading(boolean isShow) {
		if (!isShow) {
			// The animation is cleared before the views swap, so the hidden spinner does not keep
			// animating.
			loadingView.clearAnimation();
			contentLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			splashLayout.setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.GONE);
			loadingView.startAnimation(loadingAnim);
			loadingView.setVisibility(View.VISIBLE);
			splashLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setAllChecked(boolean checked) {// 设置选择状态
		for (AppEntity entity : favorites) {
			entity.setChecked(checked);
		}
	}

	private void cancelChecked() {// 取消选中app的收藏
		// Collects the checked ids, each followed by a pipe. For example, ids 12 and 34 give
		// "12|34|", and no checked entries give an empty string.
		String ids = "";
		for (int i = 0; i < favorites.size(); i++) {
			AppEntity entity = favorites.get(i);
			if (entity.isChecked()) {
				ids += (entity.getAppId() + "|");
			}
		}

		String userId = AppSettings.getUserId(this);
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String devId = tm.getDeviceId();

		if (StringUtils.isEmpty(devId)) {
			ToastUtil.showToast(this, "请允许程序读取您的设备号");
		}

		CancelFavoriteRequest favReq = new CancelFavoriteRequest(
				BaseEntity.class, userId, devId, ids, versionCode);
		FavCancelForListResponse favResp = new FavCancelForListResponse();
		// The same id string is kept on the response, so a successful reply can delete exactly
		// these ids from FavDao.
		favResp.setAppId(ids);
		RequestManager.execute(activity, favReq, favResp);
	}

	@Override
	public void onHandlerMessage(Message msg) {
		if (msg.what == 1) {
			updateDownloadStatus();
			// Removing before reposting keeps at most one pending tick, even if message 1 was
			// queued elsewhere. The period is 1000 ms.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * 更新下载状态
	 */
	public void updateDownloadStatus() {

		// Only rows that are laid out are updated, not the whole favorites list.
		final int visibleChildCount = listView.getChildCount();
		int type = NetworkUtils.getNetworkType(activity);
		// type2: 网络类型为-1时为1, 刚切换到类型0(非wifi)时为2
		int type2 = 0;
		if (type == -1) {
			type2 = 1;
		}
		if (type == 0 && lastNetworkType != type) {
			type2 = 2;
		}
		for (int i = 0; i < visibleChildCount; i++) {
			View view = listView.getChildAt(i);
			Button downBtn = (Button) view.findViewById(R.id.btn_download);
			if (downBtn != null) {
				TextView speedView = (TextView) view
						.findViewById(R.id.tv_speed);
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.ll_style);
				// The row's app is read from the download button's tag and used to look up its
				// download record.
				AppEntity app = (AppEntity) downBtn.getTag();
				DownloadEntity download = DownloadManager.getDownloadByAppId(
						this, app.getAppId());
				if (download != null) {
					// Status 2 hides the speed text and shows the ll_style block instead.
					if (download.getStatus() == 2) {
						speedView.setText("");
						speedView.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
					} else {

						// A status 0 download is set to 1, dispatched and saved only while type2
						// is nonzero, meaning there is no network or the connection has just
						// switched to type 0.
						if (download.getStatus() == 0
								&& type2 != 0) {
							download
									.setStatus(1);
							com.drasaza.market.util.network.downloads.DownloadManager
									.dispatchTask(activity, download);
							DownloadDao.updateStatus(activity, download);
						}
						speedView.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
						long cSize = download.getDownloadSize();
						download.getDownloadBeforeSize();
						// The current size is stored as the before-size on every tick.
						download.setDownloadBeforeSize(cSize);
						// Zero bytes shows the connecting text. Otherwise the formatter gets the
						// size, the current speed and the app size times 1024; for example, 2048
						// becomes 2097152.
						if (cSize == 0) {
							speedView.setText(R.string.download_connecting);
						} else {
							speedView
									.setText(DownloadFormatter
											.formatSpeedAndRemaining(cSize,
													download.getmCurrentSpeed(),
													app.getSize() * 1024L));
						}
					}
				} else {
					speedView.setText("");
					speedView.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}
				// The button label is recomputed for every visible row on each tick, whether or
				// not it has a download.
				downBtn.setText(AppButtonText.getButtonText(this, app));
			}
		}
		if (type2 == 2) {
			// The dialog opens only when the wifi-reminder setting is on. Otherwise the switch to
			// type 0 goes by without a prompt.
			if (AppSettings.isWifiRemind(activity)) {
				ToastUtil
						.showDialog(
								activity,
								"网络提醒",
								"当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
								"继续", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming resets every unfinished download in the rows
										// shown when tapped to status 0. Each one is dispatched,
										// enqueued and persisted, and its row is redrawn as the
										// tick does.
										for (int i = 0; i < listView.getChildCount(); i++) {
											View view = listView
													.getChildAt(i);
											Button downBtn = (Button) view
													.findViewById(R.id.btn_download);
											if (downBtn != null) {
												TextView speedView = (TextView) view
														.findViewById(R.id.tv_speed);
												LinearLayout layout = (LinearLayout) view
														.findViewById(R.id.ll_style);
												AppEntity app = (AppEntity) downBtn
														.getTag();
												DownloadEntity download = DownloadManager
														.getDownloadByAppId(
																activity,
																app.getAppId());
												if (download != null) {
													if (download.getStatus() == 2) {
														speedView.setText("");
														speedView
																.setVisibility(View.GONE);
														layout.setVisibility(View.VISIBLE);
													} else {

														// Unlike the tick, every download that is not status
														// 2 is set to 0 here, whatever its status was, and
														// type2 is not checked.
														download
																.setStatus(0);
														com.drasaza.market.util.network.downloads.DownloadManager
																.dispatchTask(
																		activity,
																		download);
														com.drasaza.market.util.network.downloads.DownloadManager
																.enqueueTask(
																		activity,
																		download);
														DownloadDao
																.updateStatus(
																		activity,
																		download);
														speedView
																.setVisibility(View.VISIBLE);
														layout.setVisibility(View.GONE);
														long cSize = download
																.getDownloadSize();
														download
																.getDownloadBeforeSize();
														download
																.setDownloadBeforeSize(cSize);
														if (cSize == 0) {
															speedView
																	.setText(R.string.download_connecting);
														} else {
															speedView
																	.setText(DownloadFormatter
																			.formatSpeedAndRemaining(
																					cSize,
																					download
																							.getmCurrentSpeed(),
																					app.getSize() * 1024L));
														}
													}
												} else {
													speedView.setText("");
													speedView
															.setVisibility(View.GONE);
													layout.setVisibility(View.VISIBLE);
												}
												downBtn
														.setText(AppButtonText
																.getButtonText(
																		activity,
																		app));
											}
										}
									}

								}, "取消", null);
			}
		}
		// Saved after the dialog decision. Later ticks on the same type 0 then give type2 0, and
		// the prompt returns only after the network changes away and back.
		lastNetworkType = type;

	}

	@Override
	public void onBackPressed() {
		// The delete bar's visibility marks selection mode. Back then clears every check and hides
		// the bar instead of closing the screen.
		if (findViewById(R.id.rl_delete).getVisibility() == View.VISIBLE) {
			setAllChecked(false);
			adapter.notifyDataSetChanged();
			updateDeleteBar();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onHttpResponse(HttpResponse response) {
		if (response instanceof FavListResponse) {
			// The loading view is hidden before the error check, so a failed request still reveals
			// the content area.
			showLoading(false);
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				AppListEntity resultEntity = (AppListEntity) response
						.getBaseEntity();
				if (resultEntity.getCode() == 0) {
					List<AppEntity> list = resultEntity.getApps();
					// With code 0, a non-empty list replaces favorites. An empty list loads FavDao
					// when needServerData is false and otherwise empties the current list.
					if (list != null && list.size() > 0) {
						favorites = list;
					} else {
						if (!((FavListResponse) response).getNeedServerData()) {
							favorites = FavDao.queryAll(activity);
						} else if (favorites != null) {
							favorites.clear();
						}
					}
					adapter.setData(favorites);
					updateDeleteBar();
				}
				// Code 404 follows the same rule as an empty list: load FavDao when allowed,
				// otherwise clear the current list.
				if (resultEntity.getCode() == 404) {
					if (!((FavListResponse) response).getNeedServerData()) {
						favorites = FavDao.queryAll(activity);
					} else {
						if (favorites != null) {
							favorites.clear();
						}
					}
					adapter.setData(favorites);
					updateDeleteBar();
				}
			}
		} else if (response instanceof FavCancelForListResponse) {
			// After any successful cancel task, whatever its code, the list is reloaded with true,
			// so an empty reply clears the list instead of falling back to FavDao.
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity resultEntity = response.getBaseEntity();
				if (resultEntity.getCode() == 0) {
					String ids = ((FavCancelForListResponse) response)
							.getAppId();
					if (!StringUtils.isEmpty(ids)) {
						// Java's split drops trailing empty strings, so "12|34|" gives ["12",
						// "34"]. The isEmpty check skips any other empty piece.
						String[] idsArr = ids.split("\\|");
						for (int i = 0; i < idsArr.length; i++) {
							if (!StringUtils.isEmpty(idsArr[i])) {
								FavDao.deleteByAppId(activity,
										Long.parseLong(idsArr[i]));
							}
						}
					}
				}
				loadFavorites(true);
			}
		} else if (response instanceof DailyDownResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				MissionEntity resultEntity = (MissionEntity) response
						.getBaseEntity();
				if (resultEntity.getCode() == 0) {
					Date now = new Date(System.currentTimeMillis());
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// On code 0, records the current local time as a "yyyy-MM-dd HH:mm:ss" string
					// in AppSettings.
					AppSettings.setDailyDownload(activity, sdf.format(now));
				}
			}
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;

			case R.id.tv_delete:
				// Only the request is sent here. Checked entries stay checked until the reply
				// triggers a reload.
				cancelChecked();
				adapter.notifyDataSetChanged();
				updateDeleteBar();
				break;

			case R.id.iv_check:
				int count = countChecked();
				// Toggles all entries. With 5 entries and 3 checked, all become checked; with all
				// 5 checked, all are cleared.
				if (favorites.size() == count) {
					setAllChecked(false);
				} else {
					setAllChecked(true);
				}
				adapter.notifyDataSetChanged();
				updateDeleteBar();
				break;

			default:
				break;
			}
		}

	};

}
