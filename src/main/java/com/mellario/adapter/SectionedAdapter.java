/*
 * Leaves row building to BaseListAdapter and adds three queries for a list view: section headings
 * by row position, the footer's state, and whether there is a footer.
 */
package com.mellario.adapter;

import android.app.Activity;

import com.mellario.common.FooterState;

import java.util.HashMap;
import java.util.List;

/**
 * @description 分段列表的适配器：段标题按行位置给出，并给出列表底部的加载状态
 */
public abstract class SectionedAdapter<T> extends BaseListAdapter<T> {
	public SectionedAdapter(Activity activity, List<T> items) {
		super(activity, items);
	}

	/** 行位置到段标题 */
	public abstract HashMap<Integer, String> getSectionMap();

	public abstract FooterState getFooterState();

	public abstract boolean hasFooter();
}
