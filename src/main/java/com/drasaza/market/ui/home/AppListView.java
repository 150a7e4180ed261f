/*
 * Shows a paged list of apps and keeps each visible row's download button in step with its
 * download record and the current network. The constructor binds views and listeners and shows a
 * splash. loadPage sends one request at a time, guarded by the loading flag. onResponse merges the
 * returned page into listEntity, hands it to the adapter and clears the flag. The scroll and
 * pull-to-refresh listeners call loadPage again. refreshDownloadState re-reads the attached rows
 * on each call, may resume downloads, and can ask for confirmation after a switch to mobile data.
 */
package com.drasaza.market.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.drasaza.market.http.request.AppListRequest;
import com.drasaza.market.http.response.AppListResponse;
import com.drasaza.market.ui.adapter.AppListAdapter3;
import com.drasaza.market.ui.widget.CustomView.ColorPressChangeButton;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class AppListView {
	/**
	 * classId, typeId, style, sort, language, minSize and maxSize are copied into each
	 * AppListRequest built by loadPage, so a change takes effect on the next page request.
	 */
	public int classId = 0;
	public int typeId = -1;
	public int style = -1;
	public String sort = "new";
	public String language = "";
	public String extraParam = "";
	public int minSize = -1;
	public int maxSize = -1;
	
	private BaseActivity activity;
	private RelativeLayout splashLayout;
	private ImageView loadingIcon;
	private SwipeRefreshLayout refreshLayout;
	private View refreshButton;
	private ListView appList;
	private View headerView;
	/**
	 * Holds the apps of every loaded page plus the latest page index and total size; the scroll
	 * listener compares its app count with the total to decide whether another page exists.
	 */
	private AppListEntity listEntity = new AppListEntity();
	private AppListAdapter3 adapter;
	private int versionCode;
	/**
	 * Static, so every instance shares it: it counts refreshDownloadState calls while the
	 * page-number badge is visible, and each successful page response resets it to 0.
	 */
	private static int hideCounter = 0;
	private static AppListView instance;

	// filter
	private DrawerLayout drawerLayout;
	private FrameLayout drawerContent;
	private TextView pageIndexText;
	private ColorPressChangeButton typeButton;
	
	/**
	 * Set by loadPage and cleared only when onResponse handles a type-1 AppListResponse, so at
	 * most one request is in flight and scroll or refresh triggers in between are dropped.
	 */
	private boolean loading;
	
	/**
	 * A new instance is built when the activity differs from the one held; otherwise later
	 * arguments are ignored while the instance exists.
	 */
	public static AppListView getInstance(BaseActivity activity, View rootView) {
		// Compared by reference, so a different activity object gets a fresh instance bound to its
		// own rootView.
		if (instance == null || instance.activity != activity) {
			instance = new AppListView(activity, rootView);
		}
		return instance;
	}
	
	public AppListView(BaseActivity activity, View rootView) {
		this.activity = activity;
		// The field initializer of -1 runs before this body, so this value replaces it; starting
		// on network type 0 therefore raises no prompt until the type changes and comes back.
		lastNetworkType = NetworkUtils.getNetworkType(activity);
		typeButton = (ColorPressChangeButton) rootView.findViewById(R.id.btn_type);
		splashLayout = (RelativeLayout) rootView.findViewById(R.id.splashArea);
		loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
		// The splash and the spinning icon stay up until the first AppListResponse reaches
		// onResponse.
		splashLayout.setVisibility(View.VISIBLE);
		loadingIcon.setVisibility(View.VISIBLE);
		typeButton.setVisibility(View.GONE);
		loadingIcon.setColorFilter(AppSettings.getSkinColor(this.activity));
		loadingIcon.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.loading_anim));
        versionCode = DownloadFormatter.getVersionCode(this.activity);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.p2rlvApplist);
		appList = (ListView) rootView.findViewById(R.id.game_list);
		refreshButton = rootView.findViewById(R.id.iv_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(1, false);
			}
		});
		appList.setDividerHeight(0);
		appList.setVerticalScrollBarEnabled(false);
		appList.setCacheColorHint(this.activity.getResources().getColor(R.color.tran));
		// 监听用户滚动动作
		appList.setOnScrollListener(scrollListener);
		// 监听下拉刷新手势
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeColors(rootView.getResources().getColor(R.color.white));
		refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
		// 下拉加载
		headerView = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_head, null);
		// The loading row is attached before setAdapter; loadPage and onResponse later move or
		// remove this same view.
		appList.addFooterView(headerView);
		adapter = new AppListAdapter3(this.activity);
		appList.setAdapter(adapter);
		
		drawerLayout = (DrawerLayout) rootView.findViewById(R.id.homerl);
		drawerContent = (FrameLayout) rootView.findViewById(R.id.drawer_content);
		pageIndexText = (TextView) rootView.findViewById(R.id.tv_showPageIndex);
		//侧边栏按钮点击
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开侧边栏
            	drawerLayout.openDrawer(drawerContent);
            }
        });
	}

	public void updateRefreshColor() {
		refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
	}
	
	// 设置查询参数
	public void setQueryParams(int typeId, int classId, int style, String sort, String language,
			int minSize, int maxSize) {
		this.typeId = typeId;
		this.classId = classId;
		this.style = style;
		this.sort = sort;
		this.language = language;
		this.minSize = minSize;
		this.maxSize = maxSize;
	}
	
	// 加载页面数据
	public void loadPage(int index, boolean reload) {
		if (!loading) {
		    loading = true;
		    if (index > 1) {
		    	// 移动下拉刷新到列表底部
		    	appList.removeFooterView(headerView);
		        appList.addFooterView(headerView);
		    } else {
		        // The first page does not use the loading row; the swipe spinner shows only when
		        // reload is true, as the refresh listener passes.
		        refreshLayout.setRefreshing(reload);
		    }
		    refreshButton.setVisibility(View.INVISIBLE);
		    // 请求数据
		    AppListRequest r = new AppListRequest(AppListEntity.class, AppSettings.getUserId(activity),
		    		index, typeId, classId, style, sort, language, "",
		    		minSize, maxSize, versionCode);
		    
		    // Type 1 is the tag onResponse checks; the index records which page was asked for.
		    AppListResponse appListResponse = new AppListResponse(1);
		    appListResponse.setIndex(index);
		    // The result is handled in onResponse, and until then loading stays true.
		    RequestManager.execute(activity, r, appListResponse);
		}
	}
	
	// 处理响应回调
	public void onResponse(HttpResponse response, BaseActivity app) {
		if (response instanceof AppListResponse) {
			AppListResponse r = (AppListResponse) response;
			// 移除载入动画
		    loadingIcon.clearAnimation();
		    loadingIcon.setVisibility(View.GONE);
		    splashLayout.setVisibility(View.GONE);
			if (r.getType() == 1) {
			    if (response.getTaskError() == AsyncTask.TaskError.NONE) {
			    	AppListEntity entity = (AppListEntity) response.getBaseEntity();
			        // Code 0 is the success path; any other code shows the server message and
			        // leaves the current list untouched.
			        if (entity.getCode() == 0) {
			            // 保存更新游戏列表的时间
			        	AppSettings.updateNewGameTime(app);
			        	listEntity.setPageIndex(entity.getPageIndex());
			        	listEntity.setTotalSize(entity.getTotalSize());
			        	
			        	// 刷新数据到界面
			            if (entity.getPageIndex() <= 1) {
			            	listEntity.getApps().clear();
			            }
			            
			            // The badge appears once the page index exceeds 2, for example on the
			            // third page; refreshDownloadState hides it again.
			            if (pageIndexText.getVisibility() == View.GONE) {
			            	if (entity.getPageIndex() > 2) {
			            		pageIndexText.setVisibility(View.VISIBLE);
			            	}
			            }
			            
			            // Restarting the counter gives the badge three more refreshDownloadState
			            // calls before it hides.
			            hideCounter = 0;
			            pageIndexText.setText(entity.getPageIndex() + "");
			        	listEntity.getApps().addAll(entity.getApps());
			        	adapter.setApps(listEntity.getApps());
			        } else {
			            ToastUtil.showToast(app, entity.getMessage());
			        }
			    } else {
			        // The retry button is offered only when there is nothing on screen to fall
			        // back on.
			        if (listEntity.getApps().size() <= 0) {
			            refreshButton.setVisibility(View.VISIBLE);
			        }
			        ToastUtil.showToast(app, response.getTaskErrorMessage());
			    }
			    
			    // Runs for success and failure alike, so the loading row, spinner and flag are
			    // always reset once a type-1 response arrives.
			    appList.removeFooterView(headerView);
			    refreshLayout.setRefreshing(false);
			    loading = false;
			}
		}
	}
	
	// 判断当前网络和状态，显示弹出对话框
	private int lastNetworkType = -1;
	/**
	 * Walks only the rows currently attached to the ListView, not the whole data set. Each row's
	 * button, speed text and style area are set from the app's download record. Network type 0 or
	 * -1 is classified against the value saved on the previous call.
	 */
	public void refreshDownloadState() {
		final int childCount = appList.getChildCount();
		if (pageIndexText.getVisibility() == View.VISIBLE) {
			// While the badge is visible, the first call moves the counter 0→1, the second 1→2,
			// and the third hides the badge.
			if (hideCounter == 2) {
				pageIndexText.setVisibility(View.GONE);
			} else {
				hideCounter++;
			}
		} else {
			hideCounter = 0;
		}
		
		int ntype = NetworkUtils.getNetworkType(activity);
		// 0 means no action, 1 means the network type came back as -1, and 2 means type 0 that
		// differs from the last call; 1 and 2 cannot both hold.
		int type = 0;
		if (ntype == -1) {
			// 网络断开
			type = 1;
		}
		if (ntype == 0 && lastNetworkType != ntype) {
			// 非WIFI网络和上一次不一样
			type = 2;
		}
		for (int i = 0; i < childCount; i++) {
			View v = appList.getChildAt(i);
			final ProgressButton progressButton = (ProgressButton) v.findViewById(R.id.btn_download);
			final TextView speed = (TextView) v.findViewById(R.id.tv_speed);
			final LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.ll_style);
			
			if(progressButton != null){
				// Each row's button carries its AppEntity as its tag.
				final AppEntity appEntity = (AppEntity) progressButton.getTag();
				// fileLink is checked first, and fileData only when fileLink is empty. A value
				// containing "http" in any case leaves clickLink empty, so that row takes the
				// download-record path.
				String clickLink = "";
				if(!StringUtils.isEmpty(appEntity.getFileLink())){
					if(!appEntity.getFileLink().toLowerCase().contains("http")){
						clickLink = appEntity.getFileLink();
					}
				}else if(!StringUtils.isEmpty(appEntity.getFileData())){
					if(!appEntity.getFileData().toLowerCase().contains("http")){
						clickLink = appEntity.getFileData();
					}
				}
				
				if(StringUtils.isEmpty(clickLink)){
					final DownloadEntity d = DownloadManager.getDownloadByAppId(activity, appEntity.getAppId());
					if (d != null) {
						// Status 2 hides the speed text and shows state 3 with the app's button
						// text.
						if (d.getStatus() == 2) {
							speed.setText("");
							speed.setVisibility(View.GONE);
							linearLayout.setVisibility(View.VISIBLE);
							progressButton.setState(3);
							progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
						} else {
							// A running download (status 0) is switched to 1, dispatched and saved
							// when the network dropped or changed to type 0; the display below
							// then takes the status-1 branch.
							if (d.getStatus() == 0 && (type == 1 || type == 2)) {
								d.setStatus(1);
								com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, d);
								DownloadDao.updateStatus(activity, d);
							}
							speed.setVisibility(View.VISIBLE);
							linearLayout.setVisibility(View.GONE);
							
							final long currentSize = d.getDownloadSize();
							final long beforeSize = d.getDownloadBeforeSize();
							// Stores this call's size as the baseline for the next call.
							d.setDownloadBeforeSize(currentSize);
							if (currentSize == 0L) {
								speed.setText(R.string.download_connecting);
							} else {
								// The app size is scaled by 1024 so it matches currentSize for the
								// speed and remaining-time text.
								final long totalSize = appEntity.getSize() * 1024L;
								speed.setText(DownloadFormatter.formatSpeedAndRemaining(currentSize, d.getmCurrentSpeed(), totalSize));
							}
							
							// 状态
							if (d.getStatus() == 1) {
								// The pause text overwrites the speed text just set.
								speed.setText(R.string.pause);
								progressButton.setState(2);
								progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
							} else if (d.getStatus() == 0) {
								progressButton.setState(1);
								// The long division runs first, then the float division. For
								// example, currentSize 5,242,880 and d.getSize() 10,240 give
								// 524,288,000 / 10,240 = 51,200, and 51,200 / 1024 = 50.0.
								progressButton.setProgress("", currentSize * 100L / d.getSize() / 1024.0F);
							} else {
								progressButton.setState(0);
								speed.setVisibility(View.GONE);
								linearLayout.setVisibility(View.VISIBLE);
								progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
							}
						}
					} else {
						speed.setText("");
						speed.setVisibility(View.GONE);
						linearLayout.setVisibility(View.VISIBLE);
						progressButton.setState(0);
						progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
					}
				}else{
					// Rows with a link that has no "http" get a grey button whose tap only shows
					// that link in a toast.
					progressButton.setCurrentText("下载");
					final String link = clickLink;
					progressButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastUtil.showToast(activity, link);
						}
					});
					progressButton.setButtonColor(Color.GRAY);
				}
			}
		} // for
		
		// The prompt appears only on a change to network type 0 while the reminder setting is on;
		// the cancel choice has no listener, so downloads switched to 1 above stay that way.
		if (type == 2 && AppSettings.isWifiRemind(activity)) {
			ToastUtil.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", 
			        "继续", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Reads the rows again when tapped.
	            	for (int i = 0; i < appList.getChildCount(); i++) {
	        			View v = appList.getChildAt(i);
	        			final ProgressButton progressButton = (ProgressButton) v.findViewById(R.id.btn_download);
	        			final TextView speed = (TextView) v.findViewById(R.id.tv_speed);
	        			final LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.ll_style);
	        			if (progressButton != null) {
	        				final AppEntity appEntity = (AppEntity) progressButton.getTag();
	        				final DownloadEntity d = DownloadManager.getDownloadByAppId(activity, appEntity.getAppId());
	    					if (d != null) {
	    						if (d.getStatus() == 2) {
	    							speed.setText("");
	    							speed.setVisibility(View.GONE);
	    							linearLayout.setVisibility(View.VISIBLE);
	    							progressButton.setState(3);
	    							progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
	    						} else {
	    							// Every record not in status 2 is forced back to 0, then
	    							// dispatched, enqueued and saved, so downloads held at status
	    							// 1 restart after confirmation.
	    							d.setStatus(0);
	    							com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, d);
	    							com.drasaza.market.util.network.downloads.DownloadManager.enqueueTask(activity, d);
	    							DownloadDao.updateStatus(activity, d);
	    							speed.setVisibility(View.VISIBLE);
	    							linearLayout.setVisibility(View.GONE);
	    							
	    							final long currentSize = d.getDownloadSize();
	    							final long beforeSize = d.getDownloadBeforeSize();
	    							d.setDownloadBeforeSize(currentSize);
	    							if (currentSize == 0L) {
	    								speed.setText(R.string.download_connecting);
	    							} else {
	    								final long totalSize = appEntity.getSize() * 1024L;
	    								speed.setText(DownloadFormatter.formatSpeedAndRemaining(currentSize, d.getmCurrentSpeed(), totalSize));
	    							}
	    							
	    							// 状态
	    							if (d.getStatus() == 1) {
	    								speed.setText(R.string.pause);
	    								progressButton.setState(2);
	    								com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, d);
	    								progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
	    							} else if (d.getStatus() == 0) {
	    								progressButton.setState(1);
	    								progressButton.setProgress("", currentSize * 100L / d.getSize() / 1024.0F);
	    							} else {
	    								progressButton.setState(0);
	    								speed.setVisibility(View.GONE);
	    								linearLayout.setVisibility(View.VISIBLE);
	    								progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
	    							}
	    						}
	    					} else {
	    						speed.setText("");
	    						speed.setVisibility(View.GONE);
	    						linearLayout.setVisibility(View.VISIBLE);
	    						progressButton.setState(0);
	    						progressButton.setCurrentText(AppButtonText.getButtonText(activity, appEntity));
	    					}
	        			}
	    			} // for
	            }
	        }, "取消", null);
		}
		// Saved for the next call, so the type-2 case fires once per change rather than on every
		// call.
		lastNetworkType = ntype;
	}
	
	// 滚动监听器，起到分页订阅的效果
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {
            // remaining = total − first − visible must be 1 to 5. For example, total 40, first 30
            // and visible 7 give 3 and trigger a load. totalItemCount includes the loading row
            // while it is attached.
            if (totalItemCount - firstVisibleItem - visibleItemCount < 6
                    && totalItemCount - firstVisibleItem - visibleItemCount > 0) {
                // No request is made once every item reported by totalSize is held.
                if (listEntity.getApps().size() < listEntity.getTotalSize()) {
                    loadPage(listEntity.getPageIndex() + 1, false);
                }
            }
        }
    };
    
    // 下拉刷新监听器
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Passes reload as true so loadPage turns on the swipe spinner and the response
			// replaces the list.
			loadPage(1, true);
		}
	};
}
