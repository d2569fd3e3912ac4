/*
 * Opens the app detail for a tapped row of the topic list. TopicDetailFragment attaches it to its
 * list in onData, and it opens the detail through that fragment's activity.
 */
package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.fenneza.appstore.adapter.holder.ItemTag;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;

final class AppItemClickListener implements AdapterView.OnItemClickListener {

    final TopicDetailFragment owner;

    AppItemClickListener(final TopicDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent,
            final View view,
            final int position, final long id) {
        // Each row view's tag must be an ItemTag whose item is a DownloadTask, or the casts throw.
        final ItemTag item = (ItemTag) view.getTag();
        AppUtils.openAppDetail(this.owner.getActivity(),
                (DownloadTask) item.item, false);
    }

}
