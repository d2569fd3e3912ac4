/*
 * Paged list of search results for one keyword, built on BaseAppListAdapter, with the same footer
 * scheme as other paged lists. createView inflates either a footer row (view type -2) or an app
 * row, and bindView fills it with the name through setHighlightedText, the version, the size and a
 * progress button. bindHolder maps the task's state to the button's text, progress, colour and
 * background. fetchItems asks AppSearchRequest for the next 20 results after the rows already
 * shown. It returns null when the request yields nothing, and an empty list when a page has no
 * apps.
 */
package com.fenneza.appstore.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.holder.ItemTag;
import com.fenneza.appstore.request.AppSearchRequest;
import com.fenneza.appstore.protocol.message.AppListHolder;
import com.fenneza.appstore.request.params.SearchParams;
import com.fenneza.appstore.util.AppUtils;
import com.fenneza.appstore.widget.TextRectProgress;
import com.mellario.adapter.holder.ViewHolder;
import com.mellario.download2.DownloadTask;

import java.util.Collections;
import java.util.List;

/**
 * @Title: SearchResultAdapter.java
 * 
 * @description: 搜索的结果的Adapter
 * 
 */
public final class SearchResultAdapter extends BaseAppListAdapter {
	/**
	 * Background drawable for new rows. It is applied only when it is greater than 0, so the
	 * default -1 keeps the layout's own background.
	 */
	public int backgroundRes = -1;
	/**
	 * Search text sent with every page request made by fetchItems.
	 */
	private String keyword = null;

	public SearchResultAdapter(Activity activity, List<DownloadTask> apps, String keyword) {
		super(activity, apps);
		this.keyword = keyword;
	}

	@Override
	public final View createView(int position, ViewHolder holder) {
		View convertView = inflater.inflate(R.layout.list_item_search_result, null);
		if (backgroundRes > 0) {
			convertView.setBackgroundResource(backgroundRes);
		}

		ItemTag tag = (ItemTag) holder;
		// The view type is kept in the holder so that bindView can branch between footer and app
		// row.
		tag.state = getItemViewType(position);
		// -2 is the loading footer row
		if (tag.state == -2) {
			convertView = tag.inflateFooter(inflater);
		} else {
			tag.iconView = (ImageView) convertView.findViewById(R.id.list_item_icon_iv);
			tag.downloadCountView = (TextView) convertView
					.findViewById(R.id.list_item_download_count_tv);
			tag.sizeView = (TextView) convertView.findViewById(R.id.list_item_size_tv);
			tag.titleView = (TextView) convertView.findViewById(R.id.list_item_title_tv);
			tag.titleView.setText("");
			tag.downloadButton = (TextRectProgress) convertView
					.findViewById(R.id.list_item_download_btn);
			tag.downloadButton.setText("");

			tag.downloadButton.setOnClickListener(this);
			// Tagging the button with its holder lets this adapter's click handler identify the
			// row.
			tag.downloadButton.setTag(tag);
		}
		return convertView;
	}

	@Override
	protected final void bindView(ViewHolder holder) {
		ItemTag tag = (ItemTag) holder;
		DownloadTask item = (DownloadTask) tag.item;
		if (tag.state == -2) {
			// On a failed load, all three footer views take this adapter as click listener and
			// show the error icon and message. While loading, the listeners are removed and the
			// spinner is shown.
			if (PageLoadState.isFailed()) {
				tag.footerContainer.setOnClickListener(this);
				tag.footerProgress.setOnClickListener(this);
				tag.footerText.setOnClickListener(this);

				tag.footerProgress.setVisibility(View.GONE);
				tag.footerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sdk_load_failed,
						0, 0, 0);
				tag.footerText.setText(activity.getString(R.string.sdk_data_error));
			} else {
				tag.footerContainer.setOnClickListener(null);
				tag.footerProgress.setOnClickListener(null);
				tag.footerText.setOnClickListener(null);

				tag.footerProgress.setVisibility(View.VISIBLE);
				tag.footerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tag.footerText.setText(activity.getString(R.string.loaditem_loading));
			}
		} else {
			setHighlightedText(tag.titleView, item.appName);
			tag.downloadButton.setOnClickListener(this);
			// The download-count view holds the version string in this list, not a count.
			tag.downloadCountView.setText(item.version);
			tag.sizeView.setText(AppUtils.formatSize(item.fileSize, ""));
			bindHolder(holder, item);
			super.bindView(holder);
		}
	}

	@Override
	protected final void bindHolder(ViewHolder tag, DownloadTask item) {
		ItemTag holder = (ItemTag) tag;
		int state = item.getState();
		// Whole percent, truncated. For example, 750 of 1000 bytes gives 75, which is the button
		// text while downloading.
		int progress = (int) (item.downloadedSize * 100.0 / (item.fileSize * 1.0));
		String str = "" + progress;
		int background = R.drawable.detail_down_state;
		int color = R.color.text_white_ffffff;
		// Unlisted states keep the downloading defaults. Finished, default, failed and state 6
		// reset progress to 0, and states 0, 5 and 6 are matched by raw number.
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
		holder.downloadButton.setTextColor(activity.getResources().getColor(color));
		holder.downloadButton.setText(str);
		holder.downloadButton.setProgress(progress);
		holder.downloadButton.setBackgroundResource(background);
	}

	@Override
	protected final boolean hasMore() {
		// Delegates directly to the base paging check.
		return super.hasMore();
	}

	@Override
	protected final int getDefaultIconRes() {
		return R.drawable.icon_default;
	}

	@Override
	protected final View getIconView(ViewHolder tag) {
		return ((ItemTag) tag).iconView;
	}

	@Override
	protected final ViewHolder createHolder() {
		return new ItemTag();
	}

	@Override
	protected final Object fetchItems() throws IllegalAccessException, InstantiationException {
		int position;
		if (footerShown)
			position = getItemCount() - 1; // 减一的原因是因为有上拉布局
		else
			position = getItemCount();
		// The range end is start + 19, so a start of 40 requests results 40 through 59 for the
		// keyword.
		AppListHolder holder = AppSearchRequest.fetchSearchResult(new SearchParams().configure(
				keyword, position, position + 20 - 1));
		// A null holder is passed on as null, which keeps it distinct from the empty-list case
		// below.
		if (holder == null) {
			return null;
		} else {
			// getApps() is null for an empty page: that is the end of the results, not a failure.
			return holder.getApps() == null ? Collections.<DownloadTask>emptyList() : holder.getApps();
		}
	}
}
