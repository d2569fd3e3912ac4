/*
 * Loads one home section and shows it as a ranked app list, a boutique app list with an optional
 * banner header, a category grid or a topic list. execute fetches the section as an ItemGroup, the
 * type onData reads from its body; if initData.flag is not 0, execute first fetches a banner
 * group. reqType 1 marks the first load and 2 a pull-to-refresh. onData picks the layout from the
 * result's totalCount and inflates it only for the first non-empty result; each later refresh
 * releases the current adapter and installs a new one. setInitData must be called before any load,
 * because execute reads initData.
 */
package com.fenneza.appstore.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.BannerPagerAdapter;
import com.fenneza.appstore.adapter.BoutiqueListAdapter;
import com.fenneza.appstore.adapter.ClassificationAdapter;
import com.fenneza.appstore.adapter.RankAdapter;
import com.fenneza.appstore.adapter.TopicsAdapter;
import com.fenneza.appstore.request.SectionRequest;
import com.fenneza.appstore.protocol.message.CategoryInfo;
import com.fenneza.appstore.protocol.message.DetailItem;
import com.fenneza.appstore.protocol.message.ItemGroup;
import com.fenneza.appstore.widget.LoopViewPager;
import com.mellario.download2.DownloadItem;
import com.mellario.download2.DownloadTask;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

/**
 * 按栏目类型以列表或网格显示内容的Fragment
 * 
 */
