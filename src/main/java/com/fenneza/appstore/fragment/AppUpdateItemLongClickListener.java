/*
 * On a long press in AppUpdateFragment's list, takes the task at that position from the fragment's
 * adapter and opens a two-button dialog labelled ignore-this-version and cancel. The fragment
 * listens to both buttons. The dialog is kept in the fragment's dialog field so that onClick can
 * dismiss it.
 */
package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.fenneza.appstore.R;
import com.fenneza.appstore.util.DialogFactory;
import com.mellario.download2.DownloadTask;

final class AppUpdateItemLongClickListener implements OnItemLongClickListener {

	final AppUpdateFragment fragment;
	
	AppUpdateItemLongClickListener(AppUpdateFragment appUpdateFragment) {
		fragment = appUpdateFragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		DownloadTask task = (DownloadTask) fragment.adapter.getItem(position);
		String ignoreText = fragment.resources.getString(R.string.ingore_this_version);
		String cancelText = fragment.resources.getString(R.string.cancel);
		fragment.dialog = DialogFactory.createTwoButtonDialog(fragment.getActivity(),
				ignoreText, cancelText, fragment, fragment, task);
		fragment.dialog.show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
