/*
 * Adds endless paging and a per-row download button to an item list adapter. While more pages may
 * exist, one extra footer row of type -2 ends the list. Drawing the footer runs fetchItems on a
 * network thread, and the result comes back on the UI thread, where it is appended or marks the
 * load as failed in the shared PageLoadState. After a failure the footer starts no more loads
 * until it is tapped.
 */
package com.fenneza.appstore.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellario.adapter.ItemListAdapter;
import com.mellario.adapter.holder.ViewHolder;
import com.mellario.common.CommonUtils;
import com.mellario.download.DownloadManager;
import com.mellario.download2.DownloadTask;
import com.mellario.threadpool.ThreadPools;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 应用列表适配器：行内下载按钮按任务状态操作；还有更多时列表末尾是加载行(类型-2)，
 *              显示到它时在后台加载下一页
 */
public abstract class BaseAppListAdapter extends ItemListAdapter {
	/**
	 * Captures the text between one pair of braces; braces do not nest.
	 */
	private static final Pattern HIGHLIGHT = Pattern.compile("\\{([^}]*)\\}");
	protected boolean footerShown;
	private boolean moreData;
	private boolean loading;

	public BaseAppListAdapter(Activity activity, List<DownloadTask> items) {
		super(activity, items);
		// An empty or null first list means no footer and no paging.
		moreData = items != null && !items.isEmpty();
		footerShown = hasMore();
	}

	/** 是否还有下一页 */
	protected boolean hasMore() {
		return moreData;
	}

	/** 在后台线程加载下一页，返回List<DownloadTask>，失败返回null */
	protected Object fetchItems() throws Exception {
		return null;
	}

	/** 行数，含加载行 */
	protected final int getItemCount() {
		return getCount();
	}

	@Override
	public int getCount() {
		return super.getCount() + (footerShown ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < super.getCount() ? super.getItem(position) : null;
	}

	@Override
	public int getItemViewType(int position) {
		return position < super.getCount() ? 0 : -2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// After a failure the footer only shows the error, so no request goes out until a tap
		// clears the flag.
		if (getItemViewType(position) == -2 && !PageLoadState.isFailed())
			loadNextPage();
		return view;
	}

	private void loadNextPage() {
		// Keeps repeated footer redraws from sending a second request while one is running.
		if (loading)
			return;
		loading = true;
		ThreadPools.submitNetwork(new Runnable() {
			@Override
			public void run() {
				Object page = null;
				try {
					page = fetchItems();
				} catch (Exception e) {
					// A thrown exception leaves page null, and that is handled as a failed load.
					e.printStackTrace();
				}
				final Object result = page;
				// Appending items and notifying the list must happen on the UI thread, so the
				// result is posted back there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPageLoaded(result);
					}
				});
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void onPageLoaded(Object page) {
		loading = false;
		PageLoadState.failed = page == null;
		if (page != null) {
			List<DownloadTask> list = (List<DownloadTask>) page;
			items.addAll(list);
			// An empty page ends paging and drops the footer. A failure leaves the items and the
			// footer as they were.
			moreData = !list.isEmpty();
			footerShown = hasMore();
		}
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof ViewHolder && ((ViewHolder) tag).state != -2) {
			handleItemAction((ViewHolder) tag);
		} else if (PageLoadState.isFailed()) {
			// 加载行：出错后点击重试
			PageLoadState.failed = false;
			// The redraw runs getView for the footer again, and that starts a new load.
			notifyDataSetChanged();
		}
		super.onClick(v);
	}

	/** 行内下载按钮：按任务状态下载、暂停、继续、重试、安装或打开 */
	protected void handleItemAction(ViewHolder holder) {
		DownloadTask task = (DownloadTask) holder.item;
		// Pause and resume change the state here and then go through startTask; the default state
		// and state 5 start the task as it is.
		switch (task.getState()) {
		case DownloadTask.STATE_DOWNLOADING:
			task.setState(DownloadTask.STATE_PAUSED);
			DownloadManager.startTask(activity, task);
			break;
		case DownloadTask.STATE_PAUSED:
		case DownloadTask.STATE_FAILED:
			task.setState(DownloadTask.STATE_DOWNLOADING);
			DownloadManager.startTask(activity, task);
			break;
		case DownloadTask.STATE_DEFAULT:
		case 5:
			DownloadManager.startTask(activity, task);
			break;
		case DownloadTask.STATE_FINISHED:
			CommonUtils.install(activity, task.extra);
			break;
		case 6:
			CommonUtils.launch(activity, task.name);
			break;
		}
	}

	/** 去掉高亮标记{}后显示 */
	protected final void setPlainText(TextView view, String text) {
		view.setText(text == null ? null : text.replaceAll("[{}]", ""));
	}

	/** 去掉{}并将其中的文字标为高亮色 */
	protected final void setHighlightedText(TextView view, String text) {
		if (text == null || text.indexOf('{') == -1) {
			view.setText(text);
			return;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(text.replaceAll("[{}]", ""));
		Matcher matcher = HIGHLIGHT.matcher(text);
		int matchIndex = 0;
		while (matcher.find()) {
			// 减去此前已去掉的括号
			int spanStart = matcher.start(1) - (matchIndex * 2) - 1;
			ssb.setSpan(new ForegroundColorSpan(Color.rgb(253, 106, 3)), spanStart, spanStart
					+ matcher.group(1).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			matchIndex++;
		}
		view.setText(ssb);
	}
}
