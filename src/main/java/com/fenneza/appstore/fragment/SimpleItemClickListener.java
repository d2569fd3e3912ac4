/*
 * Opens the detail page, with true as the last argument, for the DownloadTask held in the clicked
 * row's ItemTag. SearchResultFragment.onData sets this listener only after it has removed any
 * header row.
 */
package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.fenneza.appstore.adapter.holder.ItemTag;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;

/**
 * Assumes every row has an ItemTag. A row without one would cause a NullPointerException.
 */
final class SimpleItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchResultFragment fragment;

    SimpleItemClickListener(final SearchResultFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        ItemTag holder = (ItemTag) view.getTag();
        AppUtils.openAppDetail(fragment.getActivity(),
                (DownloadTask) (holder.item), true);
    }

}
