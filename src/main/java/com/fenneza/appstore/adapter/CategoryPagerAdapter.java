/*
 * Builds one HomeTabFragment per CategoryInfo in the given list, and uses each category's label as
 * the page title. getItem creates a new fragment and hands it its category. destroyItem is
 * overridden with an empty body, so the base pager's detach step is not run when a page leaves the
 * window.
 */
package com.fenneza.appstore.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fenneza.appstore.fragment.HomeTabFragment;
import com.fenneza.appstore.protocol.message.CategoryInfo;

import java.util.List;

/**
 * @Title: CategoryPagerAdapter.java
 * 
 * @description: 首页列表数据的适配器类
 * 
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {
	private static final String TAG = CategoryPagerAdapter.class.getSimpleName();
	private List<CategoryInfo> categories;
	private Context context;

	public CategoryPagerAdapter(Context context, FragmentManager fm,
			List<CategoryInfo> categories) {
		super(fm);
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment item = Fragment.instantiate(context, HomeTabFragment.class.getName());
		((HomeTabFragment) item).setInitData(categories.get(position));
		// Only the first page is told to prepare its data at creation time; the other pages just
		// hold their category.
		if (position == 0) {
			((HomeTabFragment) item).prepareInitData();
		}
		return item;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categories.get(position).label;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
