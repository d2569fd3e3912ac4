/*
 * Runs a search on the UI thread: it records the keyword in the saved history, writes the keyword
 * into the search field and shows a new result fragment for it.
 */
package com.fenneza.appstore.activity;

import android.text.Editable;

import com.fenneza.appstore.fragment.SearchResultFragment;
import com.fenneza.appstore.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

final class SearchResultRunnable implements Runnable {
	final SearchActivity activity;

	private final String text;

	SearchResultRunnable(SearchActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		// move the keyword to the end of the search history
		List history = (List) PrefUtils.getObject("pref_search_history");
		if (history == null) {
			history = new ArrayList<Object>();
		}
		if (!history.contains(text)) {
			history.add(text);
			PrefUtils.putObject("pref_search_history", history);
		} else {
			// Example: with history [a, b, c] and keyword a, the list becomes [b, c, a], so the
			// latest search is always last.
			history.remove(text);
			history.add(text);
			PrefUtils.putObject("pref_search_history", history);
		}
		if (this.activity.searchEditText != null) {
			// Suggestions are paused while the text is set, so that the watcher does not replace
			// the result screen with suggestions.
			this.activity.textChangeEnabled = false;
			Editable editable = this.activity.searchEditText.getText();
			String current;
			if (editable != null) {
				current = editable.toString();
			} else {
				current = null;
			}
			// Skipping an identical setText avoids a needless watcher call and leaves the cursor
			// where it is.
			if (!text.equals(current)) {
				this.activity.searchEditText.setText(text);
				// Puts the cursor after the last character of the keyword.
				this.activity.searchEditText.setSelection(text.length());
			}
			this.activity.textChangeEnabled = true;
		}
		this.activity.resultFragment = new SearchResultFragment();
		this.activity.resultFragment.setKeyword(text);
		this.activity.showFragment(258, this.activity.resultFragment);
	}

}
