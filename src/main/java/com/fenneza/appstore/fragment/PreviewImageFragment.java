package com.fenneza.appstore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.protocol.message.TaggedItem;
import com.fenneza.appstore.widget.AsyncImageView;

public final class PreviewImageFragment extends ResourceFragment {

	private TaggedItem image;

	/**
	 * The no-arg constructor is the one the system calls when it recreates the fragment; the image
	 * then comes from the arguments.
	 */
	public PreviewImageFragment() {
	}

	/**
	 * The image goes into the arguments as well as the field, so it survives recreation through
	 * the no-arg constructor.
	 */
	public PreviewImageFragment(TaggedItem image) {
		this.image = image;
		Bundle args = new Bundle();
		args.putSerializable("banner", image);
		setArguments(args);
	}

	/**
	 * A tap on the image closes the hosting activity.
	 */
	public final void onClick(View view) {
		getActivity().finish();
	}

	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Always re-read from the arguments, which covers both constructors. getArguments() is
		// null if no arguments were ever set.
		image = (TaggedItem) getArguments().getSerializable("banner");
		AsyncImageView asyncImageView = new AsyncImageView(getActivity());
		asyncImageView
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		asyncImageView.setPlaceholder(R.drawable.banner_default);
		asyncImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		asyncImageView.setOnClickListener(this);
		asyncImageView.setTaggedItem(image, true);
		return asyncImageView;

	}

}
