/*
 * Advances a ViewPager on a timer: startLoop posts one Runnable that moves to the next page with
 * animation and reposts itself every five seconds until stopLoop removes it.
 */
package com.fenneza.appstore.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 横幅：startLoop()与stopLoop()之间自动轮播的ViewPager
 */
public class LoopViewPager extends ViewPager {
	private static final long LOOP_INTERVAL = 5000;

	private final Runnable turnPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// With 3 pages, page 2 goes to (2 + 1) % 3 = 0, back to the first; with fewer than 2
			// pages nothing turns, but the Runnable still reposts.
			if (adapter != null && adapter.getCount() > 1)
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			postDelayed(this, LOOP_INTERVAL);
		}
	};

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 可重复调用：只保留一个待翻页 */
	public final void startLoop() {
		removeCallbacks(turnPage);
		postDelayed(turnPage, LOOP_INTERVAL);
	}

	public final void stopLoop() {
		removeCallbacks(turnPage);
	}
}
