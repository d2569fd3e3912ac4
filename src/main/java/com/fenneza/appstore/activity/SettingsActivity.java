/*
 * Settings screen that replaces the action bar with a custom top bar holding a back button and the
 * settings title, then shows a SettingsFragment.
 */
package com.fenneza.appstore.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.fenneza.appstore.R;
import com.fenneza.appstore.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity {

	@Override
	protected final void initActionBar() {
		// The standard home, up and title elements are turned off so that only the custom view
		// fills the bar.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated with a null parent; its layout params come from setCustomView below.
		View mCustomView = mInflater.inflate(R.layout.topbar, null);

		Button backButton = (Button) mCustomView
				.findViewById(R.id.topbar_left_btn);
		backButton.setOnClickListener(new SettingsBackListener(this));

		TextView title = (TextView) mCustomView
				.findViewById(R.id.topbar_title_tv);
		title.setText(getResources().getString(R.string.settings));

		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		// Without this call the custom view set above is not displayed.
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	protected final void initFragment() {
		SettingsFragment fragment = new SettingsFragment();
		showFragment(264, fragment);
	}
}
