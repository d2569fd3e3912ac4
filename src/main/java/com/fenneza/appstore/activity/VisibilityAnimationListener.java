/*
 * Animation callback that makes the given image visible when the animation starts and sets it to
 * GONE when the animation ends.
 */
package com.fenneza.appstore.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class VisibilityAnimationListener implements Animation.AnimationListener {
	final BaseActivity activity;

	private final ImageView imageView;

	VisibilityAnimationListener(BaseActivity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE, so the image takes no layout space after the animation.
		this.imageView.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.imageView.setVisibility(View.VISIBLE);
	}

}
