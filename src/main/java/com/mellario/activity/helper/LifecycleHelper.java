/*
 * Five callbacks, one for each lifecycle step from start to destroy.
 */
package com.mellario.activity.helper;

/**
 * 视图生命周期助手: MP_BaseActivity 把生命周期事件转给它.
 */
public interface LifecycleHelper {

	void notifyStart();

	void notifyResume();

	void notifyPause();

	void notifyStop();

	void onDestroy();

}
