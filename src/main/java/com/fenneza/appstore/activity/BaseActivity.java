package com.fenneza.appstore.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fenneza.appstore.R;

/**
 * Base of the screens: the window is set up first, then shouldFinish may end the screen, then the
 * action bar and the fragments. Fragments go into containers made in code with the given ids.
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

	protected ActionBar actionBar;

	/** The icon copy that flies to the downloads button; made on first use. */
	private ImageView flyingIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// super.onCreate.
		initWindow(savedInstanceState);
		super.onCreate(savedInstanceState);
		if (shouldFinish(savedInstanceState)) {
			finish();
			// Returning keeps the action bar and the fragments from being built for a finishing
			// screen.
			return;
		}
		actionBar = getSupportActionBar();
		initActionBar();
		initFragment();
	}

	/** Runs before the content is set, e.g. to request no title. */
	protected void initWindow(Bundle savedInstanceState) {
	}

	/** true finishes the screen before anything is shown. */
	protected boolean shouldFinish(Bundle savedInstanceState) {
		return false;
	}

	protected abstract void initActionBar();

	protected abstract void initFragment();

	/**
	 * Shows the fragment in the container with this id, replacing what it holds; the container is
	 * made and set as the content the first time.
	 */
	public final void showFragment(int containerId, Fragment fragment) {
		// Only the first call for an id sets the content. A call with a new id replaces the whole
		// content with a new container.
		if (findViewById(containerId) == null) {
			FrameLayout container = new FrameLayout(this);
			container.setId(containerId);
			setContentView(container);
		}
		// commit() is asynchronous, so the fragment is attached later, not by the time this
		// returns.
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	/**
	 * 隐藏键盘
	 */
	public void hideInputMethodWindow(View window) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager == null || window == null)
			return;
		manager.hideSoftInputFromWindow(window.getWindowToken(), 0);
	}

	/**
	 * Flies a copy of the row's icon to the top bar's downloads button.
	 */
	public final void startDownloadAnimation(ImageView icon) {
		// Screens without this button get no animation.
		View target = findViewById(R.id.topbar_right_download_btn);
		if (target == null) {
			return;
		}
		if (flyingIcon == null) {
			// Made once, added to the decor view, then reused. A new call restarts the animation
			// on this same view.
			flyingIcon = new ImageView(this);
			((ViewGroup) getWindow().getDecorView()).addView(flyingIcon);
		}
		// Laid out but not shown until the animation starts (VisibilityAnimationListener).
		flyingIcon.setVisibility(View.INVISIBLE);
		flyingIcon.setImageDrawable(icon.getDrawable());
		flyingIcon.setLayoutParams(new FrameLayout.LayoutParams(icon.getWidth(), icon.getHeight()));
		int[] from = new int[2];
		int[] to = new int[2];
		icon.getLocationInWindow(from);
		target.getLocationInWindow(to);
		// Window coordinates work as offsets because the copy sits at the decor view's top-left.
		// For example, with the icon at (40, 600) and the button at (680, 60), the copy moves x
		// 40→680 and y 600→60 over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(from[0], to[0], from[1], to[1]);
		animation.setDuration(500);
		animation.setAnimationListener(new VisibilityAnimationListener(this, flyingIcon));
		flyingIcon.startAnimation(animation);
	}
}
