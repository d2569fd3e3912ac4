/*
 * Builds list rows through subclass hooks and fills each row's icon from the image cache or by an
 * asynchronous load. getView reuses a recycled row's holder, stamps it with the position and item,
 * and then calls bindView, which shows a cached bitmap or the default icon and asks the
 * ImageLoader for the image. When a load finishes, the callback scans the visible rows for that
 * position and shows the bitmap from the cache. The list is picked up from getView's parent and
 * from the scroll callbacks, and release drops it along with the callback.
 */
package com.mellario.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mellario.adapter.holder.ViewHolder;
import com.mellario.cache.ImageCache;
import com.mellario.download2.DownloadItem;
import com.mellario.net2.ImageLoader;
import com.mellario.net2.MessageCallback;

import java.util.List;

/**
 * @description 列表基础适配器：行由子类的createHolder/createView/bindView生成和绑定，
 *              行图标通过ImageLoader异步加载。每个适配器同时作为列表的滚动监听器与行内按钮的点击监听器。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements OnScrollListener,
		View.OnClickListener {
	protected Activity activity;
	protected LayoutInflater inflater;
	/**
	 * Null until getView or a scroll callback sets it, and null again after release; icon updates
	 * are skipped while it is null.
	 */
	protected AbsListView listView;
	protected int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	protected List<T> items;
	private ImageLoader imageLoader;

	public BaseListAdapter(Activity activity, List<T> items) {
		this.activity = activity;
		this.items = items;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = new ImageLoader(activity);
		// 图标加载完成的消息单独处理，不进入子类的onMessage
		this.imageLoader.setListener(new MessageCallback() {
			@Override
			public void onMessage(Message msg) {
				// arg1 carries the row position the image was requested for.
				onIconLoaded(msg.arg1);
			}
		});
	}

	protected abstract ViewHolder createHolder();

	protected abstract View createView(int position, ViewHolder holder);

	protected abstract View getIconView(ViewHolder holder);

	protected abstract int getDefaultIconRes();

	/** 绑定行数据；子类绑定完后调用super以加载行图标 */
	protected void bindView(ViewHolder holder) {
		ImageView icon = (ImageView) getIconView(holder);
		if (icon == null || holder.item == null)
			return;
		if (!showIcon(holder)) {
			icon.setImageResource(getDefaultIconRes());
			// Reached only on a cache miss; a null request from createItem leaves the default icon
			// in place.
			DownloadItem request = createItem((DownloadItem) holder.item);
			if (request != null)
				imageLoader.loadImageAt(holder.index, request);
		}
	}

	/** 图标请求项，默认就是行数据本身 */
	protected DownloadItem createItem(DownloadItem item) {
		return item;
	}

	/** 缓存中已有图标时显示它 */
	private boolean showIcon(ViewHolder holder) {
		DownloadItem request = createItem((DownloadItem) holder.item);
		String key = request == null ? null : request.getDecodedUrl();
		if (TextUtils.isEmpty(key))
			return false;
		Bitmap bitmap = (Bitmap) ImageCache.getInstance(activity).get(key);
		if (bitmap == null)
			return false;
		((ImageView) getIconView(holder)).setImageBitmap(bitmap);
		return true;
	}

	private void onIconLoaded(int position) {
		if (listView == null)
			return;
		// Only attached children are checked; a row that scrolled off gets the cached icon when it
		// is bound again.
		for (int i = 0; i < listView.getChildCount(); i++) {
			Object tag = listView.getChildAt(i).getTag();
			if (tag instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) tag;
				if (holder.index == position && holder.item != null && getIconView(holder) != null)
					showIcon(holder);
			}
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (parent instanceof AbsListView)
			listView = (AbsListView) parent;
		ViewHolder holder;
		// Recycled rows keep their holder as the tag, so every row view must come from createView
		// through this branch.
		if (convertView == null) {
			holder = createHolder();
			convertView = createView(position, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Restamped on every bind so that onIconLoaded matches a finished load to the row now
		// showing that position.
		holder.index = position;
		holder.item = getItem(position);
		bindView(holder);
		return convertView;
	}

	public final int firstVisiblePosition() {
		// Without a list, both ends read as 0.
		return listView == null ? 0 : listView.getFirstVisiblePosition();
	}

	public final int lastVisiblePosition() {
		return listView == null ? 0 : listView.getLastVisiblePosition();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.listView = view;
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.listView = view;
	}

	@Override
	public void onClick(View v) {
	}

	/** 释放：不再接收图标加载结果，也不再持有列表 */
	public void release() {
		imageLoader.setListener(null);
		listView = null;
	}
}
