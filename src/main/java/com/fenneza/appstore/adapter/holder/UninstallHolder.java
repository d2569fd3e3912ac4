/*
 * Keeps the icon, title, time, size and button views of an installed app row.
 */
package com.fenneza.appstore.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.adapter.holder.ViewHolder;

/**
 * 已安装应用（卸载）列表的行
 */
public final class UninstallHolder extends ViewHolder {
	public ImageView icon;
	public TextView title;
	public TextView time;
	public TextView size;
	public TextView button;
}
