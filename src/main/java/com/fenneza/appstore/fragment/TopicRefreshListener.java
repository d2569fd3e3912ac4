/*
 * Starts request 2 on its TopicDetailFragment when the list is pulled down. onData handles that
 * request as a refresh that replaces the adapter.
 */
package com.fenneza.appstore.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class TopicRefreshListener implements
        PullToRefreshBase.OnRefreshListener<ListView> {

    final TopicDetailFragment owner;

    TopicRefreshListener(final TopicDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh(
            final PullToRefreshBase<ListView> refreshView) {
        this.owner.load(2);
    }

}
