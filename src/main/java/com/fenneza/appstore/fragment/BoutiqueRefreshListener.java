/*
 * Turns a pull-to-refresh gesture on the boutique list into a type 2 load. When that data arrives,
 * the fragment replaces the list adapter instead of switching frame views.
 */
package com.fenneza.appstore.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

final class BoutiqueRefreshListener implements OnRefreshListener<ListView> {
    final BoutiqueFragment fragment;

    BoutiqueRefreshListener(BoutiqueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.load(2);
    }

}
