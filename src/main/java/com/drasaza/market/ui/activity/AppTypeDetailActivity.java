/*
 * Builds a category screen with one scrolling tab per subcategory over a ViewPager of app lists.
 * The intent must carry three strings: an underscore-separated first type whose third part names
 * the category, a bracketed list of title:value pairs for the subcategories, and the index of the
 * page to open. Each pair becomes both a tab title and an AppListFragment, and a leading "全部" page
 * is added ahead of them. The title and fragment lists are filled in step so that index i of each
 * describes the same page before the adapter is built.
 */
package com.drasaza.market.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.ui.adapter.AppTypePagerAdapter;
import com.drasaza.market.ui.fragment.AppListFragment;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 核心功能：应用分类页面
 */
public class AppTypeDetailActivity extends BaseActivity
{
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private AppTypePagerAdapter pagerAdapter;
	private View headView;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> tabTitles = new ArrayList<String>();
	private String appTypeName;
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position) {}

		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_type_detail);
		setupColorArea();

		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.addOnPageChangeListener(pageChangeListener);

		String firstType = getIntent().getStringExtra("apptype_first");
		String secondType = getIntent().getStringExtra("apptype_second");
		String secondvalue = getIntent().getStringExtra("apptype_secondvalue");
		if (StringUtils.isEmpty(firstType) || StringUtils.isEmpty(secondType) || StringUtils.isEmpty(secondvalue))
		{
			ToastUtil.showToast(activity, "未找到分类信息，请重新搜索");
			finish();
			return;
		}

		headView = inflater.inflate(R.layout.item_list_head, null);

		// The first type must split into exactly three parts, and the third is used as the
		// category name, so "a_b_c" gives "c"; any other count returns early with no tabs or pages
		// set up.
		String[] names = firstType.split("_");
		if (names == null || names.length != 3)
		{
			return;
		}
		appTypeName = names[2];
		// Brackets, braces and quotes are stripped before splitting on commas, so a list like
		// [{"x":"1"},{"y":"2"}] becomes x:1,y:2 and then the entries x:1 and y:2.
		String[] values = secondType.replace("[", "").replace("]", "").replace("{", "").replace("}", "").replace("\"", "").split(",");
		if (values == null || values.length <= 0)
		{
			return;
		}
		// The "全部" entry always sits at index 0 and is passed the value "0", so the subcategory
		// pages start at index 1.
		tabTitles.clear();
		tabTitles.add("全部");
		tabLayout.addTab(tabLayout.newTab().setText("全部"));
		AppListFragment listFragment = new AppListFragment();
		listFragment.setParams(appTypeName, "0");
		fragments.add(listFragment);
		tabLayout.setBackgroundColor(AppSettings.getSkinColor(activity));
		for (String v : values)
		{
			// An entry without a title and a value around a colon, as an empty object gives, is
			// skipped. The text before the colon is the tab title, the text after it the fragment's
			// value.
			String[] ts = v.split(":");
			if (ts.length < 2)
			{
				continue;
			}
			tabLayout.addTab(tabLayout.newTab().setText(ts[0]));
			tabTitles.add(ts[0]);
			AppListFragment fragment = new AppListFragment();
			fragment.setParams(appTypeName, "" + ts[1]);
			fragments.add(fragment);
		}
		pagerAdapter = new AppTypePagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		// Linking to the pager rebuilds the tabs from the adapter's pages, so the tabs added by
		// hand above are replaced.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicatorColor(0xFFFFFFFF);
		tabLayout.setSelectedTabIndicatorHeight(DownloadFormatter.dpToPx(activity, 2.5f));
		// Unselected tab text is white at partial alpha, and the selected tab text is opaque
		// white.
		tabLayout.setTabTextColors(Color.parseColor("#bbFFFFFF"), 0xFFFFFFFF);
		// The third extra must be a decimal integer, and it is used directly as a pager index. For
		// example, "2" opens the second subcategory, because index 0 is the "全部" page, while zero
		// or a negative number opens that first page.
		int page = Integer.parseInt(secondvalue);
		if (page > 0)
		{
			viewPager.setCurrentItem(page);
		}
		else
		{
			viewPager.setCurrentItem(0);
		}
		TextView back = (TextView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
