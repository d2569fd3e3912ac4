/*
 * Checks the About screen reached from the main screen's drawer, against the test server started
 * fresh for each test. The main activity must first load the recommended apps into the
 * application's static field; only then does the About screen built from the captured intent show
 * them. The test then checks the version text, the recommended names in catalogue order, and the
 * guide overlay's show and hide cycle.
 */
package com.fenneza.appstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenneza.appstore.AppTestSupport;
import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.AboutUsActivity;
import com.fenneza.appstore.activity.MainActivity;
import com.fenneza.appstore.util.EventDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Each test gets its own server, so the catalogue data seen here never depends on another
	 * test.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	// The drawer's about item opens the version and the 8 most downloaded apps; new features opens the guide, back closes it.
	@Test
	public void about() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Building the main activity starts loading the About recommendations, so the drawer click
		// waits until the static field is filled.
		assertTrue(AppTestSupport.waitFor(() -> FennezaApplication.aboutRecommendApps != null, 20000));
		main.findViewById(R.id.drawer_item_about_us_ll).performClick();
		// Robolectric does not launch the started activity by itself, so the intent is taken from
		// the shadow and built by hand.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
		List<String> texts = AppTestSupport.shownTexts(about);
		assertTrue(texts.contains("1.0"));
		ViewGroup recommended = (ViewGroup) about.findViewById(R.id.about_recommend_container_ll);
		// The recommended row is read only after the dispatcher's task is started and the looper
		// has had time to settle.
		EventDispatcher.getInstance().startTask();
		AppTestSupport.settle(2000);
		List<String> names = new ArrayList<String>();
		// The order matters: assertEquals on lists compares position by position, so these eight
		// catalogue ids are the expected display order.
		for (int id : new int[] { 1002, 1004, 1003, 1010, 1007, 1011, 1006, 1005 }) {
			names.add(AppTestSupport.server.catalogue.app(id).name);
		}
		assertEquals(names, AppTestSupport.shownTexts(recommended));

		View guide = about.findViewById(R.id.about_guide);
		assertEquals(View.GONE, guide.getVisibility());
		about.findViewById(R.id.about_new_function_rl).performClick();
		AppTestSupport.settle(500);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertTrue(AppTestSupport.shownTexts(guide).contains(about.getString(R.string.guide_page_1_title)));
		// While the guide is showing, back only hides the guide and keeps the activity open.
		about.onBackPressed();
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals(false, about.isFinishing());
	}
}
