/*
 * Base for fragments that redraw when downloads or installed packages change. It registers with
 * the package receiver and the task registry in onCreate and unregisters in onDestroy. Between
 * those two calls, every task-list change, install or removal calls the subclass's refresh,
 * whatever package name or code the event carries.
 */
package com.fenneza.appstore.fragment;

import android.os.Bundle;
import android.view.View;

import com.mellario.download2.TaskListListener;
import com.mellario.receiver.PackageListener;
import com.mellario.receiver.PackageReciver;

public abstract class ReceiverFragment extends ResourceFragment implements
		TaskListListener, PackageListener {

	


	protected View emptyView;

	

	protected abstract void refresh();

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		PackageReciver.addListener(this);
		com.mellario.download2.TaskRegistry.getInstance().addListener(this);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		PackageReciver.removeListener(this);
		com.mellario.download2.TaskRegistry.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onTasksChanged() {
		refresh();
	}

	@Override
	public final void onPackageInstalled(String packageName, int action) {
		refresh();
	}

	@Override
	public final void onPackageRemoved(String packageName, int action, int errCode) {
		refresh();
	}

    @Override
    public void onClick(View v) {

    }
}
