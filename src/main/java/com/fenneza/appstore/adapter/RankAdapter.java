/*
 * Paged ranking list for one category, built on BaseAppListAdapter. App rows show a 1-based rank
 * badge, the name, a count, the size and a progress button, while a footer row of view type -2
 * shows either a loading spinner or a failure message. createView picks the footer or an app
 * layout from getItemViewType, bindView fills whichever was built, and bindHolder maps the task's
 * download state to the button's text, progress, colour and background. fetchItems asks
 * SectionRequest for the next 20 entries after those already loaded. On the classification or main
 * screen, handleItemAction plays an icon animation before the base action for update or
 * not-yet-downloaded tasks.
 */
package com.fenneza.appstore.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.BaseActivity;
import com.fenneza.appstore.activity.ClassificationActivity;
import com.fenneza.appstore.activity.MainActivity;
import com.fenneza.appstore.adapter.holder.RankViewHolder;
import com.fenneza.appstore.request.SectionRequest;
import com.fenneza.appstore.protocol.message.CategoryInfo;
import com.fenneza.appstore.protocol.message.ItemGroup;
import com.fenneza.appstore.util.AppUtils;
import com.fenneza.appstore.widget.TextRectProgress;
import com.mellario.adapter.holder.ViewHolder;
import com.mellario.download2.DownloadTask;

import java.util.List;

/**
 * @Title: RankAdapter.java
 * 
 * @description: 排行界面列表的适配器
 * 
 */
public final class RankAdapter extends BaseAppListAdapter {
	/**
	 * Cached from the activity for the badge drawables and colours used in bindView.
	 */
	private Resources resources;
	/**
	 * Category whose code selects the section that fetchItems pages through.
	 */
	CategoryInfo category;

	public RankAdapter(Activity activity, List<DownloadTask> apps, CategoryInfo category) {
		super(activity, apps);
		resources = activity.getResources();
		this.category = category;
	}

	@Override
	public final View createView(int position, ViewHolder tag) {
		View convertView = inflater.inflate(R.layout.list_item_ranklist, null);

		RankViewHolder holder = (RankViewHolder) tag;
		// The view type is stored in the holder so that bindView can tell a footer holder from an
		// app-row holder.
		holder.state = getItemViewType(position);
		// -2 is the loading footer row
		if (holder.state == -2) {
			convertView = holder.inflateFooter(inflater);
		} else {
			holder.rankFlagView = (TextView) convertView.findViewById(R.id.list_item_rank_flag_tv);
			holder.iconView = (ImageView) convertView.findViewById(R.id.list_item_icon_iv);
			holder.downloadCountView = (TextView) convertView
					.findViewById(R.id.list_item_download_count_tv);
			holder.sizeView = (TextView) convertView.findViewById(R.id.list_item_size_tv);
			holder.titleView = (TextView) convertView.findViewById(R.id.list_item_title_tv);
			holder.downloadButton = (TextRectProgress) convertView
					.findViewById(R.id.list_item_download_btn);
			holder.downloadButton.setText("");

			holder.downloadButton.setOnClickListener(this);
			// The holder becomes the button's tag so that the click handler, this adapter, can
			// find the row.
			holder.downloadButton.setTag(tag);
		}
		return convertView;
	}

	@Override
	protected final void bindView(ViewHolder holder) {
		RankViewHolder tag = (RankViewHolder) holder;
		DownloadTask item = (DownloadTask) tag.item;
		if (tag.state == -2) {
			// When loading failed, the footer container, spinner and text all get this adapter as
			// click listener, the spinner is hidden and an error icon and message are shown.
			// Otherwise the listeners are cleared and the loading spinner and text are shown.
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
			setPlainText(tag.titleView, item.appName);
			// index is 0-based, so the first row shows "1". Indexes 0 to 2 get the top-three badge
			// and red text, and later rows get a transparent background and grey text.
			tag.rankFlagView.setText("" + (tag.index + 1));
			if (tag.index < 3) {
				tag.rankFlagView.setBackgroundDrawable(resources
						.getDrawable(R.drawable.ranking_top3_flag));
				tag.rankFlagView.setTextColor(resources.getColor(R.color.text_red_e33b3b));
			} else {
				tag.rankFlagView.setBackgroundColor(resources.getColor(R.color.TRANSPARENT));
				tag.rankFlagView.setTextColor(resources.getColor(R.color.text_grey_999999));
			}

			tag.downloadButton.setOnClickListener(this);
			// The count text is formatted from the task's sequence field.
			tag.downloadCountView.setText(AppUtils.formatCount(item.sequence));
			tag.sizeView.setText(AppUtils.formatSize(item.fileSize, ""));
			bindHolder(holder, item);
			super.bindView(holder);
		}
	}

	@Override
	protected final void bindHolder(ViewHolder tag, DownloadTask item) {
		RankViewHolder holder = (RankViewHolder) tag;
		int state = item.getState();
		// Whole percent, truncated. For example, 300 of 1200 bytes gives 25. For the downloading
		// state this number is also the button text.
		int progress = (int) (item.downloadedSize * 100.0 / (item.fileSize * 1.0));
		String str = "" + progress;
		int background = R.drawable.detail_down_state;
		int color = R.color.text_white_ffffff;
		// Unlisted states keep the downloading defaults: percent text, white text and the
		// down-state background. Finished, default, failed and state 6 zero the progress fill, and
		// states 0, 5 and 6 are matched by raw number.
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
	protected final void handleItemAction(ViewHolder holder) {
		// The animation plays only on these two activities, and only for tasks in state 5 or
		// STATE_DEFAULT. The base action always runs afterwards.
		if ((activity instanceof ClassificationActivity) || (activity instanceof MainActivity)) {
			DownloadTask item = (DownloadTask) holder.item;
			if ((item.getState() == 5) || (item.getState() == DownloadTask.STATE_DEFAULT)) {
				RankViewHolder tag = (RankViewHolder) holder;
				((BaseActivity) activity).startDownloadAnimation(tag.iconView);
			}
		}
		super.handleItemAction(holder);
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
		int position;
		// When shown, the footer row is included in getItemCount, so one is subtracted to get the
		// real item count. For example, 20 apps plus the footer gives 21, and the next request
		// starts at 20.
		if (footerShown)
			position = getItemCount() - 1; // 减一的原因是因为有上拉布局
		else
			position = getItemCount();
		// The end index is start + 19, so a start of 20 asks for entries 20 through 39.
		ItemGroup groups = SectionRequest.fetchSection(category.code, position, position
				+ 20 - 1);

		// A null group is returned as null, not as an empty list.
		if (groups == null)
			return null;
		return groups.getAppItems();
	}
}
