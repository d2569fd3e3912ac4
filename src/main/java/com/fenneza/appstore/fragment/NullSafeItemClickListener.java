package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.fenneza.appstore.adapter.holder.ItemHolder;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;

/**
 * Opens the detail page only when the clicked row carries an ItemHolder tag. Rows without one,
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
        ItemHolder holder = (ItemHolder) view
                    .getTag();
            if (holder != null) {
                // holder.data is cast to DownloadTask, so rows must hold download tasks.
                AppUtils.openAppDetail(fragment.getActivity(),
                        (DownloadTask) (holder.data), true);
            }
        
    }

}
