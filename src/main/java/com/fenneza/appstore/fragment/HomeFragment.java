/*
 * Home screen that loads the list of categories and shows each one as a page under a sliding tab
 * strip. Before fetching the frame, execute runs app start-up steps when no download task is held
 * in memory and posts a message to HomeHandler. On the first load, onData builds the pager from
 * the returned list. Pages load their own data only when needed: selecting a tab asks that page's
 * HomeTabFragment to load if it has to.
 */
package com.fenneza.appstore.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;

import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.LogoActivity;
import com.fenneza.appstore.request.FrameRequest;
import com.fenneza.appstore.request.params.BaseParams;
import com.fenneza.appstore.util.EventDispatcher;
import com.astuetz.PagerSlidingTabStrip;
import com.mellario.MP_Application;
import com.mellario.download.ApkInfoDao;
import com.mellario.download2.MemoryTaskRegistry;

import java.util.List;

public class HomeFragment extends BaseFrameFragment implements
		ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private com.fenneza.appstore.adapter.CategoryPagerAdapter pagerAdapter;
	private Handler handler = new HomeHandler(this,
			Looper.getMainLooper());

	@Override
	public final String getFragmentName() {
		return HomeFragment.class.getSimpleName();
	}

	@Override
	public final Object execute(int type, com.mellario.download2.DownloadItem item, Handler handler2) {
		// With an empty in-memory task registry, this creates and initialises the DAO, initialises
		// the app and loads events before the frame request.
		if (MemoryTaskRegistry.getInstance().taskCount() == 0) {
			ApkInfoDao.getInstance(MP_Application.context);
			ApkInfoDao.initialize();
			LogoActivity.initApp();
			EventDispatcher.getInstance().loadNow();
		}

		// Removing any pending message first means repeated loads queue at most one message for
		// HomeHandler.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);

		final BaseParams params = new BaseParams();
		return FrameRequest.fetchFrame(params);
	}

	@Override
	public final void onData(int type, Object body) {
		super.onData(type, body);

		// For type 1, super.onData has just inflated or reshown contentView, so the pager and tabs
		// can be looked up in it.
		List categories = (List) body;

		switch (type) {
		case 1:
			viewPager = (ViewPager) contentView.findViewById(R.id.pager);
			tabStrip = (PagerSlidingTabStrip) contentView
					.findViewById(R.id.tabs);

			pagerAdapter = new com.fenneza.appstore.adapter.CategoryPagerAdapter(
					getActivity(), getChildFragmentManager(), categories);
			viewPager.setAdapter(pagerAdapter);
			// Keeps up to three pages on each side of the current one alive.
			viewPager.setOffscreenPageLimit(3);

			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(this);

			tabStrip.setShouldExpand(true);
			tabStrip.setDividerColor(Color.TRANSPARENT);
			tabStrip.setAllCaps(false);
			// Converts dp and sp values to pixels with this screen's metrics; for example, 2 dp at
			// density 3.0 gives 6 px.
			tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));
			tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));
			tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics));
			tabStrip.setTypeface(null, Typeface.NORMAL);
			tabStrip.setIndicatorColor(resources.getColor(R.color.text_red_e33b3b));
			tabStrip.setTextColor(resources.getColor(R.color.text_red_e33b3b));
			tabStrip.notifyDataSetChanged();

			break;

		}
	}

	@Override
	protected final void inflateView(LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.fragment_home, rootLayout);
		contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The cast requires every page the adapter creates to be a HomeTabFragment.
		HomeTabFragment fragment = (HomeTabFragment) pagerAdapter
				.instantiateItem(viewPager, position);

		fragment.loadIfNeeded();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Returning with the from_task_center extra jumps to the first tab. The intent is then
		// replaced with an empty one so the jump happens only once. Until the first load delivers
		// data, viewPager is null and nothing happens.
		Intent intent = getActivity().getIntent();
		if (null != intent && null != viewPager && intent.getBooleanExtra("from_task_center", false)) {
			viewPager.setCurrentItem(0);
			getActivity().setIntent(new Intent());
		}

		super.onResume();

	}

}
