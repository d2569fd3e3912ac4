/*
 * Shows one category's apps as a list of download rows that is filled in slices of 20. createView
 * builds either an app row or the footer and wires the row button to this adapter. bindView fills
 * the row and calls bindHolder, which turns the task's download state into the button's label,
 * colour, progress and background. fetchItems asks SectionRequest for the next slice. A tap on the
 * button goes through handleItemAction, which can start the host's download animation before the
 * base class acts.
 */
package com.fenneza.appstore.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.BaseActivity;
import com.fenneza.appstore.activity.ClassificationActivity;
import com.fenneza.appstore.activity.MainActivity;
import com.fenneza.appstore.adapter.holder.ItemTag;
import com.fenneza.appstore.request.SectionRequest;
import com.fenneza.appstore.protocol.message.ItemGroup;
import com.fenneza.appstore.util.AppUtils;
import com.fenneza.appstore.widget.TextRectProgress;
import com.mellario.adapter.holder.ViewHolder;
import com.mellario.download2.DownloadTask;

import java.util.List;

public final class SectionAppListAdapter extends BaseAppListAdapter {
    /**
     * Row background drawable; the -1 set in the constructor, or any value not above zero, keeps
     * the layout's own background.
     */
    public int backgroundRes;
    /**
     * Category id sent to SectionRequest on every slice fetch.
     */
    public int category;

    public SectionAppListAdapter(Activity activity, List<DownloadTask> list,
            int category) {
        super(activity, list);
        this.backgroundRes = -1;
        this.category = category;
    }

    @Override
    protected final void handleItemAction(ViewHolder holder) {
        // Only these two hosts play the download animation from the row icon; any other host goes
        // straight to the base handling below.
        if ((this.activity instanceof ClassificationActivity)
                || (this.activity instanceof MainActivity)) {

            DownloadTask task = (DownloadTask) holder.item;
            // 5: update available, 1: not downloaded yet
            if ((task.getState() == 5)
                    || (task.getState() == DownloadTask.STATE_DEFAULT))
                ((BaseActivity) this.activity)
                        .startDownloadAnimation(((ItemTag) holder).iconView);
        }

        // Runs for every host and state, after any animation has been started.
        super.handleItemAction(holder);
    }

    @Override
    public final View createView(int position, ViewHolder holder) {
        View view = this.inflater.inflate(
                R.layout.list_item_search_result, null);
        if (this.backgroundRes > 0) {
            view.setBackgroundResource(backgroundRes);
        }
        ItemTag itemTag = (ItemTag) holder;
        // The view type is stored in the holder so bindView can tell a footer from an app row
        // later.
        itemTag.state = getItemViewType(position);
        // -2 marks the footer row
        if (itemTag.state == -2) {
            // The search-result layout inflated above is dropped and the footer view is returned
            // instead, so footer holders never get the row views.
            view = itemTag.inflateFooter(this.inflater);
        } else {
            itemTag.iconView = ((ImageView) view
                    .findViewById(R.id.list_item_icon_iv));
            itemTag.downloadCountView = ((TextView) view
                    .findViewById(R.id.list_item_download_count_tv));
            itemTag.sizeView = ((TextView) view
                    .findViewById(R.id.list_item_size_tv));
            itemTag.titleView = ((TextView) view
                    .findViewById(R.id.list_item_title_tv));
            itemTag.titleView.setText("");
            itemTag.downloadButton = ((TextRectProgress) view
                    .findViewById(R.id.list_item_download_btn));
            itemTag.downloadButton.setText("");
            itemTag.downloadButton.setOnClickListener(this);
            // The holder is the button's tag, so the click handler can find which row was tapped.
            itemTag.downloadButton.setTag(itemTag);
        }
        return view;
    }

    @Override
    protected final int getDefaultIconRes() {
        return R.drawable.icon_default;
    }

    @Override
    protected final View getIconView(ViewHolder holder) {
        return ((ItemTag) holder).iconView;
    }

    @Override
    protected final ViewHolder createHolder() {
        return new ItemTag();
    }

    @Override
    protected final Object fetchItems() {
        // The count includes the footer row when it is shown, so one is taken off to get the
        // offset of the next app. With 40 apps and the footer visible, a count of 41 gives
        // position 40 and a request for 40 to 59.
        int position = this.getItemCount();
        if (this.footerShown) {
            position--;
        }
        ItemGroup group = SectionRequest.fetchSection(
                this.category, position, position + 20 - 1);
        // A failed request gives null here rather than an empty list.
        return group == null ? null : group.getAppItems();
    }

