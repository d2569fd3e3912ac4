/*
 * Handles taps on DownloadQueueFragment's list. It reads the DownloadingViewHolder kept as the row
 * view's tag and takes its item as the task. It then calls AppUtils.openAppDetail with the
 * fragment's activity as context.
 */
package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.fenneza.appstore.adapter.holder.DownloadingViewHolder;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;

/**
 * Opens the detail page for a queued download, skipping tasks whose appId is -1.
 */
final class DownloadQueueItemClickListener implements OnItemClickListener {

	final DownloadQueueFragment fragment;
	
	DownloadQueueItemClickListener(DownloadQueueFragment downloadQueueFragment) {
		fragment = downloadQueueFragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		DownloadingViewHolder holder = (DownloadingViewHolder) view.getTag();
		DownloadTask task = (DownloadTask) holder.item;
		if (task.appId != -1) {
			AppUtils.openAppDetail(fragment.getActivity(), task, false);
		}
	}
}
