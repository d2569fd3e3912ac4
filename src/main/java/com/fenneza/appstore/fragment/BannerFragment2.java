package com.fenneza.appstore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.protocol.message.TaggedItem;
import com.fenneza.appstore.widget.AsyncImageView;

public final class BannerFragment2 extends ResourceFragment {

	private TaggedItem banner;

	/**
	 * This is a non-default constructor. If the system recreates the fragment it calls the no-arg
	 * constructor, which does not exist here.
	 */
	public BannerFragment2(TaggedItem banner) {
		this.banner = banner;
	}

	/**
	 * A tap on the banner image closes the hosting activity.
	 */
	public final void onClick(View view) {
		getActivity().finish();
	}

	public final View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {
		AsyncImageView asyncImageView = new AsyncImageView(getActivity());
		asyncImageView
				.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1,
						-1));
		asyncImageView.setPlaceholder(R.drawable.banner_default);
		asyncImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		asyncImageView.setOnClickListener(this);
		asyncImageView.setTaggedItem(banner, true);
		return asyncImageView;

	}

}
