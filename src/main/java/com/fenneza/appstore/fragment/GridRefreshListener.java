/*
 * Turns a pull-to-refresh on the category grid into HomeTabFragment.load(2), the refresh request
 * whose data onData uses to rebuild the grid adapter.
 */
package com.fenneza.appstore.fragment;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class GridRefreshListener implements
		PullToRefreshBase.OnRefreshListener<GridView> {

	public final void onRefresh(
			PullToRefreshBase<GridView> refreshBase) {
		fragment.load(2);
	}

	GridRefreshListener(HomeTabFragment homeTabFragment) {
		super();
		fragment = homeTabFragment;
	}

	final HomeTabFragment fragment;
}
