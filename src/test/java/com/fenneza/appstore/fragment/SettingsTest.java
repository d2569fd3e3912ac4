/*
 * Checks that the two settings switches persist across SettingsActivity instances and that they
 * change behaviour: with the network reported as mobile, the Wi-Fi-only switch decides whether
 * tapping a detail page's bottom bar adds a download task. The same test then checks that cleaning
 * the cache empties the cache folder, clears the size text and shows a toast.
 */
package com.fenneza.appstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenneza.appstore.AppTestSupport;
import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.AppDetailActivity;
import com.fenneza.appstore.activity.SettingsActivity;
import com.mellario.download2.TaskRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/**
	 * Joins the two checkboxes as "wifiOnly,deleteApk", e.g. "true,false", so one assert covers
	 * both.
	 */
	private static String switches(Activity settings) {
		return ((CheckBox) settings.findViewById(R.id.settings_only_wifi_download_cb)).isChecked() + ","
				+ ((CheckBox) settings.findViewById(R.id.settings_delete_apk_after_install_cb)).isChecked();
	}

	/**
	 * A new activity is built after the clicks, so the returned state is what was saved, not what
	 * the old views hold.
	 */
	private static Activity toggle(Activity settings) {
		settings.findViewById(R.id.settings_only_wifi_download_cb).performClick();
		settings.findViewById(R.id.settings_delete_apk_after_install_cb).performClick();
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	// Switches persist; on mobile Wi-Fi-only keeps a download from starting (off: it starts); clean cache empties the cache.
	@Test
	public void settings() throws Exception {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Both switches are on by default.
		assertEquals("true,true", switches(settings));
		AppTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		Intent intent = new Intent().putExtra("appPackName", "com.example.notes").putExtra("appVersion", 12);
		Activity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shownTexts(detail).contains("随手记事本"), 10000));
		detail.findViewById(R.id.detail_bottom).performClick();
		// With Wi-Fi-only on and a mobile network, the tap must not register any task.
		assertEquals(0, TaskRegistry.getInstance().taskCount());

		settings = toggle(settings);
		assertEquals("false,false", switches(settings));
		detail.findViewById(R.id.detail_bottom).performClick();
		assertTrue(AppTestSupport.waitFor(() -> TaskRegistry.getInstance().taskCount() == 1, 10000));
		// Toggling back restores the defaults so the cache part runs with the starting settings.
		settings = toggle(settings);
		assertEquals("true,true", switches(settings));

		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache");
		TextView size = (TextView) settings.findViewById(R.id.settings_cache_tv);
		// The cache folder must hold at least one file and show a size before cleaning, or the
		// checks after it would prove nothing.
		assertTrue(files(cache) > 0 && size.getText().length() > 0);
		settings.findViewById(R.id.settings_clean_cache_rl).performClick();
		assertTrue(AppTestSupport.waitFor(() -> size.getText().length() == 0, 10000));
		assertEquals(0, files(cache));
		// The toast uses a custom view, so its text is read from the view's toast_tv.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
		assertEquals("清理完成", toast.getText().toString());
	}

	/**
	 * Counts regular files at every depth below the folder; folders themselves are not counted.
	 */
	private static long files(File dir) throws Exception {
		return Files.walk(dir.toPath()).filter(Files::isRegularFile).count();
	}
}
