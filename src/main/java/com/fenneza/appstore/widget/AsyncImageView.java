/*
 * Shows a cached bitmap at once when there is one. Otherwise it shows the placeholder and asks an
 * ImageLoader, made on first use, for the image. When the loader reports back, the cache is
 * checked again for the item that was set last.
 */
package com.fenneza.appstore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenneza.appstore.protocol.message.TaggedItem;
import com.mellario.cache.ImageCache;
import com.mellario.download2.DownloadItem;
import com.mellario.download2.DownloadTask;
import com.mellario.net2.ImageLoader;
import com.mellario.net2.MessageCallback;

/**
 * 通过ImageLoader异步加载图片的ImageView，加载完成前显示占位图
 */
public class AsyncImageView extends ImageView implements MessageCallback {
	private int placeholder;
	private DownloadItem item;
	private ImageLoader loader;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setPlaceholder(int resId) {
		placeholder = resId;
		setImageResource(resId);
	}

	/** 应用图标 */
	public final void setTask(DownloadTask task) {
		setItem(task);
	}

	/** rotate为true时横图转为竖图 */
	public final void setTaggedItem(TaggedItem item, boolean rotate) {
		load(item, rotate);
	}

	public final void setItem(DownloadItem item) {
		load(item, false);
	}

	private void load(DownloadItem item, boolean rotate) {
		this.item = item;
		// A cache hit skips both the placeholder and the loader request.
		if (showCached())
			return;
		if (placeholder != 0)
			setImageResource(placeholder);
		// One loader per view, reused for later items, with this view as its listener.
		if (loader == null) {
			loader = new ImageLoader(getContext());
			loader.setListener(this);
		}
		loader.loadImage(item, rotate);
	}

	private boolean showCached() {
		String key = item.getDecodedUrl();
		// An empty decoded url skips the cache and counts as a miss.
		Bitmap bitmap = TextUtils.isEmpty(key) ? null
				: (Bitmap) ImageCache.getInstance(getContext()).get(key);
		if (bitmap != null)
			setImageBitmap(bitmap);
		return bitmap != null;
	}

	@Override
	public void onMessage(Message msg) {
		// The message itself is not read. If another item was set meanwhile, only that item's
		// cached image can show.
		showCached();
	}
}
