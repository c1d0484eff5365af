/*
 * Feeds a two-page ViewPager: position 0 gets a BrowseFragment and every other position a
 * NotBrowseFragment.
 */
package com.brivevel.auntapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivevel.auntapp.fragment.BrowseFragment;
import com.brivevel.auntapp.fragment.NotBrowseFragment;

/**
 * 资金界面的两页：0 现金流，1 提现记录
 */
public class CommonTitleAdapter extends FragmentPagerAdapter {

	public CommonTitleAdapter(FragmentManager fm, int type) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it has no fragment stored for the position. It
		// keeps the result under the tag android:switcher:<pager id>:<position>.
		return position == 0 ? new BrowseFragment() : new NotBrowseFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
