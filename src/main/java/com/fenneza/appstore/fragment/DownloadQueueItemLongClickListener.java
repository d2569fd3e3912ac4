/*
 * On a long press in DownloadQueueFragment's list, takes the task at that position from the
 * fragment's adapter and opens a two-button dialog offering delete and cancel, with the fragment
 * handling both buttons. The dialog goes into the fragment's dialog field so onClick can dismiss
 * it after either choice.
 */
package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.fenneza.appstore.R;
import com.fenneza.appstore.util.DialogFactory;
import com.mellario.download2.DownloadTask;

final class DownloadQueueItemLongClickListener implements
		OnItemLongClickListener {

	final DownloadQueueFragment fragment;
	
	DownloadQueueItemLongClickListener(DownloadQueueFragment downloadQueueFragment) {
		fragment = downloadQueueFragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		DownloadTask task = (DownloadTask) fragment.adapter.getItem(position);
		String deleteText = fragment.resources.getString(R.string.delete_download_task);
		String cancelText = fragment.resources.getString(R.string.cancel);
		fragment.dialog = DialogFactory.createTwoButtonDialog(fragment.getActivity(),
				deleteText, cancelText, fragment, fragment, task);
		fragment.dialog.show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
