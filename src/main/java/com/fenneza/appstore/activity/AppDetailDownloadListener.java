/*
 * Click handler that starts a download for the app shown in AppDetailActivity: its appDetail goes
 * through resolveTask, and the result is passed to startDownload.
 */
package com.fenneza.appstore.activity;

import android.view.View;

final class AppDetailDownloadListener implements View.OnClickListener {
    final AppDetailActivity activity;

    AppDetailDownloadListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startDownload(activity.resolveTask(activity.appDetail));
    }
}
