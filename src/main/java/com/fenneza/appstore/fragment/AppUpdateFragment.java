/*
 * Shows the updates held in FennezaApplication.pendingUpdates and redraws when they change,
 * because onCreate registers the fragment as an UpdatesChangedListener before the base setup and
 * onDestroy removes it. onCreateView builds the views once, makes the update-all bar visible and
 * calls refresh. refresh shows emptyView when the list is null or empty, and the list otherwise.
 * The fragment is also the click listener for the update-all button, both confirm dialog buttons
 * and the two-button dialog opened by AppUpdateItemLongClickListener, so onClick tells them apart
 * by view id.
 */
package com.fenneza.appstore.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.UpdateAdapter;
import com.fenneza.appstore.listener.UpdatesChangedListener;
import com.fenneza.appstore.util.ConfirmDialogBuilder;
import com.fenneza.appstore.util.DialogFactory;
import com.mellario.download.DownloadManager;
import com.mellario.download2.DownloadTask;

import java.util.List;

/**
 * Lists FennezaApplication.pendingUpdates, offers an "update all" confirm dialog, and opens an
 * ignore-this-version dialog on long press.
 */
public class AppUpdateFragment extends ReceiverFragment implements
		UpdatesChangedListener {
	private ListView listView;
	private LinearLayout updateAllLayout;

	private Button updateAllButton;
	private TextView countText;

	/**
	 * Package-private so that AppUpdateItemLongClickListener can look up the long-pressed task by
	 * position.
	 */
	UpdateAdapter adapter;

	/**
	 * Assigned by AppUpdateItemLongClickListener and dismissed in onClick once either of its two
	 * items is tapped.
	 */
	Dialog dialog;
	private Dialog updateAllDialog;

	@Override
	protected final void refresh() {
		if (rootLayout != null && contentView != null) {
			if (FennezaApplication.pendingUpdates == null
					|| FennezaApplication.pendingUpdates.size() == 0) {
				rootLayout.removeAllViews();
				rootLayout.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				// A new adapter over pendingUpdates is made each time the list goes back on
				// screen, for example after the empty page was shown. The click and long-click
				// listeners are rebound at the same time.
				if (contentView.getParent() == null) {
					adapter = new UpdateAdapter(getActivity(),
							FennezaApplication.pendingUpdates);
					listView.setAdapter(adapter);
					listView.setOnScrollListener(adapter);
					listView.setOnItemClickListener(new AppUpdateItemClickListener(this));
					listView.setOnItemLongClickListener(new AppUpdateItemLongClickListener(this));

					rootLayout.removeAllViews();
					rootLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}

				adapter.notifyDataSetChanged();

				countText.setText("共" + adapter.getCount() + "个应用");
			}
		}
	}

	@Override
	public final void onUpdatesChanged() {
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_all_update_btn:
			// Built on the first tap and reused afterwards. Both of its buttons report back to
			// this fragment's onClick through the left and right button cases below.
			if (updateAllDialog == null) {
				String title = resources.getString(R.string.app_update);
				String message = resources.getString(R.string.all_update_content);
				String positiveStr = resources.getString(R.string.confirm);
				String nagativeStr = resources.getString(R.string.cancel);
				ConfirmDialogBuilder builder = new ConfirmDialogBuilder(getActivity(),
						title, message, positiveStr, nagativeStr);

				builder.setListeners(this, this);
				updateAllDialog = DialogFactory.createConfirmDialog(builder);
			}
			updateAllDialog.show();
			break;
		case R.id.dialog_list_item_1_tv:
			// The tag is read as the DownloadTask of the long-pressed row, and it is passed to
			// ignoreUpdate before the dialog closes.
			FennezaApplication.ignoreUpdate((DownloadTask) v.getTag());
			dialog.dismiss();
			break;
		case R.id.dialog_list_item_2_tv:
			dialog.dismiss();
			break;
		case R.id.dialog_left_btn:
			// Hands the whole pending list to DownloadManager in one call.
			List<DownloadTask> tasks = FennezaApplication.pendingUpdates;
            DownloadManager.startTasks(getActivity(), tasks);
			// falls through to dismiss the confirm dialog
		case R.id.dialog_right_btn:
			updateAllDialog.dismiss();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		FennezaApplication.addListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootLayout == null) {
			rootLayout = (RelativeLayout) getLayoutInflater(savedInstanceState).inflate(R.layout.layout_frame, null);
			rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			contentView = inflater.inflate(R.layout.page_task_center, null);
			countText = (TextView) contentView.findViewById(R.id.page_tag_tv);
			listView = (ListView) contentView
					.findViewById(R.id.page_content_lv);
			updateAllLayout = (LinearLayout) contentView
					.findViewById(R.id.page_all_update_ll);
			updateAllButton = (Button) contentView
					.findViewById(R.id.page_all_update_btn);
			updateAllLayout.setVisibility(View.VISIBLE);
			updateAllButton.setOnClickListener(this);
			emptyView = inflater.inflate(R.layout.layout_app_update_empty, null);
		}
		refresh();
		return rootLayout;
	}

	@Override
	public void onDestroy() {
		FennezaApplication.removeListener(this);
		super.onDestroy();
		if (adapter != null) {
			adapter.release();
		}
	}
}
