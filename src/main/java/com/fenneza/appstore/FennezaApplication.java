/*
 * Holds app-wide state in static fields: the app lists several screens show, the search
 * pre-keywords, the storage folder name and the listeners told when pending updates change.
 * onCreate sets the folder name and refreshes the network state at start. ignoreUpdate ties these
 * together: it drops a task from pendingUpdates, records it in preferences and then notifies every
 * listener.
 */
package com.fenneza.appstore;

import com.fenneza.appstore.cache.CountedLabel;
import com.fenneza.appstore.listener.UpdatesChangedListener;
import com.fenneza.appstore.util.PrefUtils;
import com.mellario.MP_Application;
import com.mellario.download2.DownloadTask;
import com.mellario.net2.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class FennezaApplication extends MP_Application {
	/** Apps with a newer version, less the ignored ones. */
	public static List<DownloadTask> pendingUpdates;
	/** The hot-search apps. */
	public static List<DownloadTask> hotSearchApps;
	public static List<DownloadTask> searchRecommendApps;
	public static List<DownloadTask> aboutRecommendApps;
	/** The search pre-keywords. */
	public static List<String> preKeywords;
	/** The app's folder on external storage. */
	public static String appFolder;
	/**
	 * addListener keeps this free of duplicates, and notifyListeners walks a copy, so a listener
	 * may add or remove listeners from inside onUpdatesChanged.
	 */
	private static final List<UpdatesChangedListener> listeners = new ArrayList<UpdatesChangedListener>();

	@Override
	public void onCreate() {
		super.onCreate();
		appFolder = selfPackageName;
		HttpUtil.updateNetworkState(this);
	}

	public static void addListener(UpdatesChangedListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public static void removeListener(UpdatesChangedListener l) {
		listeners.remove(l);
	}

	public static void notifyListeners() {
		for (UpdatesChangedListener l : new ArrayList<UpdatesChangedListener>(listeners)) {
			l.onUpdatesChanged();
		}
	}

	/** Drops the update and remembers the package and version so later checks skip it. */
	@SuppressWarnings("unchecked")
	public static void ignoreUpdate(DownloadTask task) {
		if (pendingUpdates != null) {
			pendingUpdates.remove(task);
		}
		List<CountedLabel> labels = (List<CountedLabel>) PrefUtils.getObject("pref_ingore_update");
		if (labels == null) {
			labels = new ArrayList<CountedLabel>();
		}
		// Labels are appended without a duplicate check, so ignoring the same package and version
		// twice stores two labels.
		labels.add(new CountedLabel(task.name, task.versionCode));
		PrefUtils.putObject("pref_ingore_update", labels);
		notifyListeners();
	}
}
