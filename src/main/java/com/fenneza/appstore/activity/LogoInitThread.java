/*
 * Background thread that sets up the APK database and the app state for the logo screen. It then
 * tells the logo handler to move on once the rest of the splash time has passed.
 */
package com.fenneza.appstore.activity;

import com.mellario.MP_Application;
import com.mellario.download.ApkInfoDao;

final class LogoInitThread extends Thread {
	final LogoActivity activity;

	LogoInitThread(LogoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The DAO is first obtained with the application context, and only then is initialize
		// called.
		ApkInfoDao.getInstance(MP_Application.context);
		ApkInfoDao.initialize();
		LogoActivity.initApp();
		long elapsed = System.currentTimeMillis() - this.activity.startTime;

		// keep the logo on screen for the rest of the display time
		if(elapsed < 0L && this.activity.handler != null) {
			this.activity.handler.sendEmptyMessage(1);
		} else {
			// Example: a splashDuration of 3000 and an elapsed time of 1200 post message 1 after
			// 1800 ms.
			this.activity.handler.sendEmptyMessageDelayed(1, this.activity.splashDuration - elapsed);
		}
	}

}
