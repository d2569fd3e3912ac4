/*
 * Checks the app detail screen fed by the test server: shown fields, screenshot preview, related
 * apps and the collapsible introduction. Each test opens the detail through open, which starts it
 * the same way the app does from a plain launcher activity, and detail then waits until the
 * version text appears as the sign that data has loaded. The preview test instead sets the
 * preview's static list directly and recreates the activity as a rotation would.
 */
package com.fenneza.appstore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.AppTestSupport;
import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.AppDetailActivity;
import com.fenneza.appstore.activity.PreviewActivity;
import com.fenneza.appstore.protocol.message.TaggedItem;
import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;
import com.mellario.net2.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stub.Catalogue.App;

@RunWith(RobolectricTestRunner.class)
public class AppDetailFragmentTest {

	@Before
	public void setUp() throws Exception {
		// The stub's data with one app whose introduction runs past three lines (the server's "\n\r" line breaks).
		AppTestSupport.startServer("app.1005.description", "第一章 序言\\n\\r第二章 正文\\n\\r第三章 附录\\n\\r第四章 后记");
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/**
	 * The detail is reached through AppUtils.openAppDetail with a task that only has a package
	 * name and version code, so the screen must fetch everything else itself.
	 */
	private static Activity open(App app) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		DownloadTask task = new DownloadTask();
		task.name = app.packageName;
		task.versionCode = app.versionCode;
		AppUtils.openAppDetail(from, task, false);
		return detail(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * The version text is the last field filled, so waiting until it is non-empty means the
	 * fetched data has reached the views.
	 */
	private static Activity detail(Intent intent) throws Exception {
		assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
		final Activity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> detail.findViewById(R.id.app_detail_version_code_tv) != null
				&& text(detail, R.id.app_detail_version_code_tv).length() > 0, 30000));
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Job: a stub app's detail shows its data, screenshots and related apps; a screenshot opens the preview there. */
	@Test
	public void detailShowsAppAndOpensPreviewAndRelated() throws Exception {
		App app = AppTestSupport.server.catalogue.app(1001);
		Activity detail = open(app);
		assertEquals(app.name, text(detail, R.id.list_item_title_tv));
		assertEquals(AppUtils.formatCount(app.downloads), text(detail, R.id.list_item_download_count_tv));
		assertEquals(AppUtils.formatSize(app.size, ""), text(detail, R.id.list_item_size_tv));
		assertEquals("2024-03-12", text(detail, R.id.app_detail_update_date_tv));
		assertEquals(app.versionName, text(detail, R.id.app_detail_version_code_tv));
		// The introduction shown is the summary and the description, each followed by a blank
		// line.
		assertTrue(AppTestSupport.shownTexts(detail).contains(app.summary + "\n\n" + app.description + "\n\n"));

		ViewGroup shots = (ViewGroup) detail.findViewById(R.id.app_detail_gralley_container_ll);
		// One gallery child is created for each screenshot the catalogue lists.
		assertEquals(app.screenshots, shots.getChildCount());
		// Tapping the second child (index 1) must pass 1 as pre_index, and the pager must open on
		// that page.
		shots.getChildAt(1).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("pre_index", -1));
		final Activity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> preview.findViewById(R.id.pager) != null, 10000));
		ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
		assertEquals(app.screenshots, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(AppTestSupport.waitFor(() -> pager.getChildCount() > 0, 10000));
		// ViewPager children are not ordered by position, so any created page will do; tapping its
		// image closes the preview.
		ViewGroup page = (ViewGroup) pager.getChildAt(0);
		page.getChildAt(0).performClick();
		assertTrue(preview.isFinishing());

		ViewGroup related = (ViewGroup) detail.findViewById(R.id.app_detail_recommend_container_ll);
		// Ten related apps are shown; the third one's tile is tapped, and its label must match the
		// app the new detail loads.
		assertEquals(10, related.getChildCount());
		String shown = ((TextView) related.getChildAt(2).findViewById(R.id.app_name_tv)).getText().toString();
		related.getChildAt(2).performClick();
		Activity other = detail(shadowOf(detail).getNextStartedActivity());
		// The opened app is looked up by the package extra the tile put in the intent, not by its
		// position.
		App relatedApp = AppTestSupport.server.catalogue.byPackage(other.getIntent().getStringExtra("appPackName"));
		assertEquals(relatedApp.name, shown);
		assertEquals(relatedApp.name, text(other, R.id.list_item_title_tv));
		assertEquals(relatedApp.versionName, text(other, R.id.app_detail_version_code_tv));
	}

	/** Rule: a long introduction shows collapsed, and a tap toggles it between full and collapsed. */
	@Test
	public void introductionTogglesCollapsedAndFull() throws Exception {
		App app = AppTestSupport.server.catalogue.app(1005);
		Activity detail = open(app);
		TextView intro = (TextView) detail.findViewById(R.id.app_detail_introduce_tv);
		ImageView arrow = (ImageView) detail.findViewById(R.id.app_detail_content_drop_iv);
		String collapsed = intro.getText().toString().trim();
		// Collapsed, the text starts with the summary and is cut with a three-character "..."
		// before the fourth chapter.
		assertTrue(collapsed, collapsed.startsWith(app.summary) && collapsed.endsWith("..."));
		assertFalse(collapsed.contains("第四章"));
		assertTrue(arrow.isShown());

		intro.performClick();
		String full = intro.getText().toString().trim();
		// Full text starts with the collapsed text minus its three-dot ellipsis, e.g. "abc..."
		// must become "abc" followed by more.
		assertTrue(full, full.startsWith(collapsed.substring(0, collapsed.length() - 3)) && full.contains("第四章 后记"));
		assertFalse(full.contains("\\") || full.contains("<"));
		// The arrow's drawable switches to the drop-up resource while expanded and back to
		// drop-down when collapsed.
		assertEquals(R.drawable.detail_content_dropup, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		intro.performClick();
		assertEquals(collapsed, intro.getText().toString().trim());
		assertEquals(R.drawable.detail_content_dropdown, shadowOf(arrow.getDrawable()).getCreatedFromResId());
	}

	/** The screenshot preview, recreated as on a rotation, shows its pages again. */
	@Test
	public void previewRecreatedShowsItsPages() throws Exception {
		// Two screenshot items pointing at the server's image path for app 1001.
		List<TaggedItem> shots = new ArrayList<TaggedItem>();
		for (int i = 1; i <= 2; i++) {
			TaggedItem shot = new TaggedItem();
			shot.imageUrl = HttpUtil.linkBase + "/img/shot/1001-" + i + ".png";
			shots.add(shot);
		}
		// The intent carries only the index, so the pages come from this static list set before
		// the activity is built.
		PreviewActivity.previewList = shots;
		ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
				new Intent().putExtra("pre_index", 1)).setup();
		// recreate destroys and rebuilds the activity as on a configuration change; the index and
		// both pages must survive it.
		controller.recreate();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(AppTestSupport.waitFor(() -> pager.getChildCount() == 2, 10000));
	}
}
