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
	 * The no-arg constructor is the one the system calls when it recreates the fragment; the banner
	 * then comes from the arguments.
	 */
	public BannerFragment2() {
	}

	public BannerFragment2(TaggedItem banner) {
		this.banner = banner;
		Bundle args = new Bundle();
		args.putSerializable("banner", banner);
		setArguments(args);
	}

	/**
	 * A tap on the banner image closes the hosting activity.
	 */
	public final void onClick(View view) {
		getActivity().finish();
	}

	public final View onCreateView(LayoutInflater layoutinflater,
			ViewGroup viewgroup, Bundle bundle) {
		banner = (TaggedItem) getArguments().getSerializable("banner");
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
