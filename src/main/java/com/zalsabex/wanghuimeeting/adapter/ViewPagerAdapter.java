/*
 * Serves ViewPager pages from a list of fragments, by index, with the page count equal to the list
 * size. getItemPosition returns POSITION_NONE for every page, so after notifyDataSetChanged each
 * page currently shown is removed and built again from the list. The list must not be null once
 * pages are requested; the constructor's log prints 0 or 1 for whether a list was given, followed
 * by its size.
 */
package com.zalsabex.wanghuimeeting.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.ArrayList;

/**
 * description：Fragment适配
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	ArrayList<Fragment> fragmentlists = null;

	public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> listFragment) {
		super(fm);
		fragmentlists = listFragment;
		Log.e("ViewPagerAdapter",
				String.format("ViewPagerAdapter fragmentlist=%d,size=%d", fragmentlists == null ? 0 : 1,
						fragmentlists == null ? 0 : fragmentlists.size()));
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentlists.get(position);
	}

	@Override
	public int getCount() {
		return fragmentlists.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
