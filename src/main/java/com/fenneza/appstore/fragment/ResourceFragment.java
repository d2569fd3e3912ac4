/*
 * Base of the fragment classes here. In onCreate it caches the activity's resources, display
 * metrics and layout inflater for subclasses to use. It also holds the rootLayout and contentView
 * fields that BaseFrameFragment fills, and serves as the click listener that subclasses wire their
 * views to.
 */
package com.fenneza.appstore.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class ResourceFragment extends Fragment implements View.OnClickListener {

	protected final static String TAG = ResourceFragment.class
			.getSimpleName();
	protected RelativeLayout rootLayout;

	protected View contentView;

    public Resources resources;
    public DisplayMetrics displayMetrics;
    public LayoutInflater layoutInflater;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // getActivity is non-null here because a fragment is attached before onCreate runs.
        resources = getActivity().getResources();
        displayMetrics = resources.getDisplayMetrics();
        layoutInflater = getLayoutInflater(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

}
