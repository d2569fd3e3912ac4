/*
 * Drives SearchActivity under Robolectric against the stub server, which is started before each
 * test and stopped after it. Text typed into the top bar's box brings suggestions, and the right
 * button submits the keyword. The tests then read back which fragment sits in the container, the
 * texts on screen, and the keywords stored under pref_search_history. shown() gives the current
 * fragment, history() a copy of the stored keywords, and assertEnds() checks the order and
 * uniqueness at the history's tail.
 */
package com.fenneza.appstore;

import static com.fenneza.appstore.AppTestSupport.shownTexts;
import static com.fenneza.appstore.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneza.appstore.activity.SearchActivity;
import com.fenneza.appstore.fragment.SearchSuggestionFragment;
import com.fenneza.appstore.fragment.SearchHistoryFragment;
import com.fenneza.appstore.fragment.SearchResultFragment;
import com.fenneza.appstore.util.EventDispatcher;
import com.fenneza.appstore.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private SearchActivity activity;
	private EditText box;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		// setup() takes the activity through create, start and resume, so the search box looked up
		// next is already inflated.
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		box = (EditText) activity.findViewById(R.id.topbar_search_et);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** Typing shows the stub's matches highlighted; submitting shows results and saves the keyword; no match shows the recommended apps. */
	@Test
	public void search() throws Exception {
		EventDispatcher.getInstance().loadNow();
		box.setText("音乐");
		assertTrue(waitFor(() -> shown() instanceof SearchSuggestionFragment && shownTexts(activity).contains("轻听音乐"), 15000));
		TextView suggestion = (TextView) activity.findViewById(R.id.list_item_search_suggestion_tv);
		// Spans are looked up over characters 0 to 4, the whole of 轻听音乐. Exactly one colour span
		// must exist, and it must start at 2, where the typed 音乐 begins, so only the keyword is
		// highlighted.
		ForegroundColorSpan[] spans = ((Spanned) suggestion.getText()).getSpans(0, 4, ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(2, ((Spanned) suggestion.getText()).getSpanStart(spans[0]));
		// Tapping the first suggestion must start a screen whose appPackName extra names the
		// matched app's package.
		shadowOf((ListView) suggestion.getParent()).performItemClick(0);
		assertEquals("com.example.music", shadowOf(activity).getNextStartedActivity().getStringExtra("appPackName"));
		activity.findViewById(R.id.topbar_right_btn).performClick();
		assertTrue(waitFor(() -> shown() instanceof SearchResultFragment && shownTexts(activity).contains("轻听音乐"), 15000));
		ListView results = (ListView) shown().getView().findViewById(R.id.pull_refresh_list);
		// The results adapter fills after the fragment shows, so its count of one is awaited
		// rather than read at once.
		assertTrue(waitFor(() -> results.getAdapter().getCount() == 1, 15000));
		assertEnds("音乐");
		assertEquals("音乐", box.getText().toString());

		box.setText("没有这个");
		activity.findViewById(R.id.topbar_right_btn).performClick();
		assertTrue(waitFor(() -> shown() instanceof SearchResultFragment && shownTexts(activity).contains("畅聊"), 15000));
		ListView list = (ListView) shown().getView().findViewById(R.id.pull_refresh_list);
		// On no match the list carries one header view, so rows are read through the wrapped
		// adapter. Positions 0 to 10 must hold items and position 11 must return null, which fixes
		// the recommended list at eleven entries.
		assertEquals(1, list.getHeaderViewsCount());
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertNotNull(rows.getItem(10));
		assertNull(rows.getItem(11));
	}

	/** An empty submit toasts and changes nothing; the history keeps each keyword once, a repeat (tapped in the history) moved last. */
	@Test
	public void emptySubmitAndHistory() throws Exception {
		// The fragment and the history are captured before the empty submit so that both can be
		// compared, by identity and by content, after it.
		Fragment history = shown();
		List<String> saved = history();
		activity.findViewById(R.id.topbar_right_btn).performClick();
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
		assertEquals(activity.getString(R.string.do_search_empty_toast), toast.getText().toString());
		// Waiting here lets any work the empty submit queued run before the fragment is checked,
		// so assertSame cannot pass too early.
		AppTestSupport.settle(300);
		assertSame(history, shown());
		assertEquals(saved, history());

		for (String word : new String[] {"地图", "天气"}) {
			box.setText(word);
			activity.findViewById(R.id.topbar_right_btn).performClick();
			assertTrue(waitFor(() -> shown() instanceof SearchResultFragment, 15000));
		}
		// The clean button must return to the history fragment and hide itself once there.
		activity.findViewById(R.id.topbar_right_clean_btn).performClick();
		assertTrue(waitFor(() -> shown() instanceof SearchHistoryFragment, 5000));
		assertFalse(activity.findViewById(R.id.topbar_right_clean_btn).isShown());
		assertEnds("地图", "天气");
		ListView entries = ((SearchHistoryFragment) shown()).getListView();
		// The row position comes from the stored history, so this relies on the list showing
		// entries in stored order. Tapping the row reruns the search and moves 地图 after 天气.
		shadowOf(entries).performItemClick(history().indexOf("地图"));
		assertTrue(waitFor(() -> shown() instanceof SearchResultFragment && shownTexts(activity).contains("路路通地图"), 15000));
		assertEnds("天气", "地图");
		assertEquals("地图", box.getText().toString());
	}

	/** With no match the recommended apps show in one list alone, the loading view hidden. */
	@Test
	public void noMatchShowsOneListAlone() throws Exception {
		EventDispatcher.getInstance().loadNow();
		box.setText("没有这个");
		activity.findViewById(R.id.topbar_right_btn).performClick();
		assertTrue(waitFor(() -> shown() instanceof SearchResultFragment && shownTexts(activity).contains("畅聊"), 15000));
		// The fragment view's first child holds sibling views, and exactly one of them may be
		// visible.
		ViewGroup root = (ViewGroup) ((ViewGroup) shown().getView()).getChildAt(0);
		int visible = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			visible += root.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, visible);
	}

	private Fragment shown() {
		// Reads whichever fragment the manager holds under this id at the moment of the call, so
		// each call reflects the latest transaction.
		return activity.getSupportFragmentManager().findFragmentById(258);
	}

	@SuppressWarnings("unchecked")
	private static List<String> history() {
		List<String> list = (List<String>) PrefUtils.getObject("pref_search_history");
		// A copy is returned so callers can index and compare it freely. An absent preference
		// reads as an empty list.
		return list == null ? Collections.<String>emptyList() : new ArrayList<String>(list);
	}

	private static void assertEnds(String... words) {
		List<String> list = history();
		// The tail of length words.length must equal words in order. For example, history [a, 地图,
		// 天气] checked against (地图, 天气) compares subList(1, 3); a history shorter than words makes
		// subList throw. Each word must also occur exactly once in the whole list, which rules out
		// duplicates.
		assertEquals(Arrays.asList(words), list.subList(list.size() - words.length, list.size()));
		for (String word : words) {
			assertEquals(1, Collections.frequency(list, word));
		}
	}
}
