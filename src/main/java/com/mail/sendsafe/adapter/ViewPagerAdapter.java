/*
 * Holds the tab pages as two parallel lists, fragments and their titles, always appended together
 * so index i of each describes the same tab. Pages are added in tab order before the pager is
 * shown, and clear empties both.
 */
package com.mail.sendsafe.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mail.sendsafe.common.Item;

import java.util.ArrayList;
import java.util.List;

/** The pages of a tabbed list (normal and secure). */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Kept in step with titles by addFrag, the only method that appends.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<String> titles = new ArrayList<String>();

	public ViewPagerAdapter(FragmentManager manager) {
		super(manager);
	}

	public void addFrag(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	/** Adds a page that gets the Item as its "item" argument. */
	public void addFragData(Fragment fragment, String title, Item data) {
		// Reuses arguments the fragment already has, so earlier keys survive and only "item" is
		// added or replaced.
		Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
		args.putSerializable("item", data);
		fragment.setArguments(args);
		addFrag(fragment, title);
	}

	public void clear() {
		fragments.clear();
		titles.clear();
		// Tells the pager the page count changed; without this it would keep showing removed
		// pages.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
