/*
 * Shows a list of ready-made views as ViewPager pages, with each View also serving as its page
 * key. A view is added to the container when its page is created and removed when the page is
 * destroyed. Titles start as an empty list, so getPageTitle throws until setTitles gives one title
 * per view.
 */
package com.drasaza.market.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义PagerAdapter，显示一组View及其标题
 */
public class SubjectPagerAdapter extends PagerAdapter {
    
    List<View> views=new ArrayList<View>();
    List<String> titles=new ArrayList<String>();
    
    public SubjectPagerAdapter(List<View> views) {
        super();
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
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity check works because instantiateItem returns the view itself as the page key.
        return arg0==arg1;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view to remove is looked up by position rather than taken from the object argument.
        container.removeView(views.get(position));
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
    
}
