package com.fenneza.appstore.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Window;
import com.fenneza.appstore.fragment.AboutFragment;

/**
 * About screen (AboutFragment in container 263, with its own back button and header). Back
 * closes the guide pages first when they show.
 */
public class AboutUsActivity extends BaseActivity {

	private AboutFragment aboutFragment;

	@Override
	protected final void initWindow(Bundle savedInstanceState) {
		// Takes effect because BaseActivity calls initWindow before super.onCreate sets any
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected final void initActionBar() {
	}

	@Override
	protected final void initFragment() {
		aboutFragment = new AboutFragment();
		showFragment(263, aboutFragment);
	}

	public final void closeGuide() {
		aboutFragment.hideGuide();
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only when hideGuide returns false.
		if (!aboutFragment.hideGuide()) {
			super.onBackPressed();
		}
	}
}
