/*
 * Full-screen, title-less activity that shows a PreviewFragment over items handed in through the
 * static previewList. shouldFinish copies that list before the base class goes on, and
 * initFragment passes the copy and all intent extras to the fragment.
 */
package com.fenneza.appstore.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Window;
import com.fenneza.appstore.fragment.PreviewFragment;
import com.fenneza.appstore.protocol.message.TaggedItem;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity {

	private List<TaggedItem> previewItems;

	@Override
	protected final void initWindow(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected final boolean shouldFinish(Bundle savedInstanceState) {
		// nothing to preview
		if (previewList == null || previewList.size() == 0) {
			return true;
		}
		final int size = previewList.size();
		// The copy is taken so that later additions to the shared static list do not change what
		// this screen shows.
		previewItems = new ArrayList<TaggedItem>(size);
		for (int i = 0; i < size; i++) {
			previewItems.add(previewList.get(i));
		}

		return super.shouldFinish(savedInstanceState);
	}

	@Override
	protected final void initActionBar() {
	}

	@Override
	protected final void initFragment() {
		PreviewFragment fragment = new PreviewFragment(previewItems);
		Bundle extras = getIntent().getExtras();
		fragment.getArguments().putAll(extras);
		showFragment(262, fragment);
	}

	/**
	 * Read once in shouldFinish; it must hold items before this activity starts, or the screen
	 * closes at once.
	 */
	public static List<TaggedItem> previewList;
}
