/*
 * Search screen whose custom action bar holds a text field, a clear button and a search button,
 * with one fragment slot that switches between history, suggestions and results. Typing shows
 * suggestions, and an empty field shows history. Submitting records the keyword and shows results.
 * The textChangeEnabled flag lets code-driven edits of the field skip the suggestion step.
 */
package com.fenneza.appstore.activity;

import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.fenneza.appstore.R;
import com.fenneza.appstore.callback.SearchCallback;
import com.fenneza.appstore.fragment.SearchSuggestionFragment;
import com.fenneza.appstore.fragment.SearchHistoryFragment;
import com.fenneza.appstore.fragment.SearchResultFragment;

public class SearchActivity extends BaseActivity implements SearchCallback {

	private Button searchButton;
	EditText searchEditText;
	Button cleanButton;
	/**
	 * When false, showSuggest does nothing. SearchResultRunnable clears the flag while it writes
	 * the keyword into the field, so that the results are not replaced by suggestions.
	 */
	boolean textChangeEnabled;

	/**
	 * 历史搜索列表
	 */
	private SearchHistoryFragment historyFragment;

	/**
	 * 要联想的搜索列表
	 */
	private SearchSuggestionFragment suggestFragment;

	/**
	 * 搜索结果
	 */
	SearchResultFragment resultFragment;

	private TextWatcher textWatcher;

	public SearchActivity() {
		textChangeEnabled = true;
		// The watcher is created here and attached to the field in initActionBar, so it already
		// exists before any text change.
		textWatcher = new SearchTextWatcher(this);
	}

	@Override
	protected final void initActionBar() {
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.topbar_search, null);

		Button backButton = (Button) mCustomView
				.findViewById(R.id.topbar_left_btn);
		backButton.setOnClickListener(new SearchBackListener(this));

		searchEditText = (EditText) mCustomView
				.findViewById(R.id.topbar_search_et);
		searchEditText.addTextChangedListener(textWatcher);
		cleanButton = (Button) mCustomView
				.findViewById(R.id.topbar_right_clean_btn);
		cleanButton.setOnClickListener(new SearchCleanListener(this));
		searchButton = (Button) mCustomView
				.findViewById(R.id.topbar_right_btn);
		searchButton.setOnClickListener(new SearchSubmitListener(this));

		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	protected final void initFragment() {
		historyFragment = new SearchHistoryFragment();
		historyFragment.setCallback(this);
		// History is shown first because the field starts empty.
		showFragment(258, historyFragment);
	}

	@Override
	public final void onSearch(String word) {
		// The keyboard is hidden even for a null word; only a non-null word is recorded and
		// searched.
		hideInputMethodWindow(searchEditText);
		if (word != null) {
			// runOnUiThread runs the work at once when called on the UI thread, and otherwise
			// queues it there.
			runOnUiThread(new SearchResultRunnable(this, word));
		}
	}

	public final void showHistory() {
		// Each call builds a new fragment instead of reusing the old one.
		historyFragment = new SearchHistoryFragment();
		historyFragment.setCallback(this);
		showFragment(258, historyFragment);
	}

	public final void showSuggest(String word) {
		if (textChangeEnabled) {
			suggestFragment = new SearchSuggestionFragment();
			suggestFragment.setKey(word);
			showFragment(258, suggestFragment);
		}
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before leaving so that it does not stay over the previous screen.
		hideInputMethodWindow(searchEditText);
		super.onBackPressed();
	}
}
