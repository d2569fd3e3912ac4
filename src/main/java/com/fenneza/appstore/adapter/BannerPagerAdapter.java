/*
 * Feeds a pager with one banner fragment per item. The page count follows the size of the list it
 * was given.
 */
package com.fenneza.appstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenneza.appstore.fragment.BannerFragment;
import com.mellario.download2.DownloadItem;

import java.util.List;

/**
 * @description 首页横幅的页面，每页一个BannerFragment
 */
public final class BannerPagerAdapter extends FragmentPagerAdapter {
	private FragmentActivity activity;
	private List<DownloadItem> items;

	public BannerPagerAdapter(FragmentActivity activity, FragmentManager fm, List<DownloadItem> items) {
		super(fm);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Fragment getItem(int position) {
		// Created without arguments; setTarget then hands over the item, so each page gets the
		// item at its own position.
		BannerFragment fragment = (BannerFragment) Fragment.instantiate(activity,
				BannerFragment.class.getName());
		fragment.setTarget(items.get(position));
		return fragment;
	}
}
