/*
 * List adapter for the download-management list, built on BaseAppListAdapter. createView inflates
 * a row, caches its views in a DownloadingViewHolder and tags the action button with that holder,
 * so a click handled by this adapter maps back to the row. bindView sets the app name, then
 * bindHolder turns the task's state into the button label, the progress bar and the percent and
 * size texts. Package install and removal callbacks redraw the list before passing the event on.
 * hasMore returns false, so this list reports no further pages.
 */
package com.fenneza.appstore.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.holder.DownloadingViewHolder;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.adapter.holder.ViewHolder;
import com.mellario.download2.DownloadTask;

import java.util.List;

/**
 * @Title: DownloadingAdapter.java
 * 
 * @description: 下载管理List的Adapter
 * 
 */
public final class DownloadingAdapter extends BaseAppListAdapter {
	/**
	 * Background drawable for newly created rows. It is applied only when it is greater than 0, so
	 * the default -1 keeps the layout's own background.
	 */
	public int backgroundRes = -1;

	public DownloadingAdapter(Activity activity, List<DownloadTask> apps) {
		super(activity, apps);
	}

	@Override
	public final View createView(int position, ViewHolder holder) {
		View convertView = inflater.inflate(R.layout.list_item_downloading, null);
		if (backgroundRes > 0) {
			convertView.setBackgroundResource(backgroundRes);
		}

		DownloadingViewHolder tag = (DownloadingViewHolder) holder;
		tag.iconView = (ImageView) convertView.findViewById(R.id.list_item_icon_iv);
		tag.titleView = (TextView) convertView.findViewById(R.id.list_item_title_tv);
		tag.progressNumView = (TextView) convertView.findViewById(R.id.list_item_progress_num_tv);
		tag.progressBar = (ProgressBar) convertView.findViewById(R.id.list_item_pb);
		tag.speedView = (TextView) convertView.findViewById(R.id.list_item_speed_tv);
		tag.progressSizeView = (TextView) convertView
				.findViewById(R.id.list_item_progress_size_tv);
		tag.downloadButton = (TextView) convertView.findViewById(R.id.downLoadBtn);

		// Registers this adapter as the click listener. The tag set on the next line lets the
		// handler recover which row's holder was clicked.
		tag.downloadButton.setOnClickListener(this);
		tag.downloadButton.setTag(tag);

		return convertView;
	}

	@Override
	protected final void bindView(ViewHolder holder) {
		DownloadingViewHolder tag = (DownloadingViewHolder) holder;
		DownloadTask item = (DownloadTask) tag.item;

		setPlainText(tag.titleView, item.appName);
		tag.downloadButton.setOnClickListener(this);
		bindHolder(holder, item);
		super.bindView(holder);
	}

	@Override
	protected final void bindHolder(ViewHolder tag, DownloadTask item) {
		DownloadingViewHolder holder = (DownloadingViewHolder) tag;
		int state = item.getState();
		// Whole percent, truncated. For example, 512 of 2048 bytes gives "25". The ratio is
		// computed in double so that integer division does not collapse it to 0.
		String percent = "" + (int) (item.downloadedSize * 100.0 / (item.fileSize * 1.0));
		int textRes = R.string.download;
		// A state not listed here keeps the plain download label. States 0 and 6 are matched by
		// raw number.
		switch (state) {
		case 0:
			textRes = R.string.download_wait;
			break;
		case DownloadTask.STATE_DOWNLOADING:
			textRes = R.string.pause;
			break;
		case DownloadTask.STATE_PAUSED:
			textRes = R.string.resume;
			break;
		case DownloadTask.STATE_FINISHED:
			textRes = R.string.install;
			// A finished task shows no percent. Its downloadedSize is set to fileSize on the task
			// object itself, so the bar is drawn full and the size text shows equal values.
			percent = "";
			item.downloadedSize = item.fileSize;
			break;
		case 6:
			textRes = R.string.open;
			break;
		case DownloadTask.STATE_FAILED:
			textRes = R.string.retry;
			break;
		case DownloadTask.STATE_DELETED:
			textRes = R.string.deleting;
			break;
		}
		holder.downloadButton.setText(textRes);
		holder.progressBar.setMax(item.fileSize);
		holder.progressBar.setProgress(item.downloadedSize);
		holder.progressNumView.setText(percent);
		// Downloaded size and total size, each formatted by AppUtils.formatSize, are joined with
		// nothing between them.
		holder.progressSizeView.setText(AppUtils.formatSize(item.downloadedSize, "") + "" + AppUtils.formatSize(item.fileSize, ""));
	}

	@Override
	protected final boolean hasMore() {
		return false;
	}

	@Override
	public final void onPackageInstalled(String description, int category) {
		// The list is redrawn first so row labels reflect the new package state, then the base
		// class handles the event.
		notifyDataSetChanged();
		super.onPackageInstalled(description, category);
	}

	@Override
	public final void onPackageRemoved(String description, int successCount, int totalCount) {
		notifyDataSetChanged();
		super.onPackageRemoved(description, successCount, totalCount);
	}

	@Override
	protected final int getDefaultIconRes() {
		return R.drawable.icon_default;
	}

	@Override
	protected final View getIconView(ViewHolder tag) {
		return ((DownloadingViewHolder) tag).iconView;
	}

	@Override
	protected final ViewHolder createHolder() {
		return new DownloadingViewHolder();
	}
}
