/*
 * Shows a paged list of subjects searched by a keyword. It follows the same flow: loadPage sends
 * one request guarded by loading, onResponse merges the page and clears the flag, and the scroll
 * and pull-to-refresh listeners ask for more. Construction already requests the first page. The
 * keyword is static and outlives instances, and emptyView is toggled from the reported total.
 */
package com.drasaza.market.ui.home;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.SubjectListEntity;
import com.drasaza.market.http.request.AlbumListRequest;
import com.drasaza.market.http.response.SubjectResponse;
import com.drasaza.market.ui.adapter.SubjectAdapter;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class SubjectListView {
	private BaseActivity activity;
	private SwipeRefreshLayout refreshLayout;
	private ListView subjectList;
	private View headerView;
	private View refreshButton;
	private SubjectListEntity listEntity = new SubjectListEntity();
	private SubjectAdapter adapter;
	private boolean loading;
	private int versionCode;
	private static SubjectListView instance;
	/**
	 * Static, so it survives a new instance; setKeyword only stores it, and the next loadPage
	 * sends it.
	 */
	private static String subjectKeyword = "";
	// 空视图
	private View emptyView;
	
	public static SubjectListView getInstance(BaseActivity activity, View rootView, View emptyView) {
		// Compared by reference, so a different activity object gets a fresh instance that
		// immediately loads page 1.
		if (instance == null || instance.activity != activity) {
			instance = new SubjectListView(activity, rootView, emptyView);
		}
		return instance;
	}
	
	public SubjectListView(BaseActivity activity, View rootView, View emptyView) {
		this.activity = activity;
		this.emptyView = emptyView;
        versionCode = DownloadFormatter.getVersionCode(this.activity);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.p2rlv);
		refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.white));
		refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
		refreshButton = rootView.findViewById(R.id.iv_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(1, false);
			}
		});
		subjectList = (ListView) rootView.findViewById(R.id.rlv_list);
		subjectList.setDividerHeight(0);
		subjectList.setCacheColorHint(activity.getResources().getColor(R.color.tran));
		// 监听用户滚动动作
		subjectList.setVerticalScrollBarEnabled(false);
		subjectList.setScrollbarFadingEnabled(false);
		subjectList.setFastScrollEnabled(false);
		subjectList.setOnScrollListener(scrollListener);
		// 监听下拉刷新手势
		refreshLayout.setOnRefreshListener(refreshListener);

        // A blank header of size4 height gives the list top padding.
        ImageView imageView = new ImageView(activity);
        int topHeight = activity.getResources().getDimensionPixelSize(R.dimen.size4);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, topHeight);
        imageView.setLayoutParams(params);
        subjectList.addHeaderView(imageView);
		// 下拉加载
		headerView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_head, null);
        // The loading row is added before setAdapter and removed right after, so the list starts
        // without it; loadPage re-adds it for later pages.
        subjectList.addFooterView(headerView);
		adapter = new SubjectAdapter(activity);
		subjectList.setAdapter(adapter);
        subjectList.removeFooterView(headerView);
		
		// Building an instance starts the first request at once.
		loadPage(1, false);
	}
	
	// 加载页面数据
	public void loadPage(int index, boolean reload) {
		if (!loading) {
		    loading = true;
		    if (index > 1) {
		    	// 移动下拉刷新到列表底部
		        subjectList.removeFooterView(headerView);
		        subjectList.addFooterView(headerView);
		    } else {
		        refreshLayout.setRefreshing(reload);
		    }
            refreshButton.setVisibility(View.INVISIBLE);
		    // 请求数据
            AlbumListRequest r = new AlbumListRequest(SubjectListEntity.class, "New", subjectKeyword, index, versionCode);
            // Type 0 is the tag onResponse checks; the same flag logic as the app list applies.
            SubjectResponse appListResponse = new SubjectResponse(0);
            RequestManager.execute(activity, r, appListResponse);
		}
	}
	
	public void reloadIfEmpty() {
		// Clearing the keyword means an empty search result falls back to the unfiltered list.
		if (listEntity.getSubjects() == null || listEntity.getSubjects().size() <= 0) {
			subjectKeyword = "";
			loadPage(1, false);
		}
	}
	
	// 处理响应回调
	public void onResponse(HttpResponse response, BaseActivity app) {
		if (response instanceof SubjectResponse) {
			SubjectResponse r = (SubjectResponse) response;
			if (r.getType() == 0) {
				if (response.getTaskError() == AsyncTask.TaskError.NONE) {
					SubjectListEntity entity = (SubjectListEntity) response.getBaseEntity();
					if (entity.getCode() == 0) {
			        	if (entity.getTotalSize() <= 0) {
			        		emptyView.setVisibility(View.VISIBLE);
			        	} else {
			        		emptyView.setVisibility(View.INVISIBLE);
			        	}
			        	// 刷新数据到界面
			        	listEntity.setPageIndex(entity.getPageIndex());
			        	listEntity.setTotalSize(entity.getTotalSize());
			            // Page 1 or lower replaces the subjects; later pages append.
			            if (entity.getPageIndex() <= 1) {
			            	listEntity.getSubjects().clear();
			            }
			        	listEntity.getSubjects().addAll(entity.getSubjects());
			        	adapter.setSubjects(listEntity.getSubjects());
			        } else {
			            ToastUtil.showToast(app, entity.getMessage());
			        }
			    } else {
			        // The retry button appears only when no subjects are shown.
			        if (listEntity.getSubjects().size() <= 0) {
			            refreshButton.setVisibility(View.VISIBLE);
			        }
			        ToastUtil.showToast(app, response.getTaskErrorMessage());
			    }
				// Runs on every type-0 response, so the loading row, spinner and flag are reset
				// whatever the outcome.
				subjectList.removeFooterView(headerView);
			    refreshLayout.setRefreshing(false);
			    loading = false;
			}
		}
	}
	
	// 滚动监听器，起到分页订阅的效果
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {
            // remaining = total − first − visible must be 1 to 6. For example, total 30, first 20
            // and visible 5 give 5 and load the next page.
            if (totalItemCount - firstVisibleItem - visibleItemCount < 7
                    && totalItemCount - firstVisibleItem - visibleItemCount > 0) {
                if (listEntity.getSubjects().size() < listEntity.getTotalSize()) {
                    loadPage(listEntity.getPageIndex() + 1, false);
                }
            }
        }
    };
    
    // 下拉刷新监听器
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadPage(1, true);
		}
	};

    /**
     * 刷新
     */
    public void updateRefreshColor() {
        refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
    }

    /**
     * 设置内容
     */
    public void setKeyword(String query) {
        // Does not reload; the caller must call loadPage for the new keyword to be sent.
        subjectKeyword = query;
    }
}
