/*
 * Covers the app's launch paths under Robolectric with the stub server running. These are the
 * first-start guide in LogoActivity and its hand-off to MainActivity, the splash path on later
 * starts, and ShortcutActivity storing a channel id from its intent extra. Started activities do
 * not run by themselves. The tests read the next started intent from each activity's shadow and
 * build the following activity from it.
 */
package com.fenneza.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.fenneza.appstore.activity.LogoActivity;
import com.fenneza.appstore.activity.MainActivity;
import com.fenneza.appstore.activity.ShortcutActivity;
import com.mellario.common.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/**
	 * A one-slot array lets the lambda record the intent it polled, since captured locals must be
	 * effectively final. The result is null if no activity starts within the 15000 ms given.
	 */
	private static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 15000);
		return next[0];
	}

	/** First start: the guide stays until Enter opens MainActivity; second start: splash, then the main screen's tabs. */
	@Test
	public void firstStartShowsGuideThenSplashOpensMainScreen() throws Exception {
		final LogoActivity first = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ViewPager guide = (ViewPager) first.findViewById(R.id.pager);
		// The guide has four pages. Moving to the last one (index 3) must start nothing within
		// 5000 ms, so only the enter button leaves the guide.
		assertEquals(4, guide.getAdapter().getCount());
		assertTrue(AppTestSupport.shownTexts(first).contains(first.getString(R.string.guide_page_1_title)));
		guide.setCurrentItem(3);
		assertFalse(AppTestSupport.waitFor(() -> shadowOf(first).getNextStartedActivity() != null, 5000));
		first.findViewById(R.id.page_enter_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// A second LogoActivity built after the first start has no pager and starts MainActivity
		// on its own, so nextStarted has to poll for that intent.
		LogoActivity second = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertNull(second.findViewById(R.id.pager));
		Intent next = nextStarted(second);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(second.isFinishing());
		// MainActivity is built from the very intent LogoActivity sent. Once app 1002's name has
		// loaded, the four tab titles must come first among the shown texts.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final String app = AppTestSupport.server.catalogue.app(1002).name;
		assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.shownTexts(main).contains(app), 20000));
		List<String> texts = AppTestSupport.shownTexts(main);
		assertEquals(Arrays.asList("精品", "排行", "分类", "专题"), texts.subList(0, 4));
	}

	/** A shortcut's channelId is stored, LogoActivity opens and getChannelId returns it; no extra stores nothing. */
	@Test
	public void shortcutStoresChannelId() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences("channel_pref", Context.MODE_PRIVATE);
		// Without a channelId extra, nothing is stored, nothing starts and the activity stays
		// open. getChannelId then falls back to 2_ and still writes nothing.
		Activity bare = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
		assertFalse(prefs.contains("channelId"));
		assertNull(shadowOf(bare).getNextStartedActivity());
		assertFalse(bare.isFinishing());
		assertEquals("2_", ShortcutActivity.getChannelId(context));
		assertFalse(prefs.contains("channelId"));

		// With the extra, the value lands in channel_pref and LogoActivity is started. The
		// shortcut finishes, and both getChannelId and AppConstants.channelId return the stored
		// value.
		Intent intent = new Intent(context, ShortcutActivity.class).putExtra("channelId", "9_shortcut");
		Activity shortcut = Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
		assertEquals("9_shortcut", prefs.getString("channelId", null));
		assertEquals(LogoActivity.class.getName(), shadowOf(shortcut).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shortcut.isFinishing());
		assertEquals("9_shortcut", ShortcutActivity.getChannelId(context));
		assertEquals("9_shortcut", AppConstants.channelId);
	}
}
