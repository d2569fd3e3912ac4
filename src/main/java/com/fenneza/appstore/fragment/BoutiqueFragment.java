package com.fenneza.appstore.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenneza.appstore.R;
import com.fenneza.appstore.request.SectionRequest;
import com.mellario.download2.DownloadTask;

import java.util.List;

/**
 * Lists the apps of one category with pull to refresh. Call setCategoryId before the first load.
 */
public class BoutiqueFragment extends BaseFrameFragment {
	PullToRefreshListView pullToRefreshList;
	ListView listView;

	private int categoryId;
	com.fenneza.appstore.adapter.SectionAppListAdapter adapter;

	@Override
	public final String getFragmentName() {
		return BoutiqueFragment.class.getSimpleName();
	}

	@Override
	public final Object execute(int type, com.mellario.download2.DownloadItem item, Handler handler) {
		// Fetches the first page of the section, with arguments 0 and 19, whatever the load type.
		return SectionRequest.fetchSection(categoryId, 0, 19);
	}

	@Override
	public final void onData(int type, Object body) {

		// For type 1 the base call inflates or reshows contentView, which sets pullToRefreshList
		// before it is used below.
		super.onData(type, body);

		com.fenneza.appstore.protocol.message.ItemGroup itemGroup = (com.fenneza.appstore.protocol.message.ItemGroup) body;
		// An empty result switches to the empty view and stops here, so no adapter is created.
		if (itemGroup.items == null || itemGroup.items.size() == 0) {
			showEmpty(type);
			return;
		}

		List<DownloadTask> tasks = itemGroup.getAppItems();
		switch (type) {
			// The first load wires listeners once and builds the first adapter.
			case 1:
				pullToRefreshList.setOnRefreshListener(new BoutiqueRefreshListener(this));
				listView = pullToRefreshList.getRefreshableView();
				listView.setOnItemClickListener(new BoutiqueItemClickListener(this));
				adapter = new com.fenneza.appstore.adapter.SectionAppListAdapter(getActivity(), tasks, categoryId);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(adapter);
				break;
			// A pull refresh reuses the listView set up by type 1, releases the old adapter,
			// replaces it with fresh data and ends the refresh spinner.
			case 2:
				adapter.release();
                adapter = new com.fenneza.appstore.adapter.SectionAppListAdapter(getActivity(), tasks, categoryId);
                listView.setAdapter(adapter);
                listView.setOnScrollListener(adapter);
				pullToRefreshList.onRefreshComplete();
				break;
		}

	}

	@Override
	protected final void inflateView(LayoutInflater inflater) {
		// Inflated without attaching, so contentView is the layout itself and hiding it leaves the
		// frame's empty and error views showing.
		contentView = inflater.inflate(R.layout.fragment_boutique, rootLayout, false);
		rootLayout.addView(contentView);
		pullToRefreshList = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
		contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
	}

	@Override
	public final void onComplete(int type, Object body) {
		// A refresh ends its spinner whatever it brought: apps, nothing or an error.
		if (type == 2) {
			pullToRefreshList.onRefreshComplete();
		}
	}

	public final void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public void onDestroy() {
		// The adapter is released after base teardown; it is null if no data ever arrived.
		super.onDestroy();
		if (null != adapter)
			adapter.release();
	}

}
