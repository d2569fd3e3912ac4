/*
 * Lists the apps of one category page by page. Each row has an icon, title, download count, size
 * and a progress button, and the base class adds the loading footer. createView builds either kind
 * of row and records its type in the holder. bindView fills the footer as loading or error, or
 * fills an app row and sets its button from the task state. fetchItems asks SectionRequest for the
 * next twenty apps of the category.
 */
package com.fenneza.appstore.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.holder.RankViewHolder;
import com.fenneza.appstore.protocol.message.CategoryInfo;
import com.fenneza.appstore.protocol.message.ItemGroup;
import com.fenneza.appstore.request.SectionRequest;
import com.fenneza.appstore.util.AppUtils;
import com.fenneza.appstore.widget.TextRectProgress;
import com.mellario.adapter.holder.ViewHolder;
import com.mellario.download2.DownloadTask;

import java.util.List;

/**
 * @description 首页精品栏目(类型3)的应用列表，同排行列表但不显示名次
 */
public final class BoutiqueListAdapter extends BaseAppListAdapter {
	private CategoryInfo category;

	public BoutiqueListAdapter(Activity activity, List<DownloadTask> apps, CategoryInfo category) {
		super(activity, apps);
		this.category = category;
	}

	@Override
	protected final View createView(int position, ViewHolder tag) {
		RankViewHolder holder = (RankViewHolder) tag;
		// The view type is kept in the holder so bindView and onClick can tell the footer from an
		// app row.
		holder.state = getItemViewType(position);
		// -2 is the loading footer row
		if (holder.state == -2)
			return holder.inflateFooter(inflater);
		View convertView = inflater.inflate(R.layout.list_item_search_result, null);
		holder.iconView = (ImageView) convertView.findViewById(R.id.list_item_icon_iv);
		holder.downloadCountView = (TextView) convertView
				.findViewById(R.id.list_item_download_count_tv);
		holder.sizeView = (TextView) convertView.findViewById(R.id.list_item_size_tv);
		holder.titleView = (TextView) convertView.findViewById(R.id.list_item_title_tv);
		holder.downloadButton = (TextRectProgress) convertView
				.findViewById(R.id.list_item_download_btn);
		// The button carries its holder as tag, so the adapter's onClick can find the task of the
		// tapped row.
		holder.downloadButton.setOnClickListener(this);
		holder.downloadButton.setTag(tag);
		return convertView;
	}

	@Override
	protected final void bindView(ViewHolder holder) {
		RankViewHolder tag = (RankViewHolder) holder;
		if (tag.state == -2) {
			boolean error = PageLoadState.isFailed();
			// Footer taps retry only after an error; while a load runs the listeners are cleared.
			View.OnClickListener retry = error ? this : null;
			tag.footerContainer.setOnClickListener(retry);
			tag.footerProgress.setOnClickListener(retry);
			tag.footerText.setOnClickListener(retry);
			tag.footerProgress.setVisibility(error ? View.GONE : View.VISIBLE);
			tag.footerText.setCompoundDrawablesWithIntrinsicBounds(
					error ? R.drawable.sdk_load_failed : 0, 0, 0, 0);
			tag.footerText.setText(activity.getString(error ? R.string.sdk_data_error
					: R.string.loaditem_loading));
		} else {
			DownloadTask item = (DownloadTask) tag.item;
			setPlainText(tag.titleView, item.appName);
			tag.downloadCountView.setText(AppUtils.formatCount(item.sequence));
			tag.sizeView.setText(AppUtils.formatSize(item.fileSize, ""));
			// Sets the button from the task state before the base class binding runs.
			bindHolder(holder, item);
			super.bindView(holder);
		}
	}

	@Override
	protected final void bindHolder(ViewHolder tag, DownloadTask item) {
		RankViewHolder holder = (RankViewHolder) tag;
		int state = item.getState();
		// This is the percent of the file downloaded, so 30 of 120 bytes gives 25. A state below
		// may replace the label or reset the bar to 0.
		int progress = (int) (item.downloadedSize * 100.0 / (item.fileSize * 1.0));
		// Unless a state below replaces it, the label is the bare percent, as it is while
		// downloading.
		String str = "" + progress;
		int background = R.drawable.detail_down_state;
		int color = R.color.text_white_ffffff;
		// Each state picks a label, a background and a text color. Finished, default, failed and
		// state 6 also empty the bar, while states 0 and 5, downloading and paused keep the
		// percent.
		switch (state) {
		case 0:
			str = activity.getString(R.string.download_wait);
			background = R.drawable.detail_downing_state;
			break;
		case DownloadTask.STATE_DOWNLOADING:
			background = R.drawable.detail_downing_state;
			break;
		case DownloadTask.STATE_PAUSED:
			str = activity.getString(R.string.resume);
			background = R.drawable.detail_downing_state;
			break;
		case DownloadTask.STATE_FINISHED:
			str = activity.getString(R.string.install);
			progress = 0;
			background = R.drawable.text_blue_stoke_bg_selector;
			color = R.color.text_blue_0b82f8;
			break;
		case 5:
			str = activity.getString(R.string.update);
			background = R.drawable.text_blue_stoke_bg_selector;
			color = R.color.text_blue_0b82f8;
			break;
		case DownloadTask.STATE_DEFAULT:
			progress = 0;
			str = activity.getString(R.string.download);
			background = R.drawable.text_blue_stoke_bg_selector;
			color = R.color.text_blue_0b82f8;
			break;
		case DownloadTask.STATE_FAILED:
			str = activity.getString(R.string.retry);
			background = R.drawable.text_blue_stoke_bg_selector;
			color = R.color.text_blue_0b82f8;
			progress = 0;
			break;
		case 6:
			str = activity.getString(R.string.open);
			background = R.drawable.open_bg;
			progress = 0;
			color = R.color.text_grey_666666;
			break;
		}
		// The color is a resource id, so it is resolved to a color value first.
		holder.downloadButton.setTextColor(activity.getResources().getColor(color));
		holder.downloadButton.setText(str);
		holder.downloadButton.setProgress(progress);
		holder.downloadButton.setBackgroundResource(background);
	}

	@Override
	protected final int getDefaultIconRes() {
		return R.drawable.icon_default;
	}

	@Override
	protected final View getIconView(ViewHolder tag) {
		return ((RankViewHolder) tag).iconView;
	}

	@Override
	protected final ViewHolder createHolder() {
		return new RankViewHolder();
	}

	@Override
	protected final Object fetchItems() {
		// The start index is the number of loaded apps: 20 apps plus the footer make 21 rows and
		// give start 20.
		int position = footerShown ? getItemCount() - 1 : getItemCount();
		// The end is inclusive, so 20 to 39 asks for twenty apps.
		ItemGroup groups = SectionRequest.fetchSection(category.code, position, position + 20 - 1);
		// A null group becomes null, and onPageLoaded treats that as a failed load.
		return groups == null ? null : groups.getAppItems();
	}
}
