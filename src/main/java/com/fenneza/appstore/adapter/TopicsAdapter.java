/*
 * Lists topic banners as rows of an image and a title, with each row's height tied to the screen
 * width. Rows are built in createView and their titles are set in bindView. The banner picture
 * goes to the view that getIconView returns, with banner_default as the default image, and
 * createItem supplies an item carrying only the banner's URL.
 */
package com.fenneza.appstore.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.holder.TopicHolder;
import com.fenneza.appstore.protocol.message.DetailItem;
import com.mellario.adapter.IconListAdapter;
import com.mellario.adapter.holder.ViewHolder;
import com.mellario.download2.DownloadItem;
import com.mellario.common.DisplayUtils;
import com.mellario.common.ScreenUtils;

import java.util.List;

public final class TopicsAdapter extends IconListAdapter<DetailItem> {
    public TopicsAdapter(Activity activity, List<DetailItem> items) {
        super(activity, items);
    }

    @Override
    public final View createView(int position, ViewHolder holder) {
        View view = this.inflater.inflate(R.layout.list_item_topics, null);
        TopicHolder topicHolder = (TopicHolder) holder;
        topicHolder.image = ((ImageView) view.findViewById(R.id.list_item_content_iv));

        topicHolder.title = ((TextView) view.findViewById(R.id.list_item_title_tv));

        // Height is 13/36 of the screen width less 32dp, in integer pixels. A 1080px screen at 3x
        // density gives (1080 - 96) * 13 / 36 = 355.
        int height = (ScreenUtils.getScreenWidth(this.activity) - DisplayUtils.dip.toPixels(32.0F)) * 13 / 36;
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    @Override
    protected final int getDefaultIconRes() {
        return R.drawable.banner_default;
    }

    @Override
    protected final DownloadItem createItem(DownloadItem downloadItem) {
        // The incoming item is cast to DetailItem, so every item in this adapter must be one. The
        // new DownloadItem carries only its imageUrl.
        String imageUrl = ((DetailItem) downloadItem).imageUrl;
        DownloadItem item = new DownloadItem();
        item.setUrl(imageUrl);
        return item;
    }

    @Override
    protected final View getIconView(ViewHolder holder) {
        return ((TopicHolder) holder).image;
    }

    @Override
    protected final void bindView(ViewHolder holder) {
        TopicHolder topicHolder = (TopicHolder) holder;
        topicHolder.title.setText(((DetailItem) topicHolder.item).title);
        super.bindView(holder);
    }

    @Override
    protected final ViewHolder createHolder() {
        return new TopicHolder();
    }
}
