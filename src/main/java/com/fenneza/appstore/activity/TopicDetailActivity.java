/*
 * Title-less screen for one topic. It takes a topic id, a description and an image URL from the
 * saved state or from the launch intent, and passes them to a TopicDetailFragment.
 */
package com.fenneza.appstore.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Window;
import com.fenneza.appstore.fragment.TopicDetailFragment;

public class TopicDetailActivity extends BaseActivity {

	private int topicId;
	private String topicDes;
	private String topicImageUrl;

	@Override
	protected final void initWindow(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected final boolean shouldFinish(Bundle savedInstanceState) {
		// Saved state takes priority over the intent, so a recreated activity keeps the values
		// written in onSaveInstanceState.
		if (savedInstanceState != null) {
			topicId = savedInstanceState.getInt("id", -1);
			topicDes = savedInstanceState.getString("des");
			topicImageUrl = savedInstanceState.getString("imageUrl");
		} else {
			topicId = getIntent().getIntExtra("id", -1);
			topicDes = getIntent().getStringExtra("des");
			topicImageUrl = getIntent().getStringExtra("imageUrl");
		}
		// -1 is the default when no id was given. Example: an intent with no id extra yields -1,
		// shouldFinish returns true and the screen closes.
		if (topicId == -1) {
			return true;
		}
		return super.shouldFinish(savedInstanceState);
	}

	@Override
	protected final void initActionBar() {
	}

	@Override
	protected final void initFragment() {
		TopicDetailFragment topicFragment = new TopicDetailFragment();
		topicFragment.setTopic(topicId, topicDes, topicImageUrl);
		showFragment(261, topicFragment);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys that shouldFinish reads back.
		outState.putInt("id", topicId);
		outState.putString("des", topicDes);
		outState.putString("imageUrl", topicImageUrl);
	}

}
