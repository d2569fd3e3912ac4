/*
 * Shows search results for a keyword in a list. The base fragment calls execute to fetch an
 * AppListHolder and then passes it to onData. onData shows the results, or hands off to onError
 * when there are none. onError replaces the error view with FennezaApplication.searchRecommendApps
 * under a header when that list has items. setKeyword has to be called before the request starts,
 * because execute reads keyword.
 */
package com.fenneza.appstore.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.SearchResultAdapter;
import com.fenneza.appstore.request.AppSearchRequest;
import com.fenneza.appstore.protocol.message.AppListHolder;
import com.fenneza.appstore.request.params.SearchParams;
import com.mellario.download2.DownloadItem;
import com.mellario.download2.DownloadTask;

import java.util.List;

public class SearchResultFragment extends BaseFrameFragment {
    private String keyword;
    private SearchResultAdapter adapter;
    private ListView listView;
    
    /**
     * Inflated once in onError and kept, so onData can remove it when real results come in after
     * recommendations were shown.
     */
    private View headerView;

    @Override
    public final Object execute(final int reqType,
            final DownloadItem item,
            final Handler handler)
            throws IllegalAccessException, java.lang.InstantiationException {
        // Passes the keyword, 0 and 19 to SearchParams.configure.
        SearchParams sp = new SearchParams().configure(this.keyword, 0, 19);
        return AppSearchRequest.fetchSearchResult(sp);
    }

    @Override
    public final String getFragmentName() {
        return SearchResultFragment.class.getSimpleName();
    }

    @Override
    public final void onData(final int requestCode, final Object body) {
        AppListHolder listInfo = (AppListHolder) body;
        // getApps converts and caches on its first call, so the repeated calls here return the
        // same list. A null or empty result skips super.onData and goes to onError.
        if (listInfo == null || listInfo.getApps() == null
                || listInfo.getApps().size() == 0) {
            onError(requestCode);
            return;
        }
        super.onData(requestCode, body);
        List<DownloadTask> resultList = listInfo.getApps();
        adapter = new SearchResultAdapter(getActivity(), resultList, keyword);
        if (headerView != null) {
            // Removes a header added by an earlier onError, so the results list shows no header
            // row.
            listView.removeHeaderView(headerView);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        // This list has no header at this point, so the listener that expects a tag on every row
        // is used.
        listView.setOnItemClickListener(new SimpleItemClickListener(this));
    }

    @Override
    protected final void inflateView(final LayoutInflater inflater) {
        // Each call adds a new contentView to rootLayout and points listView at the new list
        // inside it.
        contentView = inflater.inflate(R.layout.layout_listview, rootLayout, false);
        rootLayout.addView(contentView);
        listView = (ListView) contentView.findViewById(R.id.pull_refresh_list);

        contentView.startAnimation(AnimationUtils.loadAnimation(
                getActivity(), android.R.anim.fade_in));
    }

    public final void setKeyword(final String key) {
        this.keyword = key;
    }

    /**
     * With no results, shows searchRecommendApps under a header instead of the error view. It falls back
     * to the base error handling only when that list is empty.
     */
    @Override
    public final void onError(final int requestCode) {
        if (FennezaApplication.searchRecommendApps != null
                && FennezaApplication.searchRecommendApps.size() != 0) {
            if (headerView == null) {
                headerView = layoutInflater.inflate(R.layout.layout_search_list_header,
                        null);
            }
            // Hides the loading view, then inflates the layout again so listView refers to a new
            // view.
            hideAllViews();
            inflateView(layoutInflater);
            adapter = new SearchResultAdapter(getActivity(),
                    FennezaApplication.searchRecommendApps, keyword);
            listView.addHeaderView(headerView);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);
            // Uses the null-safe listener because the header row can have no ItemTag.
            listView.setOnItemClickListener(new NullSafeItemClickListener(this));
            return;
        }
        super.onError(requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only after onData or onError has set one.
        if (adapter != null) {
            adapter.release();
        }
    }
}
