/*
 * Bound by AppUpdateFragment.refresh to the list. It finds the tapped task through the
 * UpdateHolder kept as the row view's tag rather than through the position argument. The
 * fragment's activity is the context for AppUtils.openAppDetail.
 */
package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.fenneza.appstore.adapter.holder.UpdateHolder;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;

/**
 * Opens the detail page for an update row, skipping tasks whose appId is -1.
 */
final class AppUpdateItemClickListener implements OnItemClickListener {

	final AppUpdateFragment fragment;
	
	AppUpdateItemClickListener(AppUpdateFragment appUpdateFragment) {
		fragment = appUpdateFragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UpdateHolder holder = (UpdateHolder) view.getTag();
		DownloadTask task = (DownloadTask) holder.item;
		if (task.appId != -1) {
			AppUtils.openAppDetail(fragment.getActivity(), task, false);
		}
	}
}
