/*
 * List adapter over download tasks that redraws single visible rows when download or package
 * events arrive. The constructor registers it with the download manager and package receiver, and
 * release unregisters both; a task is matched to a row by scanning the list's on-screen children
 * for a holder whose bound task has the same appId and versionCode. Download messages rebind that
 * row, or redraw the whole list, and are dropped during a fling away from the list ends; package
 * events look the task up in the item registry first.
 */
package com.mellario.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.widget.AbsListView.OnScrollListener;

import com.mellario.adapter.holder.ViewHolder;
import com.mellario.cache.ItemRegistry;
import com.mellario.util.MessageUtil;
import com.mellario.download.DownloadListener;
import com.mellario.download.DownloadManager;
import com.mellario.download2.DownloadTask;
import com.mellario.receiver.PackageListener;
import com.mellario.receiver.PackageReciver;

import java.util.List;

/**
 * @description 带应用状态更新的列表基础适配器，用于需要显示与系统应用状态有关的项
 * 
 */
public abstract class ItemListAdapter extends BaseListAdapter<DownloadTask> implements DownloadListener, PackageListener{
    public ItemListAdapter(Activity activity, List<DownloadTask> items) {
        super(activity, items);
        DownloadManager.addListener(this);// 注册下载服务数据更新监听器
        PackageReciver.addListener(this);
    }
    
    protected abstract void bindHolder(ViewHolder holder, DownloadTask item);
    
    /** 查找holder */
    private ViewHolder findHolder(int appId, int versionCode) {
        ViewHolder holder = null;

        // App id -1 marks an item that is never matched, the same value ItemRegistry refuses to
        // store.
        if (appId == -1 || listView == null)
            return null;

        // Only rows currently attached as children are scanned, so an item scrolled off screen
        // yields null and nothing is redrawn.
        int count = this.listView.getChildCount();

        for (int index = 0;; index++) {
            if (index >= count)
                return null;
            holder = (ViewHolder) listView.getChildAt(index).getTag();
            // Children without a holder tag are skipped rather than ending the search.
            if (holder == null)
                continue;
            DownloadTask info = (DownloadTask) holder.item;
            // A holder matches only when both appId and versionCode agree; the same versionCode under another
            // appId is a different item.
            if ((info != null) && (info.appId == appId) && (info.versionCode == versionCode))
                return holder;
        }
    }

    /** 刷新条目 */
    private void refreshItem(final String name, final int versionCode) {
        DownloadTask item = ItemRegistry.getInstance().find(name, versionCode);
        if (item == null)
            return;

        ViewHolder holder = findHolder(item.appId, versionCode);
        if (holder == null)
            return;

        bindHolder(holder, item);
    }

    /**
     * 列表快速滚动且可见区域不在列表首尾附近时，不刷新视图。
     */
    @Override
    public final void onMessage(Message msg) {
        if ((scrollState == OnScrollListener.SCROLL_STATE_FLING) && (listView != null)) {
            // With 20 items, a fling showing positions 8 to 12 returns early because 8 > 3 and 12
            // < 17; one showing 15 to 19 still updates since 19 is not below 17.
            if ((firstVisiblePosition() > 3) && (lastVisiblePosition() < getCount() - 3))
                return;
        }

        DownloadTask item = (DownloadTask) msg.obj;
        if ((item == null) || (item.name == null))
            return;

        ViewHolder holder = findHolder(item.appId, item.versionCode);
        if (holder == null || holder.item == null)// 应用项hold已不存在
            return;

        switch (msg.what) {
        case 1001:
            bindHolder(holder, item);
            break;
        // Code 1000 shows the error text from the message bundle's "info:err" entry, when present,
        // before rebinding the row.
        case 1000:
            Bundle bundle = msg.getData();
            String errMsg = bundle.getString("info:err");
            if (errMsg != null)
                MessageUtil.show(errMsg);
            bindHolder(holder, item);
            break;
        case 1002:
            // Code 1002 redraws every row instead of only the matched holder; any other code is
            // ignored.
            notifyDataSetChanged();
            break;
        }
    }
    
    @Override
    public final void release() {
        super.release();
        DownloadManager.removeListener(this);
        PackageReciver.removeListener(this);
    }

    @Override
    public void onPackageInstalled(String packageName, int versionCode) {
        refreshItem(packageName, versionCode);
    }

    @Override
    public void onPackageRemoved(String packageName, int versionCode, int scope) {
        // Both the version code and the scope are refreshed, since each may be on screen as its own
        // row.
        refreshItem(packageName, versionCode);
        refreshItem(packageName, scope);
    }

}
