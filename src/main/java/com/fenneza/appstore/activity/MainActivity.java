/*
 * Hosts the main fragment and answers the self-update check. A status report shows a toast, and a
 * null result shows a different toast. A found version opens a confirm dialog whose left button
 * downloads it. The activity is the click listener for both dialog buttons.
 */
package com.fenneza.appstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.fenneza.appstore.R;
import com.fenneza.appstore.fragment.MainFragment;
import com.fenneza.appstore.listener.UpdateListener;
import com.fenneza.appstore.util.ConfirmDialogBuilder;
import com.fenneza.appstore.util.DialogFactory;
import com.fenneza.appstore.util.ToastUtils;
import com.mellario.download.DownloadManager;
import com.mellario.download2.DownloadTask;

/**
 * Main screen: MainFragment (drawer, top bar and home tabs) in container 257. It also hears the
 * self-update check started from the drawer.
 */
public class MainActivity extends BaseActivity implements UpdateListener, View.OnClickListener {

	private Dialog updateDialog;
	/**
	 * Set in onUpdateResult before the dialog shows, so onClick has the task the dialog offered.
	 */
	private DownloadTask newVersion;

	@Override
	protected final void initActionBar() {
		// MainFragment sets up the top bar.
	}

	@Override
	protected final void initFragment() {
		showFragment(257, MainFragment.newInstance());
	}

	public final void share(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, null));
	}

	@Override
	public final void onUpdateStatus(int type, int status) {
		// Type and status are not read, so every status report shows the same toast.
		ToastUtils.showToast("正在检查更新");
	}

	@Override
	public final void onUpdateResult(int type, DownloadTask task) {
		if (task == null) {
			ToastUtils.showToast("已是最新版本");
			return;
		}
		newVersion = task;
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this,
				getString(R.string.app_update), "发现新版本 " + task.version,
				getString(R.string.update), getString(R.string.cancel));
		// One listener serves both buttons, and onClick tells them apart by view id.
		builder.setListeners(this, this);
		updateDialog = DialogFactory.createConfirmDialog(builder);
		updateDialog.show();
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.dialog_left_btn) {
			DownloadManager.startTask(this, newVersion);
		}
		updateDialog.dismiss();
	}
}
