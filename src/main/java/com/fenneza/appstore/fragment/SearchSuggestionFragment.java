/*
 * Fetches a small set of search suggestions for the current key and shows them in a ListView built
 * in code, which replaces everything in rootLayout. The request start, an empty result and an
 * error all call hideAllViews, so no loading or error views are shown. The adapter field is
 * package-private because SuggestionItemClickListener reads it by position when a row is clicked.
 * setKey has to be called before the request, because execute reads key.
 */
package com.fenneza.appstore.fragment;

import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.SearchSuggestionAdapter;
import com.fenneza.appstore.request.AppSearchRequest;
import com.fenneza.appstore.protocol.message.AppListHolder;
import com.fenneza.appstore.request.params.SearchParams;
import com.mellario.download2.DownloadItem;
import com.mellario.download2.DownloadTask;

import java.util.List;

public class SearchSuggestionFragment extends BaseFrameFragment {

	private String key;
	private final int maxItems = 4;
	
	SearchSuggestionAdapter adapter;

	/**
	 * Runs the search with the current key.
	 */
	@Override
	public final Object execute(final int reqType, final DownloadItem item,
			final Handler handler) throws IllegalAccessException,
			java.lang.InstantiationException {
        // Passes the key, 0 and maxItems (4) to SearchParams.configure.
        SearchParams sp = new SearchParams().configure(this.key, 0, maxItems);
        return AppSearchRequest.fetchSearchResult(sp);
	}
	
	@Override
	public final String getFragmentName() {
		return SearchSuggestionFragment.class.getSimpleName();
	}

	@Override
	public final void onData(final int requestCode, final Object body) {
		// Unlike SearchResultFragment, super.onData runs before the empty check.
		super.onData(requestCode, body);
		AppListHolder listInfo = (AppListHolder) body;
		if (listInfo == null || listInfo.getApps() == null
				|| listInfo.getApps().size() == 0) {
			hideAllViews();
			return;
		}

		List<DownloadTask> results = listInfo.getApps();
		
		ListView listView = new ListView(getActivity());
		// A cache color hint of 0 is fully transparent.
		listView.setCacheColorHint(0);
		listView.setDivider(resources.getDrawable(R.color.bg_grey_e5e5e5));
		// Converts 1dp to pixels, for example 3px on a screen with a density of 3.0.
		listView.setDividerHeight((int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 1.0f, displayMetrics));
		listView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
		adapter = new SearchSuggestionAdapter(getActivity(), results);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(
		        new SuggestionItemClickListener(this));
		
		// Clears rootLayout first, so repeated results replace the old list instead of stacking
		// under it.
		this.rootLayout.removeAllViews();
		this.rootLayout.addView(listView);
	}

	/**
	 * Left empty because onData builds the list view itself.
	 */
	@Override
	protected final void inflateView(final LayoutInflater inflater) {
	}

	public final void setKey(String key) {
		this.key = key;
	}

	@Override
	public final void onRequestStart(final int requestCode) {
		hideAllViews();
	}
	
	@Override
	public final void onError(final int requestCode) {
		hideAllViews();
	}
}
