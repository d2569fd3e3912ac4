package com.fenneza.appstore.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.PreviewPagerAdapter;
import com.fenneza.appstore.protocol.message.TaggedItem;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public final class PreviewFragment extends ResourceFragment {

	private List<TaggedItem> images;

	/**
	 * The no-arg constructor is the one the system calls when it recreates the fragment; the images
	 * then come from the arguments.
	 */
	public PreviewFragment() {
	}

	public PreviewFragment(List<TaggedItem> images) {
		this.images = images;
		Bundle args = new Bundle();
		args.putSerializable("images", new ArrayList<TaggedItem>(images));
		setArguments(args);
	}

	public final void onClick(View view) {
	}

	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		images = (List<TaggedItem>) getArguments().getSerializable("images");

		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.layout_detail_preview, null);

		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		PageIndicator pageIndicator = (PageIndicator) view
				.findViewById(R.id.indicator);

		pager.setAdapter(new PreviewPagerAdapter(getChildFragmentManager(), images));
		pageIndicator.setViewPager(pager);

		// The caller adds its extras to the arguments; "pre_index" picks the page shown first and
		// defaults to 0.
		pager.setCurrentItem(getArguments().getInt("pre_index", 0));

		return view;
	}
}
