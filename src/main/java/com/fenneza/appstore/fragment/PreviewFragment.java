package com.fenneza.appstore.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.ListPagerAdapter;
import com.fenneza.appstore.protocol.message.TaggedItem;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

public final class PreviewFragment extends ResourceFragment {

	private List<TaggedItem> images;

	/**
	 * The images are held only in a field, so they are lost if the system recreates this fragment.
	 */
	public PreviewFragment(List<TaggedItem> images) {
		this.images = images;
	}

	public final void onClick(View view) {
	}

	public final View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {

		ViewGroup view = (ViewGroup) layoutinflater.inflate(
				R.layout.layout_detail_preview, null);

		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		PageIndicator pageIndicator = (PageIndicator) view
				.findViewById(R.id.indicator);

		pager.setAdapter(new ListPagerAdapter(getFragmentManager(), images));
		pageIndicator.setViewPager(pager);

		// This needs arguments set by the caller, otherwise getArguments() returns null.
		// "pre_index" picks the page shown first and defaults to 0.
		Bundle bundle2 = getArguments();
		int currentIndex = bundle2.getInt("pre_index", 0);
		pager.setCurrentItem(currentIndex);

		return view;
	}
}
