/*
 * Shows a topic with a header image, its title and a pull-to-refresh list of its apps. setTopic
 * supplies the id, title and image URL before loading. execute fetches the section with arguments
 * 0 and 19 and, when the image is missing from ImageCache under the hash of its URL, downloads and
 * caches it so onData can read it. Request 1 builds the header, listeners and adapter. Request 2,
 * started by TopicRefreshListener, releases the old adapter and installs a new one.
 */
package com.fenneza.appstore.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.SectionAppListAdapter;
import com.fenneza.appstore.request.SectionRequest;
import com.fenneza.appstore.protocol.message.ItemGroup;
import com.mellario.cache.ImageCache;
import com.mellario.download2.DownloadItem;
import com.mellario.download2.DownloadTask;
import com.mellario.net2.ErrorCodeException;
import com.mellario.net2.HttpUtil;
import com.mellario.common.CommonUtils;

import java.util.List;

/**
 * 专题详情
 */
public class TopicDetailFragment extends BaseFrameFragment {
	private PullToRefreshListView refreshListView = null;
	private ListView topicListView;
	private SectionAppListAdapter topicAdapter;
	private Button backButton;
	private ImageView topImageView;
	private TextView introTextView;
	private int topicId;
	private String topicTitle, topicImageUrl;
	ImageCache imageCache;

	@Override
	protected final void inflateView(LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.fragment_topic_detail,
				rootLayout, false);
		rootLayout.addView(contentView);

		backButton = (Button) contentView
				.findViewById(R.id.topic_detail_back_btn);
		backButton.setOnClickListener(this);

		topImageView = (ImageView) contentView
				.findViewById(R.id.topic_detail_top_iv);
		// Width -1 is MATCH_PARENT, and the height is 13/36 of the screen width. For example, 1080
		// px wide gives a 390 px header.
		topImageView.setLayoutParams(new RelativeLayout.LayoutParams(-1,
				13 * resources.getDisplayMetrics().widthPixels / 36));
		introTextView = (TextView) contentView
				.findViewById(R.id.topic_detail_introduce_tv);

		refreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.pull_refresh_list);
		contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_in));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_detail_back_btn:
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
		// The back button still reaches super.onClick after onBackPressed.
		super.onClick(v);
	}

	public final void setTopic(int id, String title, String imageUrl) {
		topicId = id;
		topicTitle = title;
		topicImageUrl = imageUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// execute and onData both read imageCache, so it must be set before any load runs.
		imageCache = ImageCache.getInstance(FennezaApplication.context);
		super.onCreate(savedInstanceState);

	}

	@Override
    public final Object execute(int reqType, DownloadItem item, Handler handler) {
    	ItemGroup result = SectionRequest.fetchSection(topicId,0,19);
		String imageUrl = topicImageUrl;
		String key = CommonUtils.hash(imageUrl);
		// An empty hash skips the image. A download error is printed and nothing is cached, which
		// leaves the header without a bitmap.
		if (!TextUtils.isEmpty(key)) {
			Bitmap bitmap = (Bitmap) imageCache.get(key);
			if (bitmap == null) {
				try {
					byte[] imageBytes = HttpUtil.getBytes(imageUrl);
					if (imageBytes != null && imageBytes.length > 0) {
						bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
								imageBytes.length);
					}
				} catch (ErrorCodeException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					imageCache.put(key, bitmap);
				}
			}
		}

    	return result;
    }
    
    @Override
    public final String getFragmentName() {
    	return TopicDetailFragment.class.getSimpleName();
    }
    
    @Override
    public final void onData(int requestId, Object result) {
    	super.onData(requestId, result);
    	ItemGroup topicDetail=(ItemGroup) result;
		// An empty topic shows an error for either request and returns before the adapter is
		// touched, so a refresh with no items keeps the old list.
		if(topicDetail.items==null||topicDetail.items.size()==0){
			showError(requestId, 0);
			return;
		}
		List<DownloadTask> appList=topicDetail.getAppItems();
		switch (requestId) {
		case 1:
			introTextView.setText(topicTitle);
			Bitmap bitmap=(Bitmap) imageCache.get(CommonUtils.hash(topicImageUrl));
			if(bitmap!=null){
				topImageView.setImageBitmap(bitmap);
			}
			refreshListView.setOnRefreshListener(new TopicRefreshListener(this));
			topicListView = refreshListView.getRefreshableView();
			topicListView.setOnItemClickListener(new AppItemClickListener(this));
			topicAdapter = new SectionAppListAdapter(getActivity(), appList,
					topicId);		
			topicListView.setAdapter(topicAdapter);
			topicListView.setOnScrollListener(topicAdapter);
			break;

		case 2:
			// The old adapter is released before it is replaced.
			topicAdapter.release();
			topicAdapter = new SectionAppListAdapter(getActivity(), appList,
					topicId);
			topicListView.setAdapter(topicAdapter);
			topicListView.setOnScrollListener(topicAdapter);
			refreshListView.onRefreshComplete();
			break;
		}
    }
    
    @Override
	public final void onComplete(int requestId, Object result) {
		// A refresh ends its spinner whatever it brought: apps, nothing or an error.
		if (requestId == 2) {
			refreshListView.onRefreshComplete();
		}
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
		// topicAdapter is still null if no data ever arrived.
		if(topicAdapter!=null)topicAdapter.release();
	}
}
