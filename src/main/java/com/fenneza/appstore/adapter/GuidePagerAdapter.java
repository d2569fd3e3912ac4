/*
 * Supplies a fixed four-page fragment pager. getCount returns 4, and each getItem call creates a
 * new GuideFragment told its page index, from 0 through 3.
 */
package com.fenneza.appstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenneza.appstore.fragment.GuideFragment;

/**
 * @Title: GuidePagerAdapter.java
 * @description: 新手引导界面的适配器
 * 
 */
public final class GuidePagerAdapter extends FragmentPagerAdapter {
	public GuidePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public final int getCount() {
		return 4;
	}

	@Override
	public final Fragment getItem(int position) {
		GuideFragment f = new GuideFragment();
		f.setPageIndex(position);
		return f;
	}
}