    @Override
    protected final void bindHolder(ViewHolder holder, DownloadTask item) {
        ItemTag tag = (ItemTag) holder;
        int state = item.getState();
        int background = R.drawable.detail_down_state;
        int color = R.color.text_white_ffffff;
        // Both sides are doubles, so 512 of 2048 bytes gives 25.0 and the label "25". A zero
        // fileSize throws nothing, and it gives 0 when nothing has been downloaded.
        int percent = (int) ((item.downloadedSize) * 100.0 / (item.fileSize * 1.0));
        String text = "" + percent;
        // States 0, downloading, paused and 5 keep the computed percent as progress, while
        // default, failed, finished and 6 reset it to 0. A state not matched here keeps the
        // percent as its label, with white text and the plain download background.
        switch (state) {
        case DownloadTask.STATE_DOWNLOADING:
            background = R.drawable.detail_downing_state;
            break;
        case DownloadTask.STATE_DEFAULT:
            text = activity.getString(R.string.download);
            percent = 0;
            background = R.drawable.text_blue_stoke_bg_selector;
            color = R.color.text_blue_0b82f8;
            break;
        case DownloadTask.STATE_FAILED:
            text = activity.getString(R.string.retry);
            percent = 0;
            background = R.drawable.text_blue_stoke_bg_selector;
            color = R.color.text_blue_0b82f8;
            break;
        case DownloadTask.STATE_FINISHED:
            text = activity.getString(R.string.install);
            percent = 0;
            background = R.drawable.text_blue_stoke_bg_selector;
            color = R.color.text_blue_0b82f8;
            break;
        case 5:
            text = activity.getString(R.string.update);
            background = R.drawable.text_blue_stoke_bg_selector;
            color = R.color.text_blue_0b82f8;
            break;
        case DownloadTask.STATE_PAUSED:
            text = activity.getString(R.string.resume);
            background = R.drawable.detail_downing_state;
            break;
        case 6:
            text = activity.getString(R.string.open);
            percent = 0;
            background = R.drawable.open_bg;
            color = R.color.text_grey_666666;
            break;
        case 0:// 当任务入队，尚未开始的时候
            text = activity.getString(R.string.download_wait);
            background = R.drawable.detail_downing_state;
            break;
        default:
            break;
        }
        // color holds a resource id chosen above and is resolved to a colour value here.
        tag.downloadButton.setTextColor(activity.getResources().getColor(color));

        tag.downloadButton.setText(text);
        tag.downloadButton.setProgress(percent);
        tag.downloadButton.setBackgroundResource(background);
    }

    @Override
    protected final void bindView(ViewHolder holder) {
        ItemTag tag = (ItemTag) holder;
        DownloadTask item = (DownloadTask) tag.item;
        if (tag.state == -2) {
            // When loading has failed, the whole footer is made clickable through this adapter's
            // onClick and shows an error icon and message. Otherwise the listeners are cleared, so
            // a tap while loading does nothing here.
            if (PageLoadState.isFailed()) {
                tag.footerContainer.setOnClickListener(this);
                tag.footerProgress.setOnClickListener(this);
                tag.footerText.setOnClickListener(this);

                tag.footerProgress.setVisibility(View.GONE);
                tag.footerText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.sdk_load_failed, 0, 0, 0);
                tag.footerText.setText(this.activity
                        .getString(R.string.sdk_data_error));
            } else {
                tag.footerContainer.setOnClickListener(null);
                tag.footerProgress.setOnClickListener(null);
                tag.footerText.setOnClickListener(null);

                tag.footerProgress.setVisibility(View.VISIBLE);
                tag.footerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tag.footerText.setText(this.activity
                        .getString(R.string.loaditem_loading));
            }
        } else {
            setPlainText(tag.titleView, item.appName);
            tag.downloadButton.setOnClickListener(this);
            // The count column is filled from item.sequence.
            tag.downloadCountView.setText(AppUtils
                    .formatCount(item.sequence));
            tag.sizeView.setText(AppUtils.formatSize(item.fileSize, ""));
            // The button is styled from the task's current state before the base bindView runs.
            bindHolder(tag, item);
            super.bindView(holder);
        }
    }
}
