/*
 * Click handler that forwards a tap to ClassificationActivity.onBackPressed, so the on-screen back
 * button acts like the system back key.
 */
package com.fenneza.appstore.activity;

import android.view.View;

final class ClassificationBackListener implements View.OnClickListener {
	final ClassificationActivity activity;

	ClassificationBackListener(ClassificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.onBackPressed();
	}

}
