/*
 * Feeds a ViewPager with a fixed list of fragments and a parallel list of tab titles indexed by
 * the same position, so titles needs at least as many entries as fragments. Page creation goes
 * through the state adapter and then shows the fragment in a separate transaction. Page removal
 * only hides that fragment and does not call the superclass.
 */
package com.drasaza.market.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 自定义Fragment分页适配器，带页面标题
 */
public class AppTypePagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * Kept so the show and hide transactions can be run on the same manager the superclass uses.
	 */
	private FragmentManager fragmentManager;
	private List<Fragment> fragments;
	private List<String> titles;

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiateFragment(container, position);
	}

	public AppTypePagerAdapter(FragmentManager fm, List<Fragment> fragments,
			List<String> titles) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int arg0) {
		return fragments.get(arg0);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	public Fragment instantiateFragment(ViewGroup container, int position) {
		// The superclass returns the fragment already attached for this position or one made from
		// getItem.
		Fragment fragment = (Fragment) super.instantiateItem(container,
				position);
		fragmentManager.beginTransaction().show(fragment).commit();
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The fragment is looked up by position in the list, not taken from the object argument.
		Fragment fragment = fragments.get(position);
		fragmentManager.beginTransaction().hide(fragment).commit();
	}

}
