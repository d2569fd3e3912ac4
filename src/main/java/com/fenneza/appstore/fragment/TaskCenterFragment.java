/*
 * Hosts a three-tab ViewPager for download queue, app updates and all apps. A red cursor sits
 * under the active tab, and the first two tabs carry count badges. The fragment listens to
 * FennezaApplication update changes and to EventDispatcher count changes, and each event re-runs
 * refresh to update the badges. onCreateView builds the tabs, the cursor and the pager, picks the
 * opening tab and places the cursor to match. TaskCenterPageChangeListener then reads currentPage,
 * cursorOffset and the tab label views, which are package-private so it can reach them.
 */
package com.fenneza.appstore.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.TaskCenterPagerAdapter;
import com.fenneza.appstore.listener.DownloadCountListener;
import com.fenneza.appstore.listener.UpdatesChangedListener;
import com.fenneza.appstore.util.EventDispatcher;
import com.mellario.download2.DownloadTask;
import com.mellario.download2.TaskRegistry;

import java.util.List;

public final class TaskCenterFragment extends ReceiverFragment implements
		UpdatesChangedListener, DownloadCountListener {

	private RelativeLayout downloadQueueLayout;
	private RelativeLayout appUpdateLayout;
	private RelativeLayout allAppsLayout;

	TextView allAppsText;
	TextView appUpdateText;
	TextView downloadQueueText;
	private TextView appUpdateCountText;
	private TextView downloadQueueCountText;
	ImageView cursorView = null;
	int currentPage = 0;
	int cursorOffset = 0;

	private ViewPager pager;
	private TaskCenterPagerAdapter pagerAdapter;

	@Override
	protected final void refresh() {
		// The badges exist only after onCreateView, so events that arrive earlier are ignored.
		if (appUpdateCountText != null && downloadQueueCountText != null) {

			if (FennezaApplication.pendingUpdates != null
					&& FennezaApplication.pendingUpdates.size() != 0) {
				appUpdateCountText.setVisibility(View.VISIBLE);
				appUpdateCountText.setText(String.valueOf(FennezaApplication.pendingUpdates.size()));
			} else {
				// INVISIBLE rather than GONE keeps the badge's space in the layout.
				appUpdateCountText.setVisibility(View.INVISIBLE);
			}

			List<DownloadTask> tasks = TaskRegistry.getInstance().getTasks();
			if (tasks != null && tasks.size() != 0) {
				downloadQueueCountText.setVisibility(View.VISIBLE);
				downloadQueueCountText.setText(String.valueOf(tasks.size()));
			} else {
				downloadQueueCountText.setVisibility(View.INVISIBLE);
			}

		}
	}

	@Override
	public final void onCountChanged() {
		refresh();
	}

	@Override
	public final void onUpdatesChanged() {
		refresh();
	}

	@Override
	public final void onClick(View v) {
		// Tab indices are 0 for download queue, 1 for updates and 2 for all apps. The page change
		// listener then moves the cursor and recolours the labels.
		switch (v.getId()) {
		case R.id.task_center_download_queue_rl:
			pager.setCurrentItem(0);
			break;
		case R.id.task_center_app_update_rl:
			pager.setCurrentItem(1);
			break;
		case R.id.task_center_all_apps_rl:
			pager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Registered with both sources because the badges depend on pending updates and on queued
		// tasks; onDestroy removes both.
		FennezaApplication.addListener(this);
		super.onCreate(savedInstanceState);
		EventDispatcher.addListener(this);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_task_center, null);

		allAppsLayout = (RelativeLayout) view
				.findViewById(R.id.task_center_all_apps_rl);
		allAppsLayout.setOnClickListener(this);
		appUpdateLayout = (RelativeLayout) view
				.findViewById(R.id.task_center_app_update_rl);
		appUpdateLayout.setOnClickListener(this);
		downloadQueueLayout = (RelativeLayout) view
				.findViewById(R.id.task_center_download_queue_rl);
		downloadQueueLayout.setOnClickListener(this);
		
		allAppsText = (TextView) view.findViewById(R.id.task_center_all_apps_tv);
		appUpdateText = (TextView) view.findViewById(R.id.task_center_app_update_tv);
		appUpdateCountText = (TextView) view.findViewById(R.id.task_center_app_update_count_tv);
		downloadQueueText = (TextView) view.findViewById(R.id.task_center_download_queue_tv);
		downloadQueueCountText = (TextView) view.findViewById(R.id.task_center_download_queue_count_tv);
		
		RelativeLayout cursorContainer = (RelativeLayout) view.findViewById(R.id.task_center_cursor_rl);
		cursorView = new ImageView(getActivity());
		cursorView.setImageResource(R.color.text_red_e33b3b);
		// Each tab is a third of the screen width, for example 360 px on a 1080 px screen. The -1
		// below is MATCH_PARENT for the cursor's height.
		int width = displayMetrics.widthPixels / 3;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, -1);
		
		pager = (ViewPager) view.findViewById(R.id.task_center_pager);
		pagerAdapter = new TaskCenterPagerAdapter(getActivity(), getFragmentManager());
		// With three pages, a limit of 2 keeps all of them alive whichever page is shown.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new TaskCenterPageChangeListener(this));

		// Open on the update tab when updates are pending, otherwise on the download queue; a
		// recreated view starts from tab 0 as its new pager does
		currentPage = 0;
		cursorOffset = 0;
		if (FennezaApplication.pendingUpdates != null && FennezaApplication.pendingUpdates.size() > 0) {
			// currentPage is set before setCurrentItem, so if the listener receives
			// onPageSelected(1) it sees no move and returns without animating.
			currentPage = 1;
			pager.setCurrentItem(currentPage);
			params.leftMargin = width;
			// The cursor now starts one tab in through its margin, 360 px on a 1080 px screen, and
			// cursorOffset records that value for the listener's animation maths.
			cursorOffset = width;
		} else if (TaskRegistry.getInstance().getTasks() != null && TaskRegistry.getInstance().getTasks().size() > 0) {
			pager.setCurrentItem(0);
			params.leftMargin = 0;
			cursorOffset = 0;
		}
		cursorView.setLayoutParams(params);
		cursorContainer.addView(cursorView);
		
		refresh();
		
		return view;
	}

	@Override
	public final void onDestroy() {
		FennezaApplication.removeListener(this);
		super.onDestroy();
		EventDispatcher.removeListener(this);
	}
}
