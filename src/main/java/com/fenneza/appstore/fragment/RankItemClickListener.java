package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.fenneza.appstore.adapter.holder.RankViewHolder;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;

final class RankItemClickListener implements AdapterView.OnItemClickListener {

    RankItemClickListener(HomeTabFragment homeTabFragment) {
        this.fragment = homeTabFragment;
    }

    /**
     * This assumes every clicked row carries a RankViewHolder whose data is a DownloadTask.
     * The header count is not subtracted because the holder is read from the row view.
     */
    public final void onItemClick(AdapterView parent, View view, int position,
                                  long id) {
        RankViewHolder holder = (RankViewHolder) view.getTag();
        // false is passed here, while suggestion clicks pass true.
        AppUtils.openAppDetail(fragment.getActivity(), (DownloadTask) holder.item, false);
    }

    /**
     * Held so the activity is read at click time. getActivity() is null while the fragment is
     * detached.
     */
    final HomeTabFragment fragment;
}
