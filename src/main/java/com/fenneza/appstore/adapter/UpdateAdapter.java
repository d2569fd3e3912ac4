/*
 * Lists download tasks in the search-result row layout, without loading further pages. createView
 * wires each row's button to this adapter and tags the button with the holder. bindView fills in
 * the name, version and size. bindHolder then turns the task's download state into the button's
 * label, colour, progress and background, and the base bindView runs last.
 */
package com.fenneza.appstore.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.holder.UpdateHolder;
import com.fenneza.appstore.util.AppUtils;
import com.fenneza.appstore.widget.TextRectProgress;
import com.mellario.adapter.holder.ViewHolder;
import com.mellario.download2.DownloadTask;

import java.util.List;

public final class UpdateAdapter extends BaseAppListAdapter {

    /**
     * Row background drawable; the -1 set in the constructor, or any value not above zero, keeps
     * the layout's own background.
     */
    public int backgroundRes;

    public UpdateAdapter(Activity activity,
            List<DownloadTask> items) {
        super(activity, items);
        this.backgroundRes = -1;
    }

    @Override
    protected final boolean hasMore() {
        // Always false: the list is shown as it was given.
        return false;
    }

    @Override
    protected final int getDefaultIconRes() {
        return R.drawable.icon_default;
    }

    @Override
    protected final View getIconView(ViewHolder holder) {
        return ((UpdateHolder) holder).iconView;
    }

    @Override
    protected final ViewHolder createHolder() {
        return new UpdateHolder();
    }

    @Override
    protected final void bindHolder(ViewHolder holder,
            DownloadTask item) {
        UpdateHolder tag = (UpdateHolder) holder;
        int state = item.getState();
        int progressbg = R.drawable.detail_down_state;
        int color = R.color.text_white_ffffff;
        // Computed in doubles, so 300 of 1200 bytes gives 25 and the label "25". The downloading
        // state and any unmatched state show this number as the label.
        int percent = (int) (item.downloadedSize * 100.0 / (item.fileSize * 1.0));
        String text = "" + percent;

        // This is the same mapping as SectionAppListAdapter.bindHolder. States 0, downloading,
        // paused and 5 keep the percent as progress, while default, failed, finished and 6 reset
        // it to 0. Change both methods together to keep the two lists alike.
        switch (state) {
        // 下载等待中
        case 0:
            text = activity.getString(R.string.download_wait);
            progressbg = R.drawable.detail_downing_state;
            break;
        // 下载中
        case DownloadTask.STATE_DOWNLOADING:
            progressbg = R.drawable.detail_downing_state;
            break;
        // 下载
        case DownloadTask.STATE_DEFAULT:
            text = activity.getString(R.string.download);
            percent = 0;
            progressbg = R.drawable.text_blue_stoke_bg_selector;
            color = R.color.text_blue_0b82f8;
            break;
        // 暂停
        case DownloadTask.STATE_PAUSED:
            text = activity.getString(R.string.resume);
            progressbg = R.drawable.detail_downing_state;
            break;
        // 重试
        case DownloadTask.STATE_FAILED:
            text = activity.getString(R.string.retry);
            percent = 0;
            progressbg = R.drawable.text_blue_stoke_bg_selector;
            color = R.color.text_blue_0b82f8;
            break;
        // 安装
        case DownloadTask.STATE_FINISHED:
            text = activity.getString(R.string.install);
            percent = 0;
            progressbg = R.drawable.text_blue_stoke_bg_selector;
            color = R.color.text_blue_0b82f8;
            break;
        // 更新
        case 5:
            text = activity.getString(R.string.update);
            progressbg = R.drawable.text_blue_stoke_bg_selector;
            color = R.color.text_blue_0b82f8;
            break;
        // 打开
        case 6:
            text = activity.getString(R.string.open);
            percent = 0;
            progressbg = R.drawable.open_bg;
            color = R.color.text_grey_666666;
            break;
        // An unknown state keeps the percent label, white text and the plain download background.
        default:
            break;
        }
        // color holds a resource id and is resolved to a colour value here.
        tag.downloadButton.setTextColor(activity.getResources().getColor(
                color));
        tag.downloadButton.setText(text);
        tag.downloadButton.setProgress(percent);
        tag.downloadButton.setBackgroundResource(progressbg);
    }

    @Override
    protected final void bindView(ViewHolder holder) {
        UpdateHolder tag = (UpdateHolder) holder;
        DownloadTask item = (DownloadTask) tag.item;
        setPlainText(tag.titleView, item.appName);
        // In this list the layout's download-count view shows the version string.
        tag.downloadCountView.setText(item.version);
        tag.sizeView.setText(AppUtils
                .formatSize(item.fileSize, ""));

        tag.downloadButton.setOnClickListener(this);
        // The click listener is attached again on each bind as well as in createView, and then the
        // button is styled from the current state.
        bindHolder(tag, item);
        super.bindView(holder);

    }

    @Override
    public final View createView(int position, ViewHolder holder) {
        View view = inflater.inflate(
                R.layout.list_item_search_result, null);
        if (backgroundRes > 0) {
            view.setBackgroundResource(backgroundRes);
        }
        UpdateHolder tag = (UpdateHolder) holder;
        tag.iconView = (ImageView) view.findViewById(R.id.list_item_icon_iv);
        tag.titleView = (TextView) view.findViewById(R.id.list_item_title_tv);

        tag.downloadCountView = (TextView) view
                .findViewById(R.id.list_item_download_count_tv);
        tag.sizeView = (TextView) view.findViewById(R.id.list_item_size_tv);

        tag.downloadButton = (TextRectProgress) view
                .findViewById(R.id.list_item_download_btn);
        // The button starts with the update label until bindHolder sets the text for the task's
        // state.
        tag.downloadButton.setText(R.string.update);
        tag.downloadButton.setOnClickListener(this);
        // The tag lets the click handler get back to this row's holder and task.
        tag.downloadButton.setTag(tag);
        return view;
    }
}
