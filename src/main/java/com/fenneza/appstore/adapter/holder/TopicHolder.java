/*
 * Keeps the image and title views of a topic list row.
 */
package com.fenneza.appstore.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.adapter.holder.ViewHolder;

/**
 * 专题列表的行
 */
public final class TopicHolder extends ViewHolder {
	public ImageView image;
	public TextView title;
}
