/*
 * Lists the saved search keywords read from preferences and hands a tapped keyword to the callback
 * set by the host.
 */
package com.fenneza.appstore.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenneza.appstore.callback.SearchCallback;
import com.fenneza.appstore.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved search keywords, newest last; a tap searches the keyword again.
 */
public class SearchHistoryFragment extends ListFragment {

	private SearchCallback callback;

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public SearchHistoryFragment() {
	}

	public final void setCallback(SearchCallback callback) {
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When no history is stored, the list gets an empty list rather than no adapter.
		List<String> history = (List<String>) PrefUtils.getObject("pref_search_history");
		if (history == null) {
			history = new ArrayList<String>();
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, history));
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// setCallback must have run before any tap, since the callback is used without a null
		// check.
		callback.onSearch((String) listView.getItemAtPosition(position));
	}
}
