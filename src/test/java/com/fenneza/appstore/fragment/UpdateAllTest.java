/*
 * Checks the task center's update-all button: it opens a confirmation dialog, the right button
 * cancels with no task started, and the left button starts a download for each pending update. It
 * reuses TaskCenterTest's install and openTaskCenter helpers and reads the started tasks from the
 * task registry.
 */
package com.fenneza.appstore.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.fenneza.appstore.AppTestSupport;
import com.fenneza.appstore.R;
import com.mellario.download2.DownloadTask;
import com.mellario.download2.TaskRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class UpdateAllTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/**
	 * A TreeSet sorts the "name:versionCode" entries, so the string form is the same whatever
	 * order the tasks were started in.
	 */
	private static Set<String> started() {
		Set<String> names = new TreeSet<String>();
		for (DownloadTask task : TaskRegistry.getInstance().getTasks()) {
			names.add(task.name + ":" + task.versionCode);
		}
		return names;
	}

	// Update all asks first; cancel starts nothing, confirm starts every pending update.
	@Test
	public void updateAllAsksFirst() throws Exception {
		TaskCenterTest.install("com.example.notes", "旧记事本", 1);
		TaskCenterTest.install("com.example.music", "旧音乐", 1);
		FragmentActivity center = TaskCenterTest.openTaskCenter(2);
		center.findViewById(R.id.page_all_update_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(true, dialog.isShowing());
		assertEquals(center.getString(R.string.all_update_content),
				((TextView) dialog.findViewById(R.id.dialog_content_tv)).getText().toString());
		// The right button cancels: the dialog closes and the registry stays empty.
		dialog.findViewById(R.id.dialog_right_btn).performClick();
		assertEquals(false, dialog.isShowing());
		assertEquals("[]", started().toString());

		center.findViewById(R.id.page_all_update_btn).performClick();
		// The second tap only reopens the dialog; nothing starts until it is confirmed.
		assertEquals("[]", started().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		// The tasks carry the catalogue's version codes, not the installed version 1.
		assertEquals("[com.example.music:41, com.example.notes:12]", started().toString());
	}
}
