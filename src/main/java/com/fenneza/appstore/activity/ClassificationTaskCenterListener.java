/*
 * Click handler that opens TaskCenterActivity from ClassificationActivity with an explicit intent,
 * without finishing the classification screen.
 */
package com.fenneza.appstore.activity;

import android.content.Intent;
import android.view.View;

final class ClassificationTaskCenterListener implements View.OnClickListener {
	final ClassificationActivity activity;

	ClassificationTaskCenterListener(ClassificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.startActivity(new Intent(this.activity, TaskCenterActivity.class));
	}

}
