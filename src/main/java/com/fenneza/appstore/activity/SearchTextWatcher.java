/*
 * Keeps the search screen in step with the field. Any text shows the clear button and suggestions
 * for that text; empty text hides the button and shows history. Only afterTextChanged does any
 * work.
 */
package com.fenneza.appstore.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
	final SearchActivity activity;

	SearchTextWatcher(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		if (editable != null && editable.toString().length() != 0) {
			this.activity.cleanButton.setVisibility(View.VISIBLE);
			this.activity.showSuggest(editable.toString());
		} else {
			this.activity.cleanButton.setVisibility(View.INVISIBLE);
			this.activity.showHistory();
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
	}

}
