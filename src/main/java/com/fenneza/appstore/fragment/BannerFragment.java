/*
 * Shows one full-size banner image that opens its target when tapped. setTarget must run before
 * onCreateView, because both the image and the click action depend on the target's type. A
 * DownloadTask takes its image from the origin field of its attached CachedAppRecord and opens the
 * app detail. A DetailItem uses its imageUrl and starts TopicDetailActivity with its index, author
 * and image URL. Any other target produces an image with no URL and a click that does nothing.
 */
package com.fenneza.appstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.TopicDetailActivity;
import com.fenneza.appstore.cache.CachedAppRecord;
import com.fenneza.appstore.protocol.message.DetailItem;
import com.fenneza.appstore.util.AppUtils;
import com.fenneza.appstore.widget.AsyncImageView;
import com.mellario.download2.DownloadItem;
import com.mellario.download2.DownloadTask;

public class BannerFragment extends ResourceFragment {
	private DownloadItem target;

	public final void setTarget(DownloadItem target) {
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		if (target instanceof DownloadTask) {
			AppUtils.openAppDetail(getActivity(),(DownloadTask)target, false);
		} else if (target instanceof DetailItem) {
			Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
			intent.putExtra("id", ((DetailItem) target).index);
			intent.putExtra("des", ((DetailItem) target).author);
			intent.putExtra("imageUrl", ((DetailItem) target).imageUrl);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AsyncImageView imageView = new AsyncImageView(getActivity());
		imageView
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setPlaceholder(R.drawable.banner_default);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(this);
		if (target instanceof DownloadTask) {
			// The task's listener object must be a CachedAppRecord here, or the cast throws.
			String imageUrl = ((CachedAppRecord) ((DownloadTask) target)
					.getListener()).origin;
			DownloadItem item = new DownloadItem();
			item.setUrl(imageUrl);
			imageView.setItem(item);
		} else if (target instanceof DetailItem) {
			String imageUrl = ((DetailItem) target).imageUrl;
			DownloadItem item = new DownloadItem();
			item.setUrl(imageUrl);
			imageView.setItem(item);
		}
		return imageView;
	}

}
