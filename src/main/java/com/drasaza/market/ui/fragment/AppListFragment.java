/*
 * Shows one filtered, paged app list in a swipe-to-refresh list. Requests go out through
 * RequestManager from loadPage. Replies come back as broadcast message 3 through the
 * ActionReceiver to onMessage and then onResponse. onResponse keeps only AppListResponse type 2
 * tagged with this fragment's category pair, so pages requested by other lists are ignored.
 * listEntity holds the apps shown, loading lets one request run at a time, and while the fragment
 * is resumed a WeakHandler tick redraws the rows.
 */
package com.drasaza.market.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.http.request.AppListRequest;
import com.drasaza.market.http.response.AppListResponse;
import com.drasaza.market.ui.adapter.AppListAdapter3;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.file.MessageCallback;
import com.drasaza.market.util.file.WeakHandler;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;

/**
 * A paged app list page: the new BT games page of NewHomeActivity (setListParams) and the tabs of
 * AppTypeDetailActivity (setParams with the category and sub-category values). Replies are told
 * apart by the AppListResponse type 2 and its two class names.
 */
public class AppListFragment extends Fragment implements MessageListener, MessageCallback {
	private BaseActivity activity;
	private ActionReceiver receiver;
	private WeakHandler<MessageCallback> handler;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private View refreshIcon;
	private View emptyView;
	private View footerView;
	private AppListAdapter3 adapter;
	private AppListEntity listEntity = new AppListEntity();
	private boolean loading;

	/**
	 * Filter values for the request. When only setParams is called these defaults are sent: class
	 * 0, -1 for type, style and both sizes, sort "new" and no language.
	 */
	private int classId = 0;
	private long typeId = -1;
	private int style = -1;
	private String sort = "new";
	private String language = "";
	private int minSize = -1;
	private int maxSize = -1;
	private String category = "";
	private String category2 = "";

	/**
	 * The AppListActivity extras in the order NewHomeActivity passes them. The type id goes out as
	 * Category with Category2 "0", as AppListController sends it. listName and isShouyou only
	 * matter to AppListActivity's title and filter drawer.
	 */
	public void setListParams(int classId, int typeId, int style, String sort, String language, String listName,
			int minSize, int maxSize, int isShouyou) {
		this.classId = classId;
		this.typeId = typeId;
		this.style = style;
		this.sort = sort;
		this.language = language;
		this.minSize = minSize;
		this.maxSize = maxSize;
		// Example: typeId 12 gives category "12". The setters need to run before onViewCreated,
		// which sends page 1 with whatever values are set by then.
		this.category = typeId + "";
		this.category2 = "0";
	}

