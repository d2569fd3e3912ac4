/*
 * Hosts the main screen: a side drawer, a custom top bar placed in the action bar, and a
 * HomeFragment in the main container. It listens for package installs and removals, task list
 * changes, update changes and count events, and refreshes either the pending-update badge or the
 * hot-search hint from FennezaApplication's static lists. onCreate registers with four event
 * sources and onDestroy removes each of them. onCreateView builds the drawer and top bar that the
 * update methods write to, and onActivityCreated adds or re-shows the HomeFragment. Clicks on the
 * top bar and the drawer items all go to onClick.
 */
package com.fenneza.appstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.AboutUsActivity;
import com.fenneza.appstore.activity.MainActivity;
import com.fenneza.appstore.activity.SearchActivity;
import com.fenneza.appstore.activity.SettingsActivity;
import com.fenneza.appstore.activity.TaskCenterActivity;
import com.fenneza.appstore.listener.DownloadCountListener;
import com.fenneza.appstore.listener.UpdatesChangedListener;
import com.fenneza.appstore.util.AppUtils;
import com.fenneza.appstore.util.EventDispatcher;
import com.fenneza.appstore.util.UpdateChecker;
import com.mellario.download2.TaskListListener;
import com.mellario.download2.DownloadTask;
import com.mellario.receiver.PackageListener;
import com.mellario.receiver.PackageReciver;

import java.util.List;

/**
 * 顶层模块的容器Fragment
 * 
 */
