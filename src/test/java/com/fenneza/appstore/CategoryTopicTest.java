/*
 * Robolectric tests that start the category and topic screens against a stub server, wait for
 * their rows, and check navigation, pull-to-refresh, the empty state and image loading. They also
 * check the footer list, the progress image and section paging on their own. checkRows holds the
 * shared list check: it waits for the expected app names, scrolls down so the footer fetches the
 * next page, scrolls back and pulls down to force a reload. Activities are built and driven on the
 * main looper, and waitFor idles that looper while background threads answer.
 */
package com.fenneza.appstore;

import static com.fenneza.appstore.AppTestSupport.shownTexts;
import static com.fenneza.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneza.appstore.activity.AppDetailActivity;
import com.fenneza.appstore.activity.ClassificationActivity;
import com.fenneza.appstore.activity.SearchActivity;
import com.fenneza.appstore.activity.TaskCenterActivity;
import com.fenneza.appstore.activity.TopicDetailActivity;
import com.fenneza.appstore.request.SectionRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellario.adapter.SectionedAdapter;
import com.mellario.adapter.holder.ViewHolder;
import com.mellario.cache.ImageCache;
import com.mellario.common.FooterState;
import com.mellario.common.CommonUtils;
import com.mellario.net2.HttpUtil;
import com.mellario.widget.FooterListView;
import com.mellario.widget.ImageCycleProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTopicTest {

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server on free ports; tearDown stops it so the next test binds
		// anew.
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** A category's screen lists its apps, ends the footer's page load, reloads on a pull; bar and rows lead on. */
	@Test
	public void categoryScreen() throws Exception {
		Activity activity = start(ClassificationActivity.class, new Intent()
				.putExtra("title", "影音").putExtra("id", 102));
		// checkRows passes only if the list ends with exactly these three rows.
		PullToRefreshListView list = checkRows(activity, "轻听音乐", "星河视频", "美拍相机");
		assertTrue(shownTexts(activity).contains("影音"));
		activity.findViewById(R.id.topbar_right_search_btn).performClick();
		// next pops the oldest unconsumed started intent, so each click is checked right after it
		// is made.
		assertEquals(SearchActivity.class.getName(), next(activity).getComponent().getClassName());
		activity.findViewById(R.id.topbar_right_download_btn).performClick();
		assertEquals(TaskCenterActivity.class.getName(), next(activity).getComponent().getClassName());
		ListView rows = list.getRefreshableView();
		// The first data row sits after any header views, so the header count is its list
		// position.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, 0);
		assertEquals("com.example.video", next(activity).getStringExtra("appPackName"));
	}

	/** A topic's screen shows its header image, introduction and apps, and reloads on a pull. */
	@Test
	public void topicScreen() throws Exception {
		// Built from linkBase, which startServer points at the stub, so the image is fetched from
		// there.
		String image = HttpUtil.linkBase + "/img/topic/203.png";
		Activity activity = start(TopicDetailActivity.class, new Intent()
				.putExtra("id", 203).putExtra("des", "碎片时间来一局，轻松又上手。").putExtra("imageUrl", image));
		PullToRefreshListView list = checkRows(activity, "方块消消乐", "极速赛车");
		assertTrue(shownTexts(activity).contains("碎片时间来一局，轻松又上手。"));
		// Expects the screen to have cached the header image under the MD5 hex of its URL.
		assertNotNull(ImageCache.getInstance(activity).get(CommonUtils.hash(image)));
		assertNotNull(((ImageView) activity.findViewById(R.id.topic_detail_top_iv)).getDrawable());
		ListView rows = list.getRefreshableView();
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, 0);
		Intent detail = next(activity);
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.example.puzzle", detail.getStringExtra("appPackName"));
	}

	/** An empty category shows the frame's empty view with retry instead of a blank list. */
	@Test
	public void emptyCategoryShowsEmptyView() throws Exception {
		Activity activity = start(ClassificationActivity.class, new Intent()
				.putExtra("title", "教育").putExtra("id", 106));
		// Waits for the retry text to show; afterwards an absent list counts the same as a hidden
		// one.
		assertTrue(waitFor(() -> activity.findViewById(R.id.error_refresh_tv) != null
				&& activity.findViewById(R.id.error_refresh_tv).isShown(), 15000));
		View list = activity.findViewById(R.id.pull_refresh_list);
		assertTrue(list == null || !list.isShown());
	}

	/** A footer list removes its footer at the end when the adapter says so, clears emptied rows and takes a null adapter. */
	@Test
	public void footerListView() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> items = new ArrayList<String>(Arrays.asList("a", "b"));
		SectionedAdapter<String> adapter = new SectionedAdapter<String>(activity, items) {
			protected ViewHolder createHolder() { return new ViewHolder(); }
			protected View createView(int position, ViewHolder holder) { return new TextView(activity); }
			// A null icon view makes bindView return early, so no image load starts.
			protected View getIconView(ViewHolder holder) { return null; }
			protected int getDefaultIconRes() { return 0; }
			public HashMap<Integer, String> getSectionMap() { return new HashMap<Integer, String>(); }
			// State 2 is the one FooterState marks as removing the footer, so the footer added
			// below is expected to be gone.
			public FooterState getFooterState() { return new FooterState(2); }
			public boolean hasFooter() { return true; }
		};
		FooterListView list = new FooterListView(activity, null);
		activity.setContentView(list);
		list.addFooterView(new TextView(activity));
		list.setAdapter(adapter);
		// Runs pending main-thread work so the list has applied the adapter before the footers are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getFooterViewsCount());
		items.clear();
		// With no items left getCount is 0, so no child rows should remain after the looper runs.
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildCount());
		// Passes if this call throws nothing.
		list.setAdapter(null);
	}

	/** The progress image draws its arc for the set progress, and drawing leaves the image's bounds where they were. */
	@Test
	public void imageCycleProgress() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShapeDrawable image = new ShapeDrawable();
		// The final bounds assertion expects this 40 by 40 size, even though the view is 50 by 50.
		image.setIntrinsicWidth(40);
		image.setIntrinsicHeight(40);
		ImageCycleProgress view = new ImageCycleProgress(activity, null);
		view.setImageDrawable(image);
		view.layout(0, 0, 50, 50);
		view.setProgress(50);
		// An array lets the anonymous Canvas record the sweep; -1 remains if drawArc is never
		// called.
		float[] sweep = { -1 };
		Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
				sweep[0] = sweepAngle;
			}
		};
		view.draw(canvas);
		// The second draw must still record the same sweep and leave the bounds unchanged.
		view.draw(canvas);
		// Progress 50 gives 180 degrees, half a circle, so a full 360 corresponds to 100.
		assertEquals(180, sweep[0], 0);
		assertEquals(new Rect(0, 0, 40, 40), image.getBounds());
	}

	private static Activity start(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// Unwraps the adapter that ListView puts around headers and footers, so counts cover data
		// rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Rows are the given apps and the footer's second page ended with no footer left; a pull reloads them. */
	private static PullToRefreshListView checkRows(Activity activity, String... names) throws Exception {
		List<String> expected = Arrays.asList(names);
		assertTrue(waitFor(() -> activity.findViewById(R.id.pull_refresh_list) != null
				&& shownTexts(activity).containsAll(expected), 15000));
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		ListView view = list.getRefreshableView();
		// Scrolling one screen down reaches the footer; the wait then expects the row count to
		// settle at exactly the names given.
		view.scrollListBy(view.getHeight());
		assertTrue(waitFor(() -> rows(list).getCount() == names.length, 15000));
		// Scrolls back past the top so the pull starts with the list at its first row.
		view.scrollListBy(-2 * view.getHeight());
		// Kept to detect the reload: a refresh must install a different adapter object.
		ListAdapter before = rows(list);
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2;
		// A drag from y 10 down to 600, which must be long enough to start a refresh, as the next
		// assertion requires.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// 15 moves at y 40, 80, and so on up to 600, each stamped y milliseconds after the down
		// event.
		for (int y = 40; y <= 600; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
		assertTrue(list.isRefreshing());
		// Done when a new adapter is in place, refreshing has stopped and the names show again.
		assertTrue(waitFor(() -> rows(list) != before && !list.isRefreshing() && shownTexts(list).containsAll(expected), 15000));
		return list;
	}

	/** A category's list made again on the same fragment, as on a return from the back stack, shows its apps again. */
	@Test
	public void categoryViewMadeAgainShowsApps() throws Exception {
		FragmentActivity activity = (FragmentActivity) start(ClassificationActivity.class, new Intent()
				.putExtra("title", "影音").putExtra("id", 102));
		assertTrue(waitFor(() -> shownTexts(activity).contains("轻听音乐"), 15000));
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment list = manager.findFragmentById(260);
		// Detaching and then attaching destroys and remakes the fragment's view while keeping the
		// same fragment instance.
		manager.beginTransaction().detach(list).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(list).commit();
		manager.executePendingTransactions();
		// Checked without idling the looper, so the rows must already show as soon as the view is
		// made again.
		assertTrue(shownTexts(activity).contains("轻听音乐"));
	}

	/** Pages whose numbers run together alike (section 1 from 10, section 11 from 0) are cached apart. */
	@Test
	public void sectionPagesCachedApart() throws Exception {
		// Joined without a separator, both pairs read the same: "1" + "10" and "11" + "0" each
		// give "110"; the different counts, 0 and 3, show they were kept apart.
		assertEquals(0, SectionRequest.fetchSection(1, 10, 19).items.size());
		assertEquals(3, SectionRequest.fetchSection(11, 0, 19).items.size());
	}
}
