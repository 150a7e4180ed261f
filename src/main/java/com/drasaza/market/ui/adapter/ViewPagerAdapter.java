/*
 * Serves a fixed, caller-supplied list of views as ViewPager pages. A page's view is added to the
 * container when the page is created and removed when it is destroyed, with optional titles looked
 * up by index.
 */
package com.drasaza.market.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views = new ArrayList<View>();
    private List<String> titles = new ArrayList<String>();

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));// 删除页卡
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));// 添加页卡
        return views.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles is non-null, it must have an entry for every page index.
        return titles != null ? titles.get(position) : "";
    }
}
