/*
 * Grid adapter that shows DetailItem entries as an icon, a title and a version cell, on top of
 * ItemGridAdapter. createHolder supplies the holder, createView inflates a cell and caches its
 * views in that holder, and bindView fills the texts before handing the holder to the base.
 * getIconView and getDefaultIconRes give the base class the icon view and the fallback drawable.
 */
package com.fenneza.appstore.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.holder.ClassificationViewHolder;
import com.fenneza.appstore.protocol.message.DetailItem;
import com.mellario.adapter.ItemGridAdapter;
import com.mellario.adapter.holder.ViewHolder;

import java.util.List;

/**
 * @Title: ClassificationAdapter.java
 * 
 * @description: 应用分类的Adapter
 * 
 */
public final class ClassificationAdapter extends ItemGridAdapter<DetailItem> {
	public ClassificationAdapter(Activity activity, List<DetailItem> apps) {
		super(activity, apps);
	}

	@Override
	public final View createView(int position, ViewHolder holder) {
		View convertView = inflater.inflate(R.layout.grid_item_classification, null);

		ClassificationViewHolder tag = (ClassificationViewHolder) holder;
		tag.iconView = (ImageView) convertView.findViewById(R.id.grid_item_icon_iv);
		tag.titleView = (TextView) convertView.findViewById(R.id.grid_item_title_tv);
		tag.contentView = (TextView) convertView.findViewById(R.id.grid_item_content_tv);

		return convertView;
	}

	@Override
	protected final void bindView(ViewHolder holder) {
		ClassificationViewHolder tag = (ClassificationViewHolder) holder;
		DetailItem itemInfo = (DetailItem) tag.item;
		tag.titleView.setText(itemInfo.title);
		String version = itemInfo.version;
		// A null or empty version shows as blank text. Any other version has every space removed,
		// so "1. 2 .0" becomes "1.2.0".
		tag.contentView.setText(TextUtils.isEmpty(version) ? "" : version.replaceAll(" ", ""));
		// The base binding runs only after both texts are set on the holder.
		super.bindView(holder);
	}

	@Override
	protected final int getDefaultIconRes() {
		return R.drawable.icon_default;
	}

	@Override
	protected final View getIconView(ViewHolder tag) {
		return ((ClassificationViewHolder) tag).iconView;
	}

	@Override
	protected final ViewHolder createHolder() {
		return new ClassificationViewHolder();
	}
}
