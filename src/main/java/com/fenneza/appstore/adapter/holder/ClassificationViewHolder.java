/*
 * Keeps the icon, title and content views of one grid cell so binding need not look them up again.
 */
package com.fenneza.appstore.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.adapter.holder.ViewHolder;

/**
 * 分类网格的格子
 */
public final class ClassificationViewHolder extends ViewHolder {
	public ImageView iconView;
	public TextView titleView;
	public TextView contentView;
}
