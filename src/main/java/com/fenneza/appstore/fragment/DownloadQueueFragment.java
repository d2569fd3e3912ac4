/*
 * Lists the tasks in TaskRegistry through a DownloadingAdapter, or shows an empty page with a
 * go-home link when the registry has no tasks. The fragment registers with EventDispatcher in
 * onCreate, so onCountChanged re-runs refresh, and in onDestroy it unregisters and releases the
 * adapter. Taps open a detail page through DownloadQueueItemClickListener. Long presses open a
 * delete dialog through DownloadQueueItemLongClickListener, and that dialog's buttons come back to
 * onClick.
 */
package com.fenneza.appstore.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.MainActivity;
import com.fenneza.appstore.adapter.DownloadingAdapter;
import com.fenneza.appstore.listener.DownloadCountListener;
import com.fenneza.appstore.util.EventDispatcher;
import com.mellario.download.DownloadManager;
import com.mellario.download2.DownloadTask;
import com.mellario.download2.TaskRegistry;

public class DownloadQueueFragment extends ReceiverFragment implements
		DownloadCountListener {
	private ListView listView;
	private TextView goHomeText;
	private TextView countText;

	/**
	 * Package-private so that the long-press listener can fetch a task by position and store its
	 * dialog in the field below.
	 */
	DownloadingAdapter adapter;
	Dialog dialog;

	@Override
	protected final void refresh() {
		if (rootLayout != null && contentView != null) {
			if (TaskRegistry.getInstance().taskCount() == 0) {
				rootLayout.removeAllViews();
				rootLayout.addView(emptyView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			} else {
				// A null parent means the list is not on screen, on first show or after the empty
				// page. Wiring happens only then, so later refreshes just notify the adapter and
				// update the count label.
				if (contentView.getParent() == null) {
					rootLayout.removeAllViews();
					rootLayout.addView(contentView, LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					listView.setAdapter(adapter);
					listView.setOnScrollListener(adapter);
					listView.setOnItemClickListener(new DownloadQueueItemClickListener(this));
					listView.setOnItemLongClickListener(new DownloadQueueItemLongClickListener(this));
				}

				adapter.notifyDataSetChanged();

				countText.setText("共" + adapter.getCount() + "个应用");
			}
		}
	}

	@Override
	public final void onCountChanged() {
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_list_item_1_tv:
			DownloadTask task = (DownloadTask) v.getTag();
			// The state is set before the task is handed to DownloadManager, so the manager
			// receives it already marked as deleted.
			task.setState(DownloadTask.STATE_DELETED);
			DownloadManager.startTask(getActivity(), task);
			dialog.dismiss();
			break;
		case R.id.dialog_list_item_2_tv:
			dialog.dismiss();
			break;
		// The go-home link on the empty page returns to an existing MainActivity, flagged as
		// coming from the task center, and closes this screen.
		case R.id.error_go_to_home_tv:
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("from_task_center", true);
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventDispatcher.addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views and the adapter are created once per fragment instance, and later calls reuse them
		// and only refresh.
		if (rootLayout == null) {
			rootLayout = (RelativeLayout) getLayoutInflater(savedInstanceState)
					.inflate(R.layout.layout_frame, null);
			rootLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			contentView = inflater.inflate(R.layout.page_task_center, null);
			countText = (TextView) contentView.findViewById(R.id.page_tag_tv);
			listView = (ListView) contentView
					.findViewById(R.id.page_content_lv);

			emptyView = inflater.inflate(R.layout.layout_download_queue_empty,
					null);
			goHomeText = (TextView) emptyView
					.findViewById(R.id.error_go_to_home_tv);
			goHomeText.setOnClickListener(this);

			adapter = new DownloadingAdapter(getActivity(), TaskRegistry.getInstance().getTasks());
		}
		refresh();
		return rootLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventDispatcher.removeListener(this);
		if (adapter != null) {
			adapter.release();
		}
	}
}
