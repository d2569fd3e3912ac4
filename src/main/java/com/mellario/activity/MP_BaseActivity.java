/*
 * Base activity that sets a layout inflater on creation, keeps resumed and destroyed flags in step
 * with the lifecycle, and forwards start, resume, pause, stop and destroy to an optional lifecycle
 * helper. Because onCreate is final, subclasses cannot override it.
 */
package com.mellario.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mellario.activity.helper.LifecycleHelper;

/**
 * 基础Activity
 */
public abstract class MP_BaseActivity extends Activity {
	/** 视图是否已销毁 */
	public boolean destroyed;
	/** 视图生命周期助手 */
	protected LifecycleHelper lifecycleHelper;
	/** Layout 填充器 */
	protected LayoutInflater inflater;
	/** 视图是否已经启动 */
	protected boolean resumed;

	/**
	 * 隐藏键盘
	 * 
	 * @param window
	 *            窗口
	 */
	public void hideInputMethodWindow(View window) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager == null || window == null)
			return;
		manager.hideSoftInputFromWindow(window.getWindowToken(), 0);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (lifecycleHelper != null) {
			lifecycleHelper.onDestroy();
			// Clearing the reference makes the null checks in the other callbacks skip the helper
			// once the activity is destroyed.
			lifecycleHelper = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to onBackPressed, so the event does not reach the
		// default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (lifecycleHelper != null)
			lifecycleHelper.notifyPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Destroyed is reset here as well, so it reads true only after onDestroy and before any
		// later onResume.
		destroyed = false;
		if (lifecycleHelper != null)
			lifecycleHelper.notifyResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (lifecycleHelper != null)
			lifecycleHelper.notifyStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (lifecycleHelper != null)
			lifecycleHelper.notifyStop();
	}
}
