/*
 * Shows the tasks held by MemoryTaskRegistry as a list of UninstallAdapter rows, or an empty page
 * with a go-home link when the registry has no tasks. onCreate registers the fragment with
 * EventDispatcher, so each onCountChanged call re-runs refresh, and onDestroy unregisters it and
 * releases the adapter. onCreateView builds the views once per instance and then calls refresh.
 * refresh swaps rootLayout's single child between emptyView and contentView. Row taps go to
 * AllAppsItemClickListener.
 */
package com.fenneza.appstore.fragment;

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
import com.fenneza.appstore.adapter.UninstallAdapter;
import com.fenneza.appstore.listener.DownloadCountListener;
import com.fenneza.appstore.util.EventDispatcher;
import com.mellario.download2.MemoryTaskRegistry;

public class AllAppsFragment extends ReceiverFragment implements DownloadCountListener {
	private ListView listView;
	private TextView goHomeText;
	private TextView countText;

	private UninstallAdapter adapter;

	@Override
	protected final void refresh() {
		// Both views exist only after onCreateView, so a count event that arrives earlier does
		// nothing.
		if (rootLayout != null && contentView != null) {
			if (MemoryTaskRegistry.getInstance().taskCount() == 0) {
				rootLayout.removeAllViews();
				rootLayout.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			} else {
				// A null parent means the list is not on screen yet, either on first show or after
				// the empty page was shown. The adapter and listeners are wired only then, so
				// repeated refreshes just notify the adapter and relabel.
				if (contentView.getParent() == null) {
					rootLayout.removeAllViews();
					rootLayout.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					listView.setAdapter(adapter);
					listView.setOnScrollListener(adapter);
					listView.setOnItemClickListener(new AllAppsItemClickListener(this));
				}
				adapter.notifyDataSetChanged();
				// With five rows the label reads 共5个应用.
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
		case R.id.error_go_to_home_tv:
			Intent intent = new Intent(getActivity(), MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity instead of stacking a new one, and
			// finish() then closes the screen hosting this fragment.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("from_task_center", true);
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		default:
			break;
		}
		// Every click is also passed on to the base class, whether or not it was handled here.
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
		// Views and the adapter are created once per fragment instance and reused when the view is
		// recreated. The adapter is given the registry's task list, and refresh relies on
		// notifyDataSetChanged to show later changes.
		if (rootLayout == null) {
			rootLayout = (RelativeLayout) getLayoutInflater(savedInstanceState).inflate(R.layout.layout_frame, null);
			rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			contentView = inflater.inflate(R.layout.page_task_center, null);
			countText = (TextView) contentView.findViewById(R.id.page_tag_tv);
			listView = (ListView) contentView.findViewById(R.id.page_content_lv);

			emptyView = inflater.inflate(R.layout.layout_download_queue_empty, null);
			final TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_msg_tv);
			emptyText.setText(R.string.empty_all_app_msg);
			goHomeText = (TextView) emptyView.findViewById(R.id.error_go_to_home_tv);
			goHomeText.setOnClickListener(this);

			adapter = new UninstallAdapter(getActivity(), MemoryTaskRegistry.getInstance().getTasks());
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
