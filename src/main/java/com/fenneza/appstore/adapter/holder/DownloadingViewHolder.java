/*
 * Keeps the views of a download-manager row: icon, title, percent text, progress bar, speed, size
 * progress and the action button.
 */
package com.fenneza.appstore.adapter.holder;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellario.adapter.holder.ViewHolder;

/**
 * 下载管理列表的行
 */
public final class DownloadingViewHolder extends ViewHolder {
	public ImageView iconView;
	public TextView titleView;
	public TextView progressNumView;
	public ProgressBar progressBar;
	public TextView speedView;
	public TextView progressSizeView;
	public TextView downloadButton;
}
