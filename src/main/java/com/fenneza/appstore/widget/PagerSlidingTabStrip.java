package com.fenneza.appstore.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;

/**
 * 首页栏目标签条：短名方法对应com.astuetz.PagerSlidingTabStrip的设置方法
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 绑定ViewPager */
	public final void a(ViewPager pager) {
		setViewPager(pager);
	}

	/** 页面事件经标签条转给此监听器 */
	public final void a(OnPageChangeListener listener) {
		setOnPageChangeListener(listener);
	}

	/** 指示条颜色 */
	public final void a(int color) {
		setIndicatorColor(color);
	}

	/** 指示条高度(px) */
	public final void b(int height) {
		setIndicatorHeight(height);
	}

	/** 底线高度(px) */
	public final void c(int height) {
		setUnderlineHeight(height);
	}

	/** 标签文字大小(px) */
	public final void d(int size) {
		setTextSize(size);
	}

	/** 标签文字颜色 */
	public final void e(int color) {
		setTextColor(color);
	}

	/** 标签文字不转大写 */
	public final void a() {
		setAllCaps(false);
	}

	/** 标签间无分隔线 */
	public final void b() {
		setDividerColor(Color.TRANSPARENT);
	}

	/** 标签平分宽度 */
	public final void c() {
		setShouldExpand(true);
	}

	/** 标签文字不加粗 */
	public final void d() {
		setTypeface(null, Typeface.NORMAL);
	}

	/** 按以上设置重建标签 */
	public final void e() {
		notifyDataSetChanged();
	}
}
