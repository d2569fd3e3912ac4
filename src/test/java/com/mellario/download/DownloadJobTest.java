/*
 * Tests the download path from a detail page, the resume log, the apk_info rows and the download
 * manager's resume and rename handling. Each test gets a fresh server and a local relay:
 * HttpUtil.mainPort is pointed at the relay, which forwards every connection to the real port and
 * slows replies to 8 KB per 20 ms, so a download can be paused partway and the bytes sent after
 * resume can be counted. The helpers task, temp, log, download and forget let tests run the
 * download manager directly and clean the shared registry and database afterwards.
 */
package com.mellario.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenneza.appstore.AppTestSupport;
import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.AppDetailActivity;
import com.fenneza.appstore.activity.TaskCenterActivity;
import com.mellario.cache.FileCache;
import com.mellario.download2.DownloadTask;
import com.mellario.download2.TaskRegistry;
import com.mellario.net2.HttpUtil;
import com.mellario.receiver.PackageReciver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
	/**
	 * Counts only bytes sent from the store to the app, the paced direction; it is static because
	 * the relay threads outlive each test's instance.
	 */
	static final AtomicLong served = new AtomicLong();
	ServerSocket relay;

	@Before
	public void start() throws Exception {
		AppTestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A detail page opened by package alone is cached under app id 0: each test starts without another's
		FileCache.getInstance(RuntimeEnvironment.getApplication()).removeWithPrefix("detail_0_");
		// A slow link to the store's main port (answers at 8 KB per 20 ms), so a download can be watched and paused
		relay = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		int port = HttpUtil.mainPort;
		// Every request the app makes from here on goes through the relay instead of straight to
		// the store.
		HttpUtil.mainPort = relay.getLocalPort();
		// The accept loop ends when stop closes the relay and accept throws.
		new Thread(() -> {
			try {
				while (true) {
					// Each app connection gets its own new connection to the store's real port.
					Socket app = relay.accept(), store = new Socket("127.0.0.1", port);
					// Requests go upstream at full speed and are not counted; only replies are
					// paced and counted.
					pump(app, store, 0);
					pump(store, app, 20);
				}
			} catch (Exception e) {
			}
		}).start();
	}

	/**
	 * Copies in 8192-byte reads until end of stream, sleeping pause ms after each write, then
	 * closes both sockets, which also ends the paired pump.
	 */
	static void pump(Socket from, Socket to, int pause) {
		new Thread(() -> {
			byte[] b = new byte[8192];
			try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
				for (int n; (n = in.read(b)) > 0; Thread.sleep(pause)) {
					out.write(b, 0, n);
					served.addAndGet(pause > 0 ? n : 0);
				}
			} catch (Exception e) {
			}
			try {
				from.close();
				to.close();
			} catch (Exception e) {
			}
		}).start();
	}

	@After
	public void stop() throws Exception {
		relay.close();
		AppTestSupport.stopServer();
	}

	static Intent detailIntent(String pkg, int versionCode) {
		return new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("appPackName", pkg)
				.putExtra("appVersion", versionCode).putExtra("access", (byte) 0);
	}

	/**
	 * Returns "" while the button does not exist yet, so waitFor conditions can call it before the
	 * page is built.
	 */
	static String button(Activity a) {
		TextView button = (TextView) a.findViewById(R.id.detail_downLoadBtn);
		return button == null ? "" : button.getText().toString();
	}

	/** From a recommendation on another app's page: download 1009 in two threads, pause, resume, install, delete, open. */
	@Test
	public void downloadJob() throws Exception {
		byte[] apk = AppTestSupport.server.catalogue.app(1009).apk();
		// The task center is built first so its queue list shows the download's row while it runs.
		Activity center = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
		Activity puzzle = Robolectric.buildActivity(AppDetailActivity.class, detailIntent("com.example.puzzle", 5))
				.setup().get();
		// A one-element array lets the lambda store the found view, since a captured local must be
		// effectively final.
		View[] racing = new View[1];
		assertTrue(AppTestSupport.waitFor(() -> {
			// Tiles have generated ids counting up from 4096; the scan stops at the first missing
			// id and keeps the last view showing app 1009's name.
			for (int id = 4096; puzzle.findViewById(id) != null; id++) {
				View v = puzzle.findViewById(id);
				racing[0] = AppTestSupport.shownTexts(v).contains(AppTestSupport.server.catalogue.app(1009).name) ? v : racing[0];
			}
			return racing[0] != null;
		}, 15000));
		racing[0].performClick();
		ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class,
				shadowOf(puzzle).getNextStartedActivity()).setup();
		Activity detail = controller.get();
		assertTrue(AppTestSupport.waitFor(() -> detail.getString(R.string.download).equals(button(detail)), 15000));
		View bottom = detail.findViewById(R.id.detail_bottom);
		bottom.performClick();
		// Matches 1% to 99%, one or two digits with no leading zero: started but not finished, so
		// the next tap pauses it.
		assertTrue(AppTestSupport.waitFor(() -> button(detail).matches("[1-9][0-9]?%"), 15000));
		bottom.performClick();
		assertTrue(AppTestSupport.waitFor(() -> detail.getString(R.string.resume).equals(button(detail)), 10000));
		ListView rows = (ListView) center.findViewById(R.id.page_content_lv);
		assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() == 1
				&& ((ProgressBar) rows.getChildAt(0).findViewById(R.id.list_item_pb)).getProgress() > 0
				&& AppTestSupport.shownTexts(rows).contains(detail.getString(R.string.resume)), 5000));
		// Passes once served stays the same over 500 ms, so the paused download has stopped
		// reading before the log is checked.
		assertTrue(AppTestSupport.waitFor(() -> {
			long n = served.get();
			Thread.sleep(500);
			return served.get() == n;
		}, 15000));
		ResumeInfo log = DownloadLogDao.getLog(1009);
		assertEquals(2, log.rowCount);
		// Two log rows mean two threads; each must have made progress and together be short of the
		// full APK.
		assertTrue(String.valueOf(log.threadProgress), log.threadProgress.get(1) > 0 && log.threadProgress.get(2) > 0 && log.downloadedBytes < apk.length);
		served.set(0);
		bottom.performClick();
		assertTrue(AppTestSupport.waitFor(() -> detail.getString(R.string.install).equals(button(detail)), 30000));
		// After resume, the relay must send less than the remaining bytes plus one 8192-byte
		// buffer: e.g. a 100000-byte APK with 40000 logged allows under 68192.
		assertTrue(served.get() < apk.length - log.downloadedBytes + 8192);

		bottom.performClick();
		Intent install = shadowOf(detail).getNextStartedActivity();
		// Tapping Install starts the package installer on the finished file, whose bytes must
		// match the catalogue's APK.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Stopping the detail leaves the task center's row to be checked and deleted on its own.
		controller.pause().stop();
		assertTrue(AppTestSupport.shownTexts(rows).contains(detail.getString(R.string.install)));
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		// The first menu item deletes the task: the row goes, the file is removed and no apk_info
		// row is left for the package.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_item_1_tv).performClick();
		assertTrue(AppTestSupport.waitFor(() -> !rows.isShown() && !file.exists(), 10000));
		assertEquals(0, DatabaseUtils.queryNumEntries(AppDatabase.database, "apk_info", "packageName=?", new String[] { "com.example.racing" }));

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.racing";
		info.versionCode = 102;
		shadowOf(detail.getPackageManager()).installPackage(info);
		// The package-added broadcast is delivered by hand, then the detail restarts so its button
		// is refreshed to Open.
		new PackageReciver().onReceive(detail, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
		controller.restart().resume();
		assertTrue(AppTestSupport.waitFor(() -> detail.getString(R.string.open).equals(button(detail)), 5000));
	}

	/** With shared storage unmounted, the download goes to the app's files directory and completes. */
	@Test
	public void downloadWithoutSharedStorage() throws Exception {
		// With shared storage unmounted, the finished APK must land directly in the app's files
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity detail = Robolectric.buildActivity(AppDetailActivity.class, detailIntent("com.example.notes", 12)).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> detail.getString(R.string.download).equals(button(detail)), 15000));
		detail.findViewById(R.id.detail_bottom).performClick();
		assertTrue(AppTestSupport.waitFor(() -> detail.getString(R.string.install).equals(button(detail)), 30000));
		detail.findViewById(R.id.detail_bottom).performClick();
		File file = new File(shadowOf(detail).getNextStartedActivity().getData().getPath());
		assertEquals(detail.getFilesDir(), file.getParentFile());
		assertArrayEquals(AppTestSupport.server.catalogue.app(1001).apk(), Files.readAllBytes(file.toPath()));
	}

	/** The resume log (one row per thread) round trip, and ApkInfoDao rows keyed by package, version name and code. */
	@Test
	public void resumeLogAndApkRows() throws Exception {
		// getInstance is called before the static calls so the log database is set up.
		DownloadLogDao.getInstance(RuntimeEnvironment.getApplication());
		Map<Integer, Integer> progress = new HashMap<Integer, Integer>();
		progress.put(1, 0);
		progress.put(2, 0);
		DownloadLogDao.saveLog(7, progress, 9000, "2.0", StorageType.PHONE);
		progress.put(1, 300);
		progress.put(2, 4600);
		DownloadLogDao.updateLog(7, progress, "2.0", StorageType.PHONE);
		ResumeInfo log = DownloadLogDao.getLog(7);
		assertEquals("2.0", log.version);
		assertEquals(9000, log.appSize);
		assertEquals(2, log.rowCount);
		// downloadedBytes is the sum of the thread progress, 300 + 4600 = 4900.
		assertEquals(4900, log.downloadedBytes);
		assertEquals(progress, log.threadProgress);
		assertEquals(StorageType.PHONE, StorageType.valueOf(log.location));
		DownloadLogDao.deleteLog(7);
		// After deleteLog, getLog still returns a result, with zero rows.
		assertEquals(0, DownloadLogDao.getLog(7).rowCount);

		DownloadTask task = new DownloadTask();
		task.name = "com.example.notes";
		task.versionCode = 12;
		task.setState(0);
		ApkInfoDao.save(task);
		task.versionCode = 13;
		// A second version code of the same package adds its own row.
		ApkInfoDao.save(task);
		task.setState(4);
		task.extra = "/sdcard/notes.apk";
		ApkInfoDao.update(task);
		assertEquals("12 0 null|13 4 /sdcard/notes.apk|", rows());
		task.versionCode = 12;
		// Saving version 12 again replaces its row with the task's current state and path rather
		// than adding one.
		ApkInfoDao.save(task);
		assertEquals("12 4 /sdcard/notes.apk|13 4 /sdcard/notes.apk|", rows());
		ApkInfoDao.delete(task.name, null, 12);
		// The null version name removes row 12; "9.9" differs from row 13's version name (the
		// task's version was never set), so that row stays.
		ApkInfoDao.delete(task.name, "9.9", 13);
		assertEquals("13 4 /sdcard/notes.apk|", rows());
	}

	/**
	 * Lists the package's rows as "versionCode state path|" by version code; a null path prints as
	 * "null".
	 */
	static String rows() {
		String s = "";
		Cursor c = AppDatabase.database.rawQuery("select versionCode, state, path from apk_info where packageName=? order by versionCode",
				new String[] { "com.example.notes" });
		while (c.moveToNext()) {
			s += c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + "|";
		}
		c.close();
		return s;
	}

	/** A saved log resumes: a last byte left is fetched, and logged progress whose temp file is gone starts over. */
	@Test
	public void resumeFromSavedLog() throws Exception {
		byte[] notes = AppTestSupport.server.catalogue.app(1001).apk(), weather = AppTestSupport.server.catalogue.app(1006).apk();
		// The temp file holds the whole APK with its last byte flipped and the log claims all but
		// that byte, so a matching result proves only the last byte was fetched again.
		byte[] part = notes.clone();
		part[part.length - 1] ^= 1;
		Files.write(temp(task(1001, "com.example.notes", 12, "1.2.0")).toPath(), part);
		log(1001, notes.length - 1, notes.length, "1.2.0");
		assertArrayEquals(notes, download(task(1001, "com.example.notes", 12, "1.2.0")));
		// The log claims the weather APK is complete but no temp file was written for it, so the
		// download must start over and still match.
		log(1006, weather.length, weather.length, "0.8");
		assertArrayEquals(weather, download(task(1006, "com.example.weather", 8, "0.8")));
	}

	/** When the finished temp file cannot take the APK's name, it keeps its data and the task ends for a retry. */
	@Test
	public void renameFailureKeepsTempFile() throws Exception {
		DownloadTask task = task(1011, "com.example.news", 33, "3.3");
		// A non-empty directory made at the APK's target path makes the rename of the finished
		// temp file fail.
		assertTrue(new File(temp(task).getPath().replace(".tmp", ".apk"), "x").mkdirs());
		DownloadManager.startTask(RuntimeEnvironment.getApplication(), task);
		// State 3 is the state the task ends in when the rename fails; the temp file must still
		// hold the full APK.
		assertTrue(AppTestSupport.waitFor(() -> task.getState() == 3, 30000));
		assertArrayEquals(AppTestSupport.server.catalogue.app(1011).apk(), Files.readAllBytes(temp(task).toPath()));
		forget(task);
	}

	static DownloadTask task(int appId, String pkg, int versionCode, String version) {
		DownloadTask task = new DownloadTask();
		task.appId = appId;
		task.name = pkg;
		task.versionCode = versionCode;
		task.version = version;
		return task;
	}

	/**
	 * The temp file sits in the APK directory, named by the manager's task key plus ".tmp"; the
	 * finished file takes the same name with ".apk".
	 */
	static File temp(DownloadTask task) {
		return new File(ApkFiles.getApkDir(RuntimeEnvironment.getApplication()), DownloadManager.buildTaskKey(task) + ".tmp");
	}

	static void log(int appId, int progress, int size, String version) {
		DownloadLogDao.getInstance(RuntimeEnvironment.getApplication());
		// Any earlier log is deleted first, then one thread row is saved with the given progress
		// and size, marked as SDCARD storage.
		DownloadLogDao.deleteLog(appId);
		DownloadLogDao.saveLog(appId, Collections.singletonMap(1, progress), size, version, StorageType.SDCARD);
	}

	/** Runs the task's download and returns the finished file's bytes. */
	static byte[] download(DownloadTask task) throws Exception {
		DownloadManager.startTask(RuntimeEnvironment.getApplication(), task);
		// State 4 is the state at which task.extra holds the finished file's path read below.
		assertTrue(AppTestSupport.waitFor(() -> task.getState() == 4, 30000));
		forget(task);
		return Files.readAllBytes(new File(task.extra).toPath());
	}

	/** Drops the task and its row: the registry and the database outlive a test, and the others here start without them. */
	static void forget(DownloadTask task) {
		TaskRegistry.getInstance().removeByNameAndVersion(task.name, task.versionCode);
		ApkInfoDao.delete(task.name, task.version, task.versionCode);
	}
}