	/**
	 * The category id and the sub-category value of one AppTypeDetailActivity tab ("0" = all).
	 */
	public void setParams(String category, String category2) {
		this.category = category;
		this.category2 = category2;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (BaseActivity) getActivity();
		handler = new WeakHandler<MessageCallback>(this);
		// The receiver is created once per fragment instance, even when onCreateView runs again
		// for a new view; it is unregistered only in onDestroy.
		if (receiver == null) {
			receiver = new ActionReceiver(activity, new int[]{3});
			receiver.setListener(this);
		}
		return inflater.inflate(R.layout.fragment_app_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.p2rlvApplist);
		listView = (ListView) view.findViewById(R.id.game_list);
		refreshIcon = view.findViewById(R.id.iv_refresh);
		emptyView = view.findViewById(R.id.tv_empty);
		refreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the retry icon reloads page 1 without the swipe spinner.
				loadPage(1, false);
			}
		});
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
		refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(1, true);
			}
		});
		listView.setDividerHeight(0);
		listView.setOnScrollListener(scrollListener);
		footerView = LayoutInflater.from(activity).inflate(R.layout.item_list_head, null);
		// Added before setAdapter, then removed: the footer is shown only while a later page loads.
		listView.addFooterView(footerView);
		adapter = new AppListAdapter3(activity);
		listView.setAdapter(adapter);
		listView.removeFooterView(footerView);
		adapter.setApps(listEntity.getApps());
		loadPage(1, false);
	}

	/**
	 * Called when NewHomeActivity turns to this page: a list that has not loaded yet is asked for
	 * again.
	 */
	public void onPageShown() {
		// listView is null until onViewCreated, which loads page 1 on its own.
		if (listView != null && listEntity.getApps().size() <= 0) {
			loadPage(1, false);
		}
	}

	private void loadPage(int pageIndex, boolean refresh) {
		if (!loading) {
			loading = true;
			if (pageIndex > 1) {
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView);
			} else {
				// A first page shows the spinner only for a swipe; later pages show the footer
				// instead.
				refreshLayout.setRefreshing(refresh);
			}
			// The retry icon stays hidden while loading and comes back only when a request fails
			// with nothing listed.
			refreshIcon.setVisibility(View.INVISIBLE);
			AppListRequest request = new AppListRequest(AppListEntity.class, AppSettings.getUserId(activity), pageIndex,
					typeId, classId, style, sort, language, "", minSize, maxSize,
					DownloadFormatter.getVersionCode(activity), category, category2);
			// The type and the category pair travel with the reply so that onResponse can pick out
			// its own replies.
			AppListResponse response = new AppListResponse(2, category, category2);
			response.setIndex(pageIndex);
			RequestManager.execute(activity, request, response);
		}
	}

	private void onResponse(HttpResponse response) {
		if (!(response instanceof AppListResponse)) {
			return;
		}
		AppListResponse listResponse = (AppListResponse) response;
		if (listResponse.getType() != 2 || !category.equals(listResponse.getFirstClass())
				|| !category2.equals(listResponse.getSecondClass()) || listView == null) {
			return;
		}
		if (response.getTaskError() == AsyncTask.TaskError.NONE) {
			AppListEntity page = (AppListEntity) response.getBaseEntity();
			if (page.getCode() == 0) {
				listEntity.setPageIndex(page.getPageIndex());
				listEntity.setTotalSize(page.getTotalSize());
				// Page 1, whether from a swipe, the retry icon or onPageShown, replaces the list;
				// later pages append to it.
				if (page.getPageIndex() <= 1) {
					listEntity.getApps().clear();
				}
				listEntity.getApps().addAll(page.getApps());
				// The empty text shows only after a successful reply that leaves no apps.
				emptyView.setVisibility(listEntity.getApps().size() <= 0 ? View.VISIBLE : View.GONE);
				adapter.setApps(listEntity.getApps());
			} else {
				ToastUtil.showToast(activity, page.getMessage());
			}
		} else {
			if (listEntity.getApps().size() <= 0) {
				refreshIcon.setVisibility(View.VISIBLE);
			}
			ToastUtil.showToast(activity, response.getTaskErrorMessage());
		}
		// These resets run on every reply that passes the filter, success or failure, so the next
		// swipe, tap or scroll can load again.
		listView.removeFooterView(footerView);
		refreshLayout.setRefreshing(false);
		loading = false;
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The next page loads when fewer than 7 rows are left below the visible ones.
			if (totalItemCount - firstVisibleItem - visibleItemCount < 7
					&& listEntity.getApps().size() > 0
					&& listEntity.getApps().size() < listEntity.getTotalSize()) {
				// The page index stored from the last good reply decides the next page, so after a
				// failed page the same page is asked for again.
				loadPage(listEntity.getPageIndex() + 1, false);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Message 1 redraws the rows once per second so the download buttons follow their tasks.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onPause() {
		// Stopping the tick here keeps the rows from being redrawn while the page is paused.
		handler.removeMessages(1);
		super.onPause();
	}

	@Override
	public void onHandlerMessage(Message msg) {
		if (msg.what == 1) {
			adapter.notifyDataSetChanged();
			// Any queued tick is dropped before the next one is posted, so only one stays pending
			// even when onResume sends another.
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	public void onMessage(Message msg) {
		if (msg.what == 3) {
			onResponse((HttpResponse) msg.obj);
		}
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			receiver.unregister();
		}
		super.onDestroy();
	}
}
