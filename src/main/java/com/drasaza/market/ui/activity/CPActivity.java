/*
 * Loads the developer's apps page by page into listEntity, which the adapter shows. onCreate sets
 * up the list and asks for page 1, and the scroll listener asks for the next page near the end.
 * loadPage sends the request through RequestManager, and the reply comes back in onHttpResponse,
 * which merges the page, hides the footer and clears loading. The loading flag lets only one
 * request run at a time, so repeated scroll callbacks do not send duplicate pages.
 */
package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.http.request.AppListByCpRequest;
import com.drasaza.market.http.response.CpAppResponse;
import com.drasaza.market.ui.adapter.AppListAdapter;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.ui.activity.BaseActivity;

/**
 * The apps of one developer (extras extra_cp_id, extra_cp_name), paged. Opening one of them sends
 * message 10 (setBroadcastOnClick); this screen then closes with RESULT_OK, which also closes the
 * app detail that started it for result.
 */
public class CPActivity extends BaseActivity {
	private long cpId;
	private ListView listView;
	private View footerView;
	private AppListAdapter adapter;
	private AppListEntity listEntity = new AppListEntity();
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp);
		setupColorArea();
		// Without the extra the id is 0, and the request is sent with that value.
		cpId = getIntent().getLongExtra("extra_cp_id", 0);
		TextView title = (TextView) findViewById(R.id.btn_back);
		title.setText(getIntent().getStringExtra("extra_cp_name"));
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.lv_cp);
		footerView = inflater.inflate(R.layout.item_list_head, null);
		// The footer is added before setAdapter so that the list wraps the adapter to carry
		// footers, and it is removed right after; loadPage adds it back while a later page is on
		// its way.
		listView.addFooterView(footerView);
		adapter = new AppListAdapter(activity);
		adapter.setBroadcastOnClick(true);
		listView.setAdapter(adapter);
		listView.removeFooterView(footerView);
		adapter.setApps(listEntity.getApps());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: 30 rows, first visible 20 and 5 visible leave 5 below, which is under
				// 7, so the next page is asked for. The size checks skip this before the first
				// page has items and once all totalSize apps are in.
				if (totalItemCount - firstVisibleItem - visibleItemCount < 7 && listEntity.getApps().size() > 0
						&& listEntity.getApps().size() < listEntity.getTotalSize()) {
					loadPage(listEntity.getPageIndex() + 1);
				}
			}
		});
		loadPage(1);
	}

	private void loadPage(int pageIndex) {
		if (!loading) {
			loading = true;
			if (pageIndex > 1) {
				// Removing it first keeps the footer from being added twice while it is still
				// shown.
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView);
			}
			AppListByCpRequest request = new AppListByCpRequest(AppListEntity.class, AppSettings.getUserId(activity), cpId, pageIndex, versionCode);
			CpAppResponse response = new CpAppResponse();
			response.setIndex(pageIndex);
			RequestManager.execute(activity, request, response);
		}
	}

	@Override
	protected void onHttpResponse(HttpResponse response) {
		if (response instanceof CpAppResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				AppListEntity page = (AppListEntity) response.getBaseEntity();
				if (page.getCode() == 0) {
					// The page index from the reply is the base for the next request, so after a
					// failed page the same page is asked for again on the next scroll.
					listEntity.setPageIndex(page.getPageIndex());
					listEntity.setTotalSize(page.getTotalSize());
					// A first page replaces the list instead of being appended to it.
					if (page.getPageIndex() <= 1) {
						listEntity.getApps().clear();
					}
					listEntity.getApps().addAll(page.getApps());
					adapter.setApps(listEntity.getApps());
				} else {
					ToastUtil.showToast(activity, page.getMessage());
				}
			} else {
				ToastUtil.showToast(activity, response.getTaskErrorMessage());
			}
			// The footer and the flag are reset on success and on both kinds of failure, so
			// scrolling can try again.
			listView.removeFooterView(footerView);
			loading = false;
		}
	}

	@Override
	protected void onAppDetailOpening() {
		setResult(RESULT_OK);
		finish();
	}
}
