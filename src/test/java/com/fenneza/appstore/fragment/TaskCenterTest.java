/*
 * Checks the task center reached from the main screen's download button: its update list, ignore,
 * starting an update, the download queue, uninstall and rotation. install puts an older version of
 * a catalogue package into the shadow package manager, openTaskCenter waits until the main
 * screen's update check has counted the expected pending updates, and page and row then find a
 * pager page and a list row by its shown text. UpdateAllTest reuses these helpers.
 */
package com.fenneza.appstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneza.appstore.AppTestSupport;
import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.MainActivity;
import com.fenneza.appstore.activity.TaskCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** Installs the catalogue's package at the version code in the shadow package manager. */
	static void install(String pkg, String label, int versionCode) throws Exception {
		// The APK bytes are written to a real file because the installed package's sourceDir must
		// point at it.
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), pkg + ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(AppTestSupport.server.catalogue.byPackage(pkg).apk());
		out.close();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = label;
		// Installed at a low version code, the package is seen as installed but older than the
		// catalogue's, as the update tests expect.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Opens the main screen, waits for its update check, and taps the top bar's download button. */
	static FragmentActivity openTaskCenter(int updates) throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's update check fills the static list; the expected size makes sure the
		// check has finished before the click.
		assertTrue(AppTestSupport.waitFor(() -> FennezaApplication.pendingUpdates != null
				&& FennezaApplication.pendingUpdates.size() == updates, 20000));
		main.findViewById(R.id.topbar_right_download_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskCenterActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TaskCenterActivity.class, next).setup().get();
	}

	/** The page of the task center's pager: 0 queue, 1 updates, 2 all apps. */
	static View page(FragmentActivity center, int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 1 finds the updates page; a page not yet created gives a null fragment and this
		// throws.
		return center.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.task_center_pager + ":" + position).getView();
	}

	/** The list row of the page showing the text. */
	static View row(View page, String text) {
		// Only the rows the ListView has laid out are searched; returns null when no row shows the
		// text.
		ListView list = (ListView) page.findViewById(R.id.page_content_lv);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTestSupport.shownTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		// A hidden view reads as "", so an empty counter badge compares equal to "".
		return view.isShown() ? view.getText().toString() : "";
	}

	// Updates listed and counted, ignore drops one, a started update shows in the queue, uninstall asks the system.
	@Test
	public void taskCenter() throws Exception {
		install("com.example.notes", "旧记事本", 1);
		install("com.example.chat", "旧畅聊", 1);
		FragmentActivity center = openTaskCenter(2);
		// The task center opens on the updates page, index 1.
		assertEquals(1, ((ViewPager) center.findViewById(R.id.task_center_pager)).getCurrentItem());
		assertEquals("2", text(center.findViewById(android.R.id.content), R.id.task_center_app_update_count_tv));
		View updates = page(center, 1);
		assertEquals("共2个应用", text(updates, R.id.page_tag_tv));

		assertTrue(AppTestSupport.waitFor(() -> row(updates, "畅聊") != null, 5000));
		ListView list = (ListView) updates.findViewById(R.id.page_content_lv);
		View chat = row(updates, "畅聊");
		// The long-click listener is called directly with the row's child index as position, which
		// matches only while the list is not scrolled.
		list.getOnItemLongClickListener().onItemLongClick(list, chat, list.indexOfChild(chat), 0);
		// The first item of the row's menu ignores the update, which drops the row and the count
		// from 2 to 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_item_1_tv).performClick();
		assertTrue(AppTestSupport.waitFor(() -> row(updates, "畅聊") == null, 5000));
		assertEquals("1", text(center.findViewById(android.R.id.content), R.id.task_center_app_update_count_tv));

		row(updates, "随手记事本").findViewById(R.id.list_item_download_btn).performClick();
		// The queue count shows "1" once the update's download task is started.
		assertTrue(AppTestSupport.waitFor(() -> "1".equals(
				text(center.findViewById(android.R.id.content), R.id.task_center_download_queue_count_tv)), 10000));
		center.findViewById(R.id.task_center_download_queue_rl).performClick();
		View queue = page(center, 0);
		assertTrue(AppTestSupport.waitFor(() -> row(queue, "随手记事本") != null, 5000));
		assertEquals("共1个应用", text(queue, R.id.page_tag_tv));

		center.findViewById(R.id.task_center_all_apps_rl).performClick();
		View apps = page(center, 2);
		assertTrue(AppTestSupport.waitFor(() -> row(apps, "旧记事本") != null, 5000));
		row(apps, "旧记事本").findViewById(R.id.list_item_uninstall_btn).performClick();
		// Uninstall asks first in a dialog, so nothing is started until its left button is tapped.
		assertEquals(null, shadowOf(center).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		Intent uninstall = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// The system uninstall intent targets the package through a package: URI.
		assertEquals("package:com.example.notes", uninstall.getDataString());
	}

	/** A rotation recreates the task center in place; it does not go to the main screen. */
	@Test
	public void rotationKeepsTaskCenter() throws Exception {
		// Built without an intent, as the system would recreate it, and the recreated activity
		// must stay open with its pager shown.
		ActivityController<TaskCenterActivity> controller = Robolectric.buildActivity(TaskCenterActivity.class).setup();
		controller.recreate();
		assertFalse(controller.get().isFinishing());
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(controller.get().findViewById(R.id.task_center_pager).isShown());
	}
}
