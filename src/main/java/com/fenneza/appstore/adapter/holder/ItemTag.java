/*
 * Holds the views of either an app row or the loading footer. inflateFooter fills only the footer
 * fields, so on a footer holder the app row fields stay null.
 */
package com.fenneza.appstore.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.widget.TextRectProgress;
import com.mellario.adapter.holder.ViewHolder;

/**
 * 搜索结果等应用列表的行：应用行或底部加载行
 */
public class ItemTag extends ViewHolder {
	public ImageView iconView;
	public TextView downloadCountView;
	public TextView sizeView;
	public TextView titleView;
	public TextRectProgress downloadButton;

	public View footerContainer;
	public View footerProgress;
	public TextView footerText;

	/** 生成底部加载行 */
	public final View inflateFooter(LayoutInflater inflater) {
		// The footer's progress bar and text are kept here, so the footer can switch between
		// loading and error without new lookups.
		footerContainer = inflater.inflate(R.layout.list_item_loading, null);
		footerProgress = footerContainer.findViewById(R.id.list_item_loading_pb);
		footerText = (TextView) footerContainer.findViewById(R.id.list_item_loading_tv);
		return footerContainer;
	}
}
