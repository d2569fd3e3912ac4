/*
 * Click handler that forwards a tap to SettingsActivity.onBackPressed, acting like the system back
 * key.
 */
package com.fenneza.appstore.activity;

import android.view.View;

final class SettingsBackListener implements View.OnClickListener {
	final SettingsActivity activity;

	SettingsBackListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.onBackPressed();
	}

}
