/*
 * Shows a filtered app list: onCreate reads sort, language, size, class, type and style from the
 * intent into public fields, then attaches a SearchFilterFragment whose callback is a
 * SearchSubjectController. HTTP responses go first to the controller and then to the fragment.
 * applyFilter rewrites the filter fields and asks the controller to reload, and the back key calls
 * the controller's submitAlbum instead of closing.
 */
package com.drasaza.market.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.drasaza.market.R;
import com.drasaza.market.ui.fragment.SearchFilterFragment;
import com.drasaza.market.ui.home.SearchSubjectController;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;

public class SearchSubjectActivity extends BaseActivity {
	
	/**
	 * Created once per instance of this activity, with that instance's presenter as its callback.
	 */
	private SearchFilterFragment appListFragment;
	private SearchSubjectController presenter;
	/**
	 * Current filter state; -1 marks typeId, style, minSize and maxSize as unset, and sort falls
	 * back to "new".
	 */
	public int classId = 2;
	public long typeId = -1;
	public int style = -1;
	public String sort = "new";
	public String language = "";
	public String searchKeyword = "";
	public int minSize = -1;
	public int maxSize = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);
		setupColorArea();
		presenter = new SearchSubjectController(this);
		sort = getIntent().getStringExtra("sort");//排序方式
		if(StringUtils.isEmpty(sort)){
			sort = "new";
		}
		language = getIntent().getStringExtra("language");//语言
		minSize = getIntent().getIntExtra("minSize", -1);
		maxSize = getIntent().getIntExtra("maxSize", -1);
		classId = getIntent().getIntExtra("classId",2);
		// The extra is read as an int and widened into the long field.
		typeId = getIntent().getIntExtra("typeId", -1);
		style = getIntent().getIntExtra("style", -1);
		if(appListFragment == null){
			appListFragment = new SearchFilterFragment();
			appListFragment.setCallback(presenter);
		}
		// Replacing the container contents means the fragment does not stack on top of earlier
		// content.
		getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, appListFragment).commit();
	}
	
	@Override
	protected void onHttpResponse(HttpResponse response) {
		// The controller sees each response before the fragment does.
		presenter.onResponse(response);
		appListFragment.onResponse(response);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is consumed and routed to submitAlbum; other
		// keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			presenter.submitAlbum();
			return true;
		}
		return false;
	}

	public void applyFilter(int typeId, int classId, int style, int minSize, int maxSize, String language) {
		// An empty sort leaves the current sort unchanged, because the seven-argument form only
		// assigns a non-empty sort.
		applyFilter(typeId,classId, style, minSize, maxSize, language, "");
	}

	public void applyFilter(int typeId, int classId, int style, int minSize, int maxSize, String language, String sort) {
		this.typeId = typeId;
		// -1 means unset. For example, min 10 max 5 sets max to -1 and leaves min unchanged. Min
		// -1 max 50 becomes 0..50, and min 10 max -1 keeps no upper bound. Both -1 clears both.
		if (maxSize >= 0 && minSize >= 0) {
			if (maxSize < minSize) {
				this.maxSize = -1;
			} else {
				this.maxSize = maxSize;
				this.minSize = minSize;
			}
		}
		else if (maxSize > 0 && minSize == -1) {
			this.minSize = 0;
			this.maxSize = maxSize;
		} else if (maxSize == -1 && minSize >=0 ) {
			this.minSize = minSize;
			this.maxSize = maxSize;
		} else if (maxSize == -1 && minSize == -1) {
			this.minSize = -1;
			this.maxSize = -1;
		}
		this.language = language;
		this.style = style;
		this.classId = classId;
		if (!StringUtils.isEmpty(sort)) {
			this.sort = sort;
		}
		// Called after every field is assigned, so the reload reads the new filter values.
		presenter.loadApps(1, false, true);
	}
}
