/*
 * Tests MainActivity's main screen against the stub: the four tabs and their sections, the top
 * bar's hot-search hint, the drawer's update check, pull to refresh and error retry. setUp builds
 * the activity and blocks until the tab strip and the first tab's rows are on screen, so each test
 * starts from a loaded first page. Helpers find a tab's fragment view by its pager tag, click a
 * tab in the strip, and read the latest toast's text.
 */
package com.fenneza.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneza.appstore.AppTestSupport;
import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.fenneza.appstore.request.AppSearchRequest;
import com.fenneza.appstore.request.params.SearchParams;
import com.fenneza.appstore.util.EventDispatcher;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellario.MP_Application;
import com.mellario.download2.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The error view's text; its presence on a page marks a failed section load.
	 */
	private static final String ERROR = "网络连接失败，点击重试";
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Waits up to 20000 ms for the 专题 tab label and for app 1002 in the first tab, so tests do
		// not race the first load.
		assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shownTexts(activity).contains("专题")
				&& page(0).contains(name(1002)), 20000));
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	private static String name(int id) {
		return AppTestSupport.server.catalogue.app(id).name;
	}

	private View tabView(int index) {
		Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
		// Pager fragments are looked up in the home fragment's child manager by a tag of the form
		// android:switcher:<pager id>:<index>.
		return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index)
				.getView();
	}

	private List<String> page(int index) {
		return AppTestSupport.shownTexts(tabView(index));
	}

	/**
	 * The tab strip's first child holds the tab views, so index picks a tab by its position among
	 * them.
	 */
	private void selectTab(int index) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index).performClick();
	}

	private static String toast() {
		// Returns null when no toast has been shown. Otherwise it returns the text of the latest
		// toast's toast_tv view.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
	}

	/** Tabs and first tab's rows from the stub; the second tab loads on selection; update check both ways; the hint plain after a search marks its app. */
	@Test
	public void mainScreenShowsTabsLoadsTabsAndChecksForUpdate() throws Exception {
		TextView hint = (TextView) activity.findViewById(R.id.topbar_search_hint_tv);
		assertTrue(AppTestSupport.waitFor(() -> hint.getTag() != null, 20000));
		DownloadTask hot = (DownloadTask) hint.getTag();
		String title = hot.appName;
		// A search for the hot app's title alters that same DownloadTask: its appName comes back
		// wrapped in braces, as the next assert shows.
		AppSearchRequest.fetchSearchResult(new SearchParams().configure(title, 0, 19));
		assertEquals("{" + title + "}", hot.appName);
		// The marked task becomes the only hot app, and a pause/resume cycle makes the hint render
		// from it. The hint must still show the plain title, without braces.
		FennezaApplication.hotSearchApps = Collections.singletonList(hot);
		controller.pause().resume();
		assertEquals("热门搜索：" + title, hint.getText().toString());

		assertTrue(AppTestSupport.shownTexts(activity).containsAll(Arrays.asList("精品", "排行", "分类", "专题")));
		assertTrue(page(0).containsAll(Arrays.asList(name(1002), name(1003), name(1001))));
		// The second tab holds no text until it is selected. After selection it must show 1 with
		// app 1002 and 2 with app 1004.
		assertTrue(page(1).isEmpty());
		selectTab(1);
		assertTrue(AppTestSupport.waitFor(() -> page(1).containsAll(Arrays.asList("1", name(1002), "2", name(1004))),
				20000));

		View check = activity.findViewById(R.id.drawer_item_check_to_update_ll);
		check.performClick();
		assertEquals("正在检查更新", toast());
		// The offer names the versionName the stub's catalogue lists for this app's own package.
		String offer = "发现新版本 " + AppTestSupport.server.catalogue.byPackage("com.fenneza.appstore").versionName;
		assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppTestSupport
				.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(offer), 20000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_right_btn).performClick();
		assertFalse(dialog.isShowing());
		// With selfVersionCode set to 2, the same check must end in the up-to-date toast.
		MP_Application.selfVersionCode = 2;
		check.performClick();
		assertTrue(AppTestSupport.waitFor(() -> "已是最新版本".equals(toast()), 20000));
	}

	/** A failed section load shows the error view and its retry loads it; pull to refresh ends its spinner. */
	@Test
	public void sectionErrorRetriesAndRefreshEndsSpinner() throws Exception {
		PullToRefreshListView list = (PullToRefreshListView) tabView(0).findViewById(R.id.pull_refresh_list);
		// A synthetic drag goes down at y 5, moves every 25 px to y 400 with rising timestamps,
		// then lifts. It must set the list refreshing, and that refresh must then end within 20000
		// ms.
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 25; y <= 400; y += 25) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
		assertTrue(list.isRefreshing());
		assertTrue(AppTestSupport.waitFor(() -> !list.isRefreshing(), 20000));

		// With the stub stopped, tab 3's first load fails and shows the error text. After a
		// restart, its retry view must reload the section and remove the error.
		AppTestSupport.stopServer();
		selectTab(3);
		assertTrue(AppTestSupport.waitFor(() -> page(3).contains(ERROR), 20000));
		AppTestSupport.startServer();
		tabView(3).findViewById(R.id.error_refresh_tv).performClick();
		assertTrue(AppTestSupport.waitFor(() -> page(3).contains("音乐时光") && !page(3).contains(ERROR), 20000));
	}

	/** The search hint may take any hot app, the last one too; an empty hot list leaves the hint as it was. */
	@Test
	public void searchHintTakesAnyHotAppAndKeepsItWhenNone() throws Exception {
		// Waits until the dispatcher's task field is null, so no load in progress replaces
		// hotSearchApps during the loop.
		assertTrue(AppTestSupport.waitFor(() -> ReflectionHelpers.getField(EventDispatcher.getInstance(), "task") == null, 20000));
		TextView hint = (TextView) activity.findViewById(R.id.topbar_search_hint_tv);
		DownloadTask first = new DownloadTask(), last = new DownloadTask();
		first.appName = "甲";
		last.appName = "乙";
		FennezaApplication.hotSearchApps = Arrays.asList(first, last);
		Set<String> hints = new HashSet<String>();
		// Forty pause/resume rounds must yield both hints, the last entry included, and no other
		// text.
		for (int i = 0; i < 40; i++) {
			controller.pause().resume();
			hints.add(hint.getText().toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("热门搜索：甲", "热门搜索：乙")), hints);
		String shown = hint.getText().toString();
		// An empty hot list must leave the previous hint text untouched.
		FennezaApplication.hotSearchApps = Collections.emptyList();
		controller.pause().resume();
		assertEquals(shown, hint.getText().toString());
	}

	/** A section of layout 4 shows its grid of categories as layout 2 does. */
	@Test
	public void gridSectionOfLayoutFourShowsItsItems() throws Exception {
		AppTestSupport.stopServer();
		// The stub is restarted with section.3.layout set to 4, and tab 2 must still list its
		// categories.
		AppTestSupport.startServer("section.3.layout", "4");
		selectTab(2);
		assertTrue(AppTestSupport.waitFor(() -> page(2).containsAll(Arrays.asList("社交", "影音", "教育")), 20000));
	}
}
