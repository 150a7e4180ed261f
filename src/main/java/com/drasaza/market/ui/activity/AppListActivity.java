package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.http.response.AppTypeResponse;
import com.drasaza.market.http.response.CategoryResponse;
import com.drasaza.market.ui.fragment.PatrolFilterFragment;
import com.drasaza.market.ui.home.AppListController;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;

/**
 * A preset app list (a home channel or section "more"), with the filter drawer of
 * PatrolFilterFragment. Extras: sort, listName, language, classId, style, typeId, and isShouyou
 * (read by the filter fragment).
 */
public class AppListActivity extends BaseActivity {

	private PatrolFilterFragment filterFragment;
	private AppListController controller;
	public int classId = 2;
	public long typeId = -1;
	public int style = -1;
	public String sort = "new";
	public String language = "";
	public int minSize = -1;
	public int maxSize = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);
		setupColorArea();
		sort = getIntent().getStringExtra("sort");
		if (StringUtils.isEmpty(sort)) {
			sort = "new";
		}
		language = getIntent().getStringExtra("language");
		if (language == null) {
			language = "";
		}
		classId = getIntent().getIntExtra("classId", 2);
		typeId = getIntent().getIntExtra("typeId", -1);
		style = getIntent().getIntExtra("style", -1);

		TextView title = (TextView) findViewById(R.id.btn_back);
		title.setText(getIntent().getStringExtra("listName"));
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		controller = new AppListController(this);
		filterFragment = new PatrolFilterFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, filterFragment).commit();
		controller.loadPage(1, false);
		// Message 1 redraws the download rows once per second; onDestroy removes it.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onHandlerMessage(Message msg) {
		if (msg.what == 1) {
			controller.refreshItems();
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	protected void onHttpResponse(HttpResponse response) {
		controller.onResponse(response);
		// Only the category replies go to the filter: each handleResponse call re-wires the type
		// options and repeats their preselection.
		if (response instanceof CategoryResponse || response instanceof AppTypeResponse) {
			filterFragment.handleResponse(response);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Called by the filter's confirm button; -1 sizes mean unset, as in SearchSubjectActivity.
	 */
	public void applyFilter(int typeId, int classId, int style, int minSize, int maxSize, String language) {
		this.typeId = typeId;
		if (maxSize >= 0 && minSize >= 0) {
			if (maxSize < minSize) {
				this.maxSize = -1;
			} else {
				this.maxSize = maxSize;
				this.minSize = minSize;
			}
		} else if (maxSize > 0 && minSize == -1) {
			this.minSize = 0;
			this.maxSize = maxSize;
		} else if (maxSize == -1 && minSize >= 0) {
			this.minSize = minSize;
			this.maxSize = maxSize;
		} else if (maxSize == -1 && minSize == -1) {
			this.minSize = -1;
			this.maxSize = -1;
		}
		this.language = language;
		this.style = style;
		this.classId = classId;
		controller.loadPage(1, false);
	}
}
