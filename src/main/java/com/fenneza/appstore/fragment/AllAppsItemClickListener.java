/*
 * Handles taps on rows of AllAppsFragment's list. It reads the UninstallHolder stored as the row
 * view's tag, takes its item as a DownloadTask, and opens that app's detail page through AppUtils
 * with the fragment's activity as context.
 */
package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.fenneza.appstore.adapter.holder.UninstallHolder;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;

final class AllAppsItemClickListener implements OnItemClickListener {
	
	final AllAppsFragment fragment;
	
	AllAppsItemClickListener(AllAppsFragment allAppsFragment) {
		fragment = allAppsFragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UninstallHolder holder = (UninstallHolder) view.getTag();
		DownloadTask task = (DownloadTask) holder.item;
		// Tasks whose appId is -1 get no detail page, so tapping them does nothing.
		if (task.appId != -1) {
			AppUtils.openAppDetail(fragment.getActivity(), task, false);
		}
	}
	
}
