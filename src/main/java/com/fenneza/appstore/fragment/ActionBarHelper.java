/*
 * Wraps the support action bar of the activity hosting a MainFragment and switches its title
 * between a home title and a back title, as MainDrawerListener asks when the drawer closes or
 * opens.
 */
package com.fenneza.appstore.fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

final class ActionBarHelper {

	final ActionBar actionBar;

	final MainFragment owner;

	ActionBarHelper(MainFragment mainFragment) {
		super();
		owner = mainFragment;
		// The cast requires the host to be a SherlockFragmentActivity, and the fragment must
		// already be attached.
		actionBar = ((SherlockFragmentActivity) mainFragment.getActivity())
				.getSupportActionBar();
	}

	private CharSequence backTitle;
	private CharSequence homeTitle;

	public void showHomeTitle() {
		actionBar.setTitle(homeTitle);
	}

	public void showBackTitle() {
		actionBar.setTitle(backTitle);
	}

}
