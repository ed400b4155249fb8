/*
 * Supplies a pager's pages from a fragment list the caller builds. A position indexes straight
 * into that list, and the page count is the list's size, so the two stay in step only while the
 * list is left unchanged.
 */
package com.evrotia.bookv4.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The store's pager adapter: one page per fragment, in the list's order.
 */
public class BookStorePagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public BookStorePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
