/*
 * Click handler that forwards a tap to AppDetailActivity.onBackPressed, so the on-screen back
 * button acts like the system back key.
 */
package com.fenneza.appstore.activity;

import android.view.View;

final class AppDetailBackListener implements View.OnClickListener {
    final AppDetailActivity activity;

    AppDetailBackListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
