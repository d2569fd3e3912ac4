/*
 * Search button handler: a non-empty field starts a search through onSearch, and an empty one
 * shows a toast instead.
 */
package com.fenneza.appstore.activity;

import android.text.TextUtils;
import android.view.View;

import com.fenneza.appstore.R;
import com.fenneza.appstore.util.ToastUtils;

final class SearchSubmitListener implements View.OnClickListener {
	final SearchActivity activity;

	SearchSubmitListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		String keyword = this.activity.searchEditText.getText().toString();
		// isEmpty treats a field that holds only spaces as non-empty, so such text is still
		// searched.
		if (!TextUtils.isEmpty(keyword)) {
			this.activity.onSearch(keyword);
		} else {
			ToastUtils.showToast(R.string.do_search_empty_toast);
		}
	}

}