public class HomeTabFragment extends BaseFrameFragment implements
		OnRefreshListener<ListView> {

	/**
	 * code selects the section that is fetched, size selects the banner group and flag decides
	 * whether a banner is fetched at all; the rank and boutique adapters also receive this object.
	 */
	private CategoryInfo initData;

	/**
	 * Banner group from the latest execute with a non-zero flag. onData adds it as a list header
	 * only when its startIndex is above 0.
	 */
	private ItemGroup bannerResult;

	private LoopViewPager bannerPager;

	private PullToRefreshListView pullListView;
	private PullToRefreshGridView pullGridView;
	private ListView listView;
	private GridView gridView;
	private ViewGroup bannerView;
	private BoutiqueListAdapter listAdapter;
	private RankAdapter rankAdapter;
	ClassificationAdapter gridAdapter;
	TopicsAdapter topicAdapter;
	/**
	 * Lets loadIfNeeded run its load only once. prepareInitData also sets it, so a later
	 * loadIfNeeded does nothing.
	 */
	private boolean loaded = false;

	public HomeTabFragment() {
		super();
		// Off at construction, so creating the fragment alone does not start a load;
		// prepareInitData turns it back on.
		this.loadOnResume = false;
	}

	@Override
	protected final void inflateView(LayoutInflater inflater) {
	}

	public final void setInitData(CategoryInfo initData) {
		this.initData = initData;

	}

	/**
	 * 如果还没加载过就进行初始加载
	 */
	public final void loadIfNeeded() {
		// Setting the flag before calling load means a second call made during the first load
		// starts nothing.
		if (!loaded) {
			loaded = true;
			load(1);
		}
	}

	/**
	 * 标记为已加载，并设置loadOnResume
	 */
	public final void prepareInitData() {
		loadOnResume = true;
		loaded = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onData(int reqType, Object body) {
		super.onData(reqType, body);

		// A null or empty item list stops at showEmpty before any layout is inflated, so the view
		// fields can still be null after this.
		ItemGroup result = (ItemGroup) body;
	
		if (result.items == null || result.items.size() == 0) {
			showEmpty(reqType);
			return;
		}
	
		// 类型 1、3：应用列表，2、4：网格，5：专题列表
		List<DownloadTask> tasks = null;
		List<DetailItem> items = null;
		// totalCount serves as the display type here: 1 and 3 read the items as download tasks,
		// and any other value reads them as detail items.
		if (result.totalCount == 1
				|| result.totalCount == 3) {
			tasks = result.getAppItems();
		} else {
			items = result.getDetailItems();
		}

		// The layout is inflated only while contentView is null, so a refresh reuses the views
		// found on the first pass.
		if (contentView == null) {

			switch (result.totalCount) {
			case 3:
			case 1:
				contentView = layoutInflater
						.inflate(R.layout.fragment_boutique, rootLayout);
				pullListView = ((PullToRefreshListView) contentView
						.findViewById(R.id.pull_refresh_list));
				break;
			case 2:
			case 4:
				contentView = layoutInflater.inflate(
						R.layout.fragment_classification, rootLayout);
				pullGridView = ((PullToRefreshGridView) contentView
						.findViewById(R.id.pull_refresh_grid));
				break;
			case 5:
				contentView = layoutInflater.inflate(R.layout.fragment_topics,
						rootLayout);
				pullListView = ((PullToRefreshListView) contentView
						.findViewById(R.id.pull_refresh_list));
				break;
			}

			// The fade-in plays once, together with the first inflation.
			contentView.startAnimation(AnimationUtils.loadAnimation(
					this.getActivity(), android.R.anim.fade_in));
		}

		// Each type has two paths. reqType 1 wires the listeners and creates the first adapter;
		// reqType 2 swaps in a new adapter built from the fresh data and stops the refresh
		// spinner.
		switch (result.totalCount) {
		case 5:
			switch (reqType) {
			case 1:
				pullListView.setOnRefreshListener(this);
				listView = pullListView.getRefreshableView();
				listView.setOnItemClickListener(new TopicItemClickListener(this));

				topicAdapter = new TopicsAdapter(this.getActivity(), items);
				listView.setAdapter(topicAdapter);
				listView
						.setOnScrollListener(topicAdapter);
				break;
			case 2:
				// The old adapter is released before it is replaced, so a refresh relies on the
				// reqType 1 path having created it.
				topicAdapter.release();
				topicAdapter = new TopicsAdapter(this.getActivity(), items);
				listView.setAdapter(topicAdapter);
				listView
						.setOnScrollListener(topicAdapter);
				pullListView.onRefreshComplete();
				break;
			}
			break;
		case 1:
			switch (reqType) {
			case 1:
				pullListView.setOnRefreshListener(this);
				listView = pullListView.getRefreshableView();
				listView.setOnItemClickListener(new RankItemClickListener(this));
				// The banner is added before setAdapter, which older ListView versions require for
				// header views. Any earlier banner header is removed first, so repeated loads do
				// not stack banners.
				if (bannerResult != null && bannerResult.startIndex > 0) {
					if (bannerView != null) {
						listView.removeHeaderView(bannerView);
					}
					listView.addHeaderView(createBanner(bannerResult));

				}

				rankAdapter = new RankAdapter(this.getActivity(), tasks,
						initData);
				listView.setAdapter(rankAdapter);
				listView
						.setOnScrollListener(rankAdapter);
				break;
			case 2:
				rankAdapter.release();
				rankAdapter = new RankAdapter(this.getActivity(), tasks,
						initData);
				listView.setAdapter(rankAdapter);
				listView
						.setOnScrollListener(rankAdapter);
				pullListView.onRefreshComplete();
				break;
			}
			break;
		case 3:
			switch (reqType) {
			case 1:
				pullListView.setOnRefreshListener(this);
				listView = pullListView.getRefreshableView();
				listView.setOnItemClickListener(new ProductItemClickListener(this));
				if (bannerResult != null && bannerResult.startIndex > 0) {
					if (bannerView != null) {
						listView.removeHeaderView(bannerView);
					}
					listView.addHeaderView(createBanner(bannerResult));

				}

				listAdapter = new BoutiqueListAdapter(this.getActivity(),
						tasks, initData);
				listView.setAdapter(listAdapter);
				listView.setOnScrollListener(listAdapter);
				break;
			case 2:
				listAdapter.release();
				listAdapter = new BoutiqueListAdapter(this.getActivity(),
						tasks, initData);
				listView.setAdapter(listAdapter);
				listView.setOnScrollListener(listAdapter);
				pullListView.onRefreshComplete();
				break;
			}
			break;
		// Types 2 and 4 both show the grid inflated above.
		case 2:
		case 4: {
			switch (reqType) {
			case 1:
				// The grid gets its own refresh listener because this class implements only the
				// ListView variant.
				pullGridView.setOnRefreshListener(new GridRefreshListener(this));
				gridView = pullGridView.getRefreshableView();
				// A transparent selector hides the default press highlight on grid cells.
				gridView.setSelector(R.color.TRANSPARENT);

				gridAdapter = new ClassificationAdapter(this.getActivity(),
						items);
				gridView.setAdapter(gridAdapter);
				gridView.setOnScrollListener(gridAdapter);
			
				gridView.setOnItemClickListener(new ClassificationItemClickListener(this));

				break;
			case 2:
				gridAdapter.release();
				gridAdapter = new ClassificationAdapter(this.getActivity(),
						items);
				gridView.setAdapter(gridAdapter);
				gridView.setOnScrollListener(gridAdapter);
				pullGridView.onRefreshComplete();
				break;
			}
			break;
		}
		}
	}

	private View createBanner(ItemGroup group) {
		bannerView = (ViewGroup) layoutInflater.inflate(
				R.layout.layout_home_bannar, null);
		// The banner keeps a 36:13 width-to-height ratio. On a 720-pixel-wide screen the height is
		// 720 * 13 / 36 = 260.
		int height = displayMetrics.widthPixels * 13 / 36;
		// The view was inflated without a parent and becomes a list header, so it needs
		// AbsListView layout params.
		bannerView.setLayoutParams(new AbsListView.LayoutParams(
			AbsListView.LayoutParams.MATCH_PARENT, height));
		bannerPager = (LoopViewPager) bannerView.findViewById(R.id.pager);
		PageIndicator pageIndicator = (PageIndicator) bannerView
				.findViewById(R.id.indicator);

		BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getActivity(),
				getChildFragmentManager(), group.items);
		bannerPager.setAdapter(bannerPagerAdapter);
		// Looping starts at once; onPause and onResume stop and restart it.
		bannerPager.startLoop();
		pageIndicator.setViewPager(bannerPager);

		return bannerView;
	}


	/**
	 * 获取栏目数据，flag不为0时先获取横幅数据
	 */
	@Override
	public final Object execute(int reqType, DownloadItem item,
			Handler needCancelHandler) {
		// A failed banner fetch is only logged. The section still loads, and bannerResult keeps
		// whatever it held before.
		if (initData.flag != 0) {
			try {
				this.bannerResult = SectionRequest.fetchSection(initData.size,
						0, 19);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A failure here is not caught, so it leaves execute.
		return SectionRequest.fetchSection(initData.code, 0,
				19);
	}

	@Override
	public final void onComplete(int reqType, Object body) {
		// A refresh ends its spinner whatever it brought: items, nothing or an error.
		if (reqType == 2) {
			if (pullListView != null) {
				pullListView.onRefreshComplete();
			}
			if (pullGridView != null) {
				pullGridView.onRefreshComplete();
			}
		}
	}

	/**
	 * A pull-to-refresh on either list layout reloads with reqType 2.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		load(2);
	}

	@Override
	public void onPause() {
		// The loop is stopped while paused so the banner does not page off screen. onResume
		// restarts it if a banner was ever built.
		if (bannerPager != null) {
			bannerPager.stopLoop();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (bannerPager != null) {
			bannerPager.startLoop();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every adapter that was ever created is released. The null checks cover the types this
		// tab never showed.
		if (listAdapter != null) {
			listAdapter.release();
		}
		if (rankAdapter != null) {
			rankAdapter.release();
		}
		if (gridAdapter != null) {
			gridAdapter.release();
		}
		if (topicAdapter != null) {
			topicAdapter.release();
		}
	}


	@Override
	public final String getFragmentName() {
		return HomeTabFragment.class.getSimpleName();
	}

}
