package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.fenneza.appstore.adapter.holder.AppListItemHolder;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;

final class ListItemClickListener2 implements AdapterView.OnItemClickListener {

    ListItemClickListener2(HomeTabFragment homeTabFragment) {
        this.fragment = homeTabFragment;
    }

    /**
     * This assumes every clicked row carries an AppListItemHolder whose data is a DownloadTask.
     * The header count is not subtracted because the holder is read from the row view.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i,
                                  long l) {
        AppListItemHolder viewholder = (AppListItemHolder) view.getTag();
        AppUtils.openAppDetail(fragment.getActivity(), (DownloadTask) viewholder.data, false);
    }

    final HomeTabFragment fragment;
}
