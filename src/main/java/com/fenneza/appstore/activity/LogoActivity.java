package com.fenneza.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.GuidePagerAdapter;
import com.fenneza.appstore.util.PrefUtils;
import com.mellario.MP_Application;
import com.mellario.net2.HttpUtil;
import com.viewpagerindicator.PageIndicator;

/**
 * Launcher screen: shows the logo while LogoInitThread loads, then LogoHandler opens the main
 * screen. On the first run the guide pages show instead and their enter button moves on.
 */
public class LogoActivity extends FragmentActivity {

	long startTime;
	/** Set while the guide shows, so LogoHandler does not leave it. */
	boolean guideShowing;
	Handler handler;
	long splashDuration = 2000L;

	public static void launch(Context context) {
		context.startActivity(new Intent(context, LogoActivity.class));
	}

	/**
	 * Start-up work: reads the network state and the channel id.
	 */
	public static void initApp() {
		// Uses the application context, so it can run without an activity.
		HttpUtil.updateNetworkState(MP_Application.context);
		ShortcutActivity.getChannelId(MP_Application.context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and before any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		handler = new LogoHandler(this);
		// Reads true when nothing is stored, so a fresh install shows the guide. This screen does
		// not clear the flag.
		if (PrefUtils.getBooleanDefaultTrue("is_first_time")) {
			guideShowing = true;
			setContentView(R.layout.layout_detail_preview);
			ViewPager pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
			((PageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
		} else {
			ImageView logo = new ImageView(this);
			logo.setImageResource(R.drawable.icon_default);
			setContentView(logo);
		}
		// Started in both branches, so start-up loading also runs behind the guide.
		new LogoInitThread(this).start();
	}
}
