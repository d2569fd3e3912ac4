/*
 * Click handler that forwards a tap to TaskCenterActivity.onBackPressed, acting like the system
 * back key.
 */
package com.fenneza.appstore.activity;

import android.view.View;

final class TaskCenterBackListener implements View.OnClickListener {
	final TaskCenterActivity activity;

	TaskCenterBackListener(TaskCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.onBackPressed();
	}

}
