/*
 * Task center screen with a custom top bar and a TaskCenterFragment. Every saved state gets a
 * marker. A restore in a fresh process then opens MainActivity instead of this screen.
 */
package com.fenneza.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.fenneza.appstore.R;
import com.fenneza.appstore.fragment.TaskCenterFragment;

public class TaskCenterActivity extends BaseActivity {

	/** Set once this process has shown the screen; a restore without it follows a killed process. */
	private static boolean shown;

	@Override
	protected final void initActionBar() {
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.topbar, null);

		Button backButton = (Button) mCustomView
				.findViewById(R.id.topbar_left_btn);
		backButton.setOnClickListener(new TaskCenterBackListener(this));

		TextView title = (TextView) mCustomView
				.findViewById(R.id.topbar_title_tv);
		title.setText(getResources().getString(R.string.task_center));

		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	protected final void initFragment() {
		TaskCenterFragment fragment = new TaskCenterFragment();
		showFragment(262, fragment);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This marker lets shouldFinish tell a restored instance apart from a fresh launch.
		outState.putByte("what", (byte) 1);
	}

	@Override
	protected final boolean shouldFinish(Bundle savedInstanceState) {
		// restored after being killed: go back to the main screen instead
		if (savedInstanceState != null
				&& savedInstanceState.getByte("what") == 1 && !shown) {
			// Example: after the process is killed, shown is false again and the bundle holds what
			// 1, so MainActivity opens. After a rotation in the same process, shown is already
			// true and the screen is rebuilt.
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP removes the activities above an existing MainActivity instead of stacking
			// a new one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		// Set on every pass, the redirect included, so later restores in this process are not
		// redirected.
		shown = true;
		// The base result is still returned after a redirect; finish has already been requested by
		// then.
		return super.shouldFinish(savedInstanceState);
	}

}
