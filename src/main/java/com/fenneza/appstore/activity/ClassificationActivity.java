/*
 * Shows the apps of one category. The top bar carries the title extra and buttons for back, search
 * and the task center, and the fragment gets the id extra as its category.
 */
package com.fenneza.appstore.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.fenneza.appstore.R;
import com.fenneza.appstore.fragment.BoutiqueFragment;

/**
 * A category's apps (BoutiqueFragment in container 260) under a top bar with the category title,
 * back, search and task center.
 */
public class ClassificationActivity extends BaseActivity {

	@Override
	protected final void initActionBar() {
		// Home, up and title are turned off so only the custom top bar set below shows.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View mCustomView = LayoutInflater.from(this).inflate(R.layout.topbar_classification, null);
		mCustomView.findViewById(R.id.topbar_left_btn).setOnClickListener(new ClassificationBackListener(this));
		((TextView) mCustomView.findViewById(R.id.topbar_title_tv)).setText(getIntent().getStringExtra("title"));
		mCustomView.findViewById(R.id.topbar_right_search_btn).setOnClickListener(
				new ClassificationSearchListener(this));
		mCustomView.findViewById(R.id.topbar_right_download_btn).setOnClickListener(
				new ClassificationTaskCenterListener(this));

		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	protected final void initFragment() {
		BoutiqueFragment fragment = new BoutiqueFragment();
		// A missing id extra gives category 0.
		fragment.setCategoryId(getIntent().getIntExtra("id", 0));
		// The first call creates container 260 and makes it the content view.
		showFragment(260, fragment);
	}
}
