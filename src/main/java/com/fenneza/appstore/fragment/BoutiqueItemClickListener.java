/*
 * Opens the detail screen for a tapped row of the boutique list. The row view's tag must be an
 * ItemTag whose item is a DownloadTask, and the fragment supplies the activity to open it from.
 */
package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.fenneza.appstore.adapter.holder.ItemTag;
import com.fenneza.appstore.util.AppUtils;

final class BoutiqueItemClickListener implements AdapterView.OnItemClickListener {
    final BoutiqueFragment fragment;

    BoutiqueItemClickListener(BoutiqueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        ItemTag holder = (ItemTag) view.getTag();
        AppUtils.openAppDetail(fragment.getActivity(), (com.mellario.download2.DownloadTask) holder.item, false);
    }
}
