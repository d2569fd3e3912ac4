/*
 * Opens the detail page for one app from the package name, version code and access byte in the
 * launching intent. shouldFinish reads the extras and resolves the task first. BaseActivity calls
 * it before initActionBar and initFragment, and both of those use appDetail, so the title and the
 * fragment see the resolved task. An empty or missing package name ends the screen before anything
 * is shown.
 */
package com.fenneza.appstore.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.fenneza.appstore.R;
import com.fenneza.appstore.fragment.AppDetailFragment;
import com.mellario.cache.ItemRegistry;
import com.mellario.download.DownloadManager;
import com.mellario.download2.DownloadTask;

/**
 * An app's detail page (AppDetailFragment in container 259) for the extras that
 * AppUtils.openAppDetail writes.
 */
public class AppDetailActivity extends BaseActivity {

	DownloadTask appDetail;
	/**
	 * Read from the access extra, 0 when absent, and passed unchanged to the fragment.
	 */
	private byte access;

	@Override
	protected final boolean shouldFinish(Bundle savedInstanceState) {
		String packageName = getIntent().getStringExtra("appPackName");
		if (TextUtils.isEmpty(packageName)) {
			return true;
		}
		DownloadTask task = new DownloadTask();
		task.name = packageName;
		// A missing appVersion extra gives version code 0.
		task.versionCode = getIntent().getIntExtra("appVersion", 0);
		access = getIntent().getByteExtra("access", (byte) 0);
		appDetail = resolveTask(task);
		return super.shouldFinish(savedInstanceState);
	}

	/**
	 * The registered task for this package and version, so every screen shows one state.
	 */
	final DownloadTask resolveTask(DownloadTask app) {
		return ItemRegistry.resolve(app);
	}

	final void startDownload(DownloadTask task) {
		DownloadManager.startTask(this, task);
	}

	@Override
	protected final void initActionBar() {
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// The default bar parts are turned off above, so this inflated top bar with back, title
		// and downloads button fills the whole action bar.
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.topbar_detail, null);
		mCustomView.findViewById(R.id.topbar_left_btn).setOnClickListener(new AppDetailBackListener(this));
		((TextView) mCustomView.findViewById(R.id.topbar_title_tv)).setText(appDetail.appName);
		mCustomView.findViewById(R.id.topbar_right_download_btn).setOnClickListener(
				new AppDetailDownloadListener(this));

		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	protected final void initFragment() {
		showFragment(259, new AppDetailFragment().setAppInfo(appDetail, access));
	}
}
