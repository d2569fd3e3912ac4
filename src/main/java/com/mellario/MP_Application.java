package com.mellario;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/** Keeps the application context and this app's own package name and version code. */
public class MP_Application extends Application {
	public static Context context;
	public static final char LANGUAGE = 0;
	public static String selfPackageName;
	public static int selfVersionCode;

	@Override
	public void onCreate() {
		super.onCreate();
		// These statics are unset until Application.onCreate has run.
		context = this;
		selfPackageName = getPackageName();
		try {
			selfVersionCode = getPackageManager().getPackageInfo(selfPackageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure, selfVersionCode stays 0.
			e.printStackTrace();
		}
	}
}
