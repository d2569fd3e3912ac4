/*
 * Handler that the splash screen posts to once its display time is over. Any message, whatever its
 * what code, triggers the same check.
 */
package com.fenneza.appstore.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenneza.appstore.util.EventDispatcher;

/**
 * Leaves the logo screen for MainActivity unless the guide is showing.
 */
final class LogoHandler extends Handler {
	final LogoActivity activity;

	LogoHandler(LogoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// While the guide is showing, the message is dropped and the logo screen stays.
		if(!this.activity.guideShowing) {
			EventDispatcher.getInstance().startTask();
			this.activity.startActivity(new Intent(this.activity, MainActivity.class));
			this.activity.finish();
		}
	}

}
