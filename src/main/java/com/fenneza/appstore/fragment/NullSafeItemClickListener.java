package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.fenneza.appstore.adapter.holder.ItemTag;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;

/**
 * Opens the detail page only when the clicked row carries an ItemTag. Rows without one,
 * such as the header, are ignored.
 */
final class NullSafeItemClickListener implements AdapterView.OnItemClickListener {

    private final SearchResultFragment fragment;

    NullSafeItemClickListener(final SearchResultFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        ItemTag holder = (ItemTag) view
                    .getTag();
            if (holder != null) {
                // holder.item is cast to DownloadTask, so rows must hold download tasks.
                AppUtils.openAppDetail(fragment.getActivity(),
                        (DownloadTask) (holder.item), true);
            }
        
    }

}
