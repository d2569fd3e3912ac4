/*
 * Adds nothing to BaseListAdapter; subclasses still supply every row hook.
 */
package com.mellario.adapter;

import android.app.Activity;

import java.util.List;

/**
 * @description 网格列表的基础适配器
 */
public abstract class ItemGridAdapter<T> extends BaseListAdapter<T> {
	public ItemGridAdapter(Activity activity, List<T> items) {
		super(activity, items);
	}
}
