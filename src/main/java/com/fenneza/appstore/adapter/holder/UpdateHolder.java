/*
 * Keeps the views of an update list row, with the same kind of progress button the app lists use.
 */
package com.fenneza.appstore.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.widget.TextRectProgress;
import com.mellario.adapter.holder.ViewHolder;

/**
 * 可更新应用列表的行
 */
public final class UpdateHolder extends ViewHolder {
	public ImageView iconView;
	public TextView titleView;
	public TextView downloadCountView;
	public TextView sizeView;
	public TextRectProgress downloadButton;
}
