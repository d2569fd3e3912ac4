/*
 * Click handler that forwards a tap to SearchActivity.onBackPressed, which also hides the
 * keyboard.
 */
package com.fenneza.appstore.activity;

import android.view.View;

final class SearchBackListener implements View.OnClickListener {
	final SearchActivity activity;

	SearchBackListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.onBackPressed();
	}

}
