/*
 * Wraps a fragment's content in a shared frame that switches between loading, empty, error and
 * content views as a background request runs. A subclass builds its content in inflateView and
 * handles the request through the RequestTask callbacks. load(type) starts a request, and each
 * callback leads to one of the show methods or to onData. Only request type 1 changes which frame
 * view is showing, so other types, such as a pull refresh, leave the visible view alone. The frame
 * layout is built once in onCreate and dropped in onDestroy, after which the show methods and
 * onData return without touching views.
 */
package com.fenneza.appstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneza.appstore.R;

public abstract class BaseFrameFragment extends ResourceFragment implements com.mellario.net2.RequestTask {
    /**
     * The empty, error and loading views start null. Each is inflated from a ViewStub in the frame
     * layout the first time it is needed, and after that it is only shown or hidden.
     */
    protected View emptyView;
    protected View errorView;
    protected View loadingView;
    /**
     * If false, onResume starts no load, and loading waits for an explicit call to load().
     */
    protected boolean loadOnResume = true;
    protected static boolean sFirstLoad = false;
    /**
     * Runs this fragment's requests and reports back through the callbacks below; onDestroy shuts
     * it down.
     */
    private com.mellario.net2.AsyncRequestHandler loader = new com.mellario.net2.AsyncRequestHandler(this);
    /**
     * The empty and error views share this field, so it holds whichever retry view was inflated
     * last. Taps on either view still reach onClick.
     */
    private TextView errorRefreshTv;
    private boolean loadStarted = false;

    /**
     * Returns whatever the handler's start reports for this request type.
     */
    public final boolean load(int type) {
        return loader.start(type);
    }

    public abstract String getFragmentName();

    @Override
    public void onData(int type, Object body) {
        // rootLayout is null once the fragment is destroyed; a result arriving after that must not
        // touch views.
        if (rootLayout == null) {
            return;
        }
        // Only the first-load type swaps the frame to the content view; for any other type,
        // handling is left to the subclass.
        switch (type) {
            case 1:
                hideAllViews();
                // If hideAllViews has just hidden an existing content view, that view is shown
                // again instead of being rebuilt. inflateView runs when there is no content view
                // yet, for example on the first successful load.
                if (contentView != null && contentView.getVisibility() == View.GONE) {
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    inflateView(layoutInflater);
                }
                break;
        }
    }

    protected abstract void inflateView(LayoutInflater inflater);

    /**
     * Called first for every outcome of a load; subclasses with a pull-to-refresh list end its
     * spinner here.
     */
    @Override
    public void onComplete(int type, Object body) {

    }

    @Override
    public void onRequestStart(int type) {
        showLoading(type);
    }

    /**
     * The handler calls this when execute returned null.
     */
    @Override
    public void onError(int type) {
        showEmpty(type);
    }

    /**
     * The handler passes a failed request's error code (or -1) here.
     */
    @Override
    public void onProgress(int type, int code) {
        showError(type, code);
    }

    /**
     * Fades out and sets to GONE each of the four views that is currently VISIBLE, and skips any
     * view that was never inflated. Every show method calls this first, so afterwards only the
     * view it picks is visible.
     */
    protected final void hideAllViews() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_out));
            emptyView.setVisibility(View.GONE);
        }
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_out));
            errorView.setVisibility(View.GONE);
        }
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_out));
            loadingView.setVisibility(View.GONE);
        }
        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
            contentView.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_out));
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * A reused loading view reappears without the fade-in that showEmpty and showError use. The
     * first call inflates the stub in place instead.
     */
    public void showLoading(int type) {
        if (rootLayout == null) {
            return;
        }
        switch (type) {
            case 1:
                hideAllViews();
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView = ((ViewStub) rootLayout.findViewById(R.id.frame_loading_view)).inflate();
                }
                break;
        }
    }

    /**
     * The first empty result inflates the stub and wires its retry view to onClick; later results
     * only show the view again with a fade-in.
     */
    public void showEmpty(int type) {
        if (rootLayout == null) {
            return;
        }
        switch (type) {
            case 1:
                hideAllViews();
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                } else {
                    emptyView = ((ViewStub) rootLayout.findViewById(R.id.frame_empty_view)).inflate();
                    errorRefreshTv = (TextView) emptyView.findViewById(R.id.error_refresh_tv);
                    errorRefreshTv.setOnClickListener(this);
                    emptyView.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                }
                break;
        }
    }

    public final void showError(int type, int arg) {
        if (rootLayout == null) {
            return;
        }
        switch (type) {
            case 1:
                hideAllViews();
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                } else {
                    errorView = ((ViewStub) rootLayout.findViewById(R.id.frame_error_view)).inflate();
                    errorRefreshTv = (TextView) errorView.findViewById(R.id.error_refresh_tv);
                    errorRefreshTv.setOnClickListener(this);

                    errorView.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getFragmentName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getFragmentName();
    }

    /**
     * The empty and error views both carry the id error_refresh_tv, so a tap on either restarts
     * the type 1 load, which puts the loading view up again.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();

        switch (vid) {
            case R.id.error_refresh_tv:
                load(1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getFragmentName();

        super.onCreate(savedInstanceState);
        // The frame is built once per fragment instance, not per onCreateView, so it survives view
        // recreation until onDestroy clears it.
        rootLayout = (RelativeLayout) getLayoutInflater(savedInstanceState).inflate(
                R.layout.layout_frame, null);

        // Inflating with a null parent leaves the root without layout params, so MATCH_PARENT is
        // set here by hand.
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getFragmentName();

        // onCreateView returns the same rootLayout every time, so it must first be removed from
        // the container it was attached to last time, because a view that has a parent cannot be
        // added to another.
        if (rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null) {
                parent.removeView(rootLayout);
            }
        }

        return rootLayout;
    }

    /**
     * Lets loader.onDestroy and super.onDestroy run only once, even if onDestroy is called again.
     * The view references below are cleared on every call.
     */
    private boolean destroyed = false;

    @Override
    public void onDestroy() {
        getFragmentName();

        if (!destroyed) {
            destroyed = true;
            loader.onDestroy();
            super.onDestroy();
        }

        rootLayout = null;
        contentView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getFragmentName();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getFragmentName();
    }

    @Override
    public void onPause() {
        super.onPause();
        getFragmentName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadStarted is set here and never cleared, so only the first resume of this instance
        // starts a load; later resumes keep whatever is showing.
        if (loadOnResume && !loadStarted) {
            loadStarted = true;
            load(1);
        }
        getFragmentName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getFragmentName();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getFragmentName();
    }

    @Override
    public void onStop() {
        super.onStop();
        getFragmentName();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        getFragmentName();

        super.onViewStateRestored(savedInstanceState);
    }

}
