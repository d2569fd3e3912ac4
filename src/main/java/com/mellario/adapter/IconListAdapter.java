/*
 * Redeclares createItem as abstract, so each subclass must map a row to its icon request;
 * returning null skips the load.
 */
package com.mellario.adapter;

import android.app.Activity;

import com.mellario.download2.DownloadItem;

import java.util.List;

/**
 * @description 行图片地址不在行数据本身的列表适配器：子类由行数据生成图片请求项
 */
public abstract class IconListAdapter<T> extends BaseListAdapter<T> {
	public IconListAdapter(Activity activity, List<T> items) {
		super(activity, items);
	}

	@Override
	protected abstract DownloadItem createItem(DownloadItem item);
}