public final class MainFragment extends ResourceFragment implements
		UpdatesChangedListener, DownloadCountListener, TaskListListener,
		PackageListener {

	private DrawerLayout drawerLayout;
	private ViewGroup drawerView;

	private HomeFragment homeFragment;

	/**
	 * Built in onCreateView; MainDrawerListener reads it to switch titles.
	 */
	ActionBarHelper topBar;

	/**
	 * Its tag holds the hot-search entry shown last, which the right search button opens.
	 */
	TextView searchHintView;

	TextView updateCountView;

	public final static Fragment newInstance() {
		return new MainFragment();
	}

	/**
	 * Does nothing while the view does not yet exist. Braces are stripped from the chosen name for
	 * display, and the entry itself becomes the tag, so the search button opens the app the hint
	 * names. An entry with a null appName leaves both the hint and the tag unchanged.
	 */
	final void updateSearchHint() {
		if (FennezaApplication.hotSearchApps != null && !FennezaApplication.hotSearchApps.isEmpty()
				&& searchHintView != null) {
			int totalCount = FennezaApplication.hotSearchApps.size();
			// Any task, the last included, may be chosen; an empty list leaves the hint as it is.
			int random = (int) (Math.random() * totalCount);
			String hint = FennezaApplication.hotSearchApps.get(random).appName;
			if (hint != null) {
				searchHintView.setText("热门搜索：" + hint.replaceAll("[{}]", ""));
				searchHintView
						.setTag(FennezaApplication.hotSearchApps.get(random));
			}
		}

	}

	/**
	 * Only pendingUpdates is counted, and a null list counts as 0. For example, 3 pending updates
	 * show "3". updateCountView is used without a null check, so it must already be set.
	 */
	final void updateUpdateCount() {
		int totalCount = 0;
		if (FennezaApplication.pendingUpdates != null) {
			totalCount += FennezaApplication.pendingUpdates.size();

		}
		if (totalCount == 0) {
			// INVISIBLE hides the badge but keeps its space in the top bar.
			updateCountView.setVisibility(View.INVISIBLE);
		} else {
			updateCountView.setVisibility(View.VISIBLE);
			updateCountView.setText(totalCount + "");
		}

	}

	@Override
	public final void onCountChanged() {
		// A count event refreshes only the search hint, not the badge.
		updateSearchHint();
	}

	@Override
	public final void onPackageInstalled(String packageName, int versionCode) {
		// Installs, removals, task list changes and update changes all just recount the badge.
		updateUpdateCount();
	}

	@Override
	public final void onPackageRemoved(String packageName, int versionCode,
			int operatorUid) {
		updateUpdateCount();
	}

	@Override
	public final void onTasksChanged() {
		updateUpdateCount();
	}

	@Override
	public final void onUpdatesChanged() {
		updateUpdateCount();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// The transaction comes from the activity's manager, while the scan reads
		// getFragmentManager(). Any HomeFragment or AboutFragment already present is hidden first.
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		List<Fragment> fragmentList = getFragmentManager().getFragments();
		int count = fragmentList.size();
		for (int i = 0; i < count; ++i) {
			Fragment fragment = fragmentList.get(i);
			if (fragment instanceof HomeFragment) {
				transaction.hide(fragment);
			} else if (fragment instanceof AboutFragment) {
				transaction.hide(fragment);
			}
		}

		// Because the instance is retained, homeFragment survives activity recreation. A retained
		// one is shown again, undoing the hide above in the same transaction, instead of being
		// added a second time.
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
			transaction.add(R.id.main_container, homeFragment);
		} else {
			transaction.show(homeFragment);
		}
		transaction.commit();
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.topbar_left_menu_btn:
			// The menu button toggles the start drawer.
			if (drawerLayout.isDrawerVisible(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			} else {
				drawerLayout.openDrawer(Gravity.START);
			}
			break;

		case R.id.topbar_search_hint_tv:
			getActivity().startActivity(
					new Intent(getActivity(), SearchActivity.class));
			break;

		case R.id.topbar_right_download_btn:
			getActivity().startActivity(
					new Intent(getActivity(), TaskCenterActivity.class));
			break;
		case R.id.topbar_right_search_btn:
			// Without a hot-search tag the button does nothing.
			if (searchHintView.getTag() != null) {
				DownloadTask tag = (DownloadTask) searchHintView.getTag();
				AppUtils.openAppDetail(getActivity(), tag, false);
			}
			break;
		// DRAWER
		case R.id.drawer_item_check_to_update_ll:
			// The cast requires the host activity to be MainActivity, and the share item below
			// requires the same.
			UpdateChecker.requestUpdate(101, (MainActivity) getActivity());
			break;
		case R.id.drawer_item_about_us_ll:
			getActivity().startActivity(
					new Intent(getActivity(), AboutUsActivity.class));
			break;
		case R.id.drawer_item_share_ll:
			((MainActivity) getActivity())
					.share("我在示例市场，经常能下载到一些好玩的应用，推荐给大家试试。");
			break;
		case R.id.drawer_item_settings_ll:
			getActivity().startActivity(
					new Intent(getActivity(), SettingsActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A retained instance keeps homeFragment and the listener registrations across
		// configuration changes. onDestroy then runs only when the fragment is really finished.
		this.setRetainInstance(true);

		setHasOptionsMenu(true);

		// Each registration here has a matching removal in onDestroy. Dropping one would leave
		// this fragment referenced after it is gone.
		PackageReciver.addListener(this);
		FennezaApplication.addListener(this);
		com.mellario.download2.TaskRegistry.getInstance().addListener(this);
		EventDispatcher.addListener(this);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		drawerLayout = (DrawerLayout) rootView
				.findViewById(R.id.drawer_layout);
		// The drawer listener swaps the action bar title as the drawer opens and closes.
		drawerLayout.setDrawerListener(new MainDrawerListener(this));
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);

		drawerView = (ViewGroup) rootView.findViewById(R.id.left_drawer);
		drawerView.findViewById(R.id.drawer_item_settings_ll)
				.setOnClickListener(this);
		drawerView.findViewById(R.id.drawer_item_share_ll).setOnClickListener(
				this);
		drawerView.findViewById(R.id.drawer_item_check_to_update_ll)
				.setOnClickListener(this);
		drawerView.findViewById(R.id.drawer_item_about_us_ll)
				.setOnClickListener(this);

		// ActionBarHelper needs the attached activity, so it is built here. The standard home, up
		// and title parts are turned off so that only the custom top bar shows.
		topBar = new ActionBarHelper(this);
		topBar.actionBar.setDisplayHomeAsUpEnabled(false);
		topBar.actionBar.setHomeButtonEnabled(false);
		topBar.actionBar.setDisplayShowHomeEnabled(false);
		topBar.actionBar.setDisplayShowTitleEnabled(false);

		View topbar = LayoutInflater.from(getActivity())
				.inflate(R.layout.topbar_home, null);

		topbar.findViewById(R.id.topbar_left_menu_btn)
				.setOnClickListener(this);
		topbar.findViewById(R.id.topbar_right_search_btn)
				.setOnClickListener(this);
		topbar.findViewById(R.id.topbar_right_download_btn)
				.setOnClickListener(this);
		searchHintView = (TextView) topbar
				.findViewById(R.id.topbar_search_hint_tv);
		searchHintView.setOnClickListener(this);
		// updateSearchHint tolerates a null view, but updateUpdateCount does not, so it runs only
		// after updateCountView has been looked up.
		updateSearchHint();
		updateCountView = (TextView) topbar
				.findViewById(R.id.topbar_update_count_tv);
		updateUpdateCount();

		// The custom view fills the action bar and appears only once custom display is enabled
		// below.
		topBar.actionBar.setCustomView(topbar, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		topBar.actionBar.setDisplayShowCustomEnabled(true);
		return rootView;
	}

	@Override
	public final void onDestroy() {
		// Each listener added in onCreate is removed before the base class tears down.
		PackageReciver.removeListener(this);
		FennezaApplication.removeListener(this);
		com.mellario.download2.TaskRegistry.getInstance().removeListener(this);
		EventDispatcher.removeListener(this);

		super.onDestroy();
	}

	@Override
	public final void onResume() {
		// Each resume may pick a different random hint.
		updateSearchHint();
		super.onResume();
	}

}
