/*
 * Clears the search field; the text watcher then sees empty text, hides the clear button again and
 * shows the history list.
 */
package com.fenneza.appstore.activity;

import android.view.View;

final class SearchCleanListener implements View.OnClickListener {
	final SearchActivity activity;

	SearchCleanListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.cleanButton.setVisibility(View.INVISIBLE);
		this.activity.searchEditText.setText("");
	}

}
