/*
 * Groups download items together with a start index and a total count. getAppItems and
 * getDetailItems each copy items into a new list cast to DownloadTask or to DetailItem. Each cast
 * requires every item to be of that type, and an empty group gives an empty list.
 */
package com.fenneza.appstore.protocol.message;

import com.mellario.codec.BinaryField;
import com.mellario.download2.DownloadItem;
import com.mellario.download2.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载项组件集合.
 */
public final class ItemGroup {
    /**
     * 下载项列表.
     */
    public List<DownloadItem> items = new ArrayList<DownloadItem>();
    
    @BinaryField(key = 1523)
    public int startIndex;
    @BinaryField(key = 1554)
    public int totalCount;
    
    public final List<DownloadTask> getAppItems() {
        List<DownloadTask> apps = new ArrayList<DownloadTask>();
        
        // A single item of another type throws ClassCastException at that element, and no list is
        // returned.
        for (DownloadItem item : items) {
            apps.add((DownloadTask) item);
        }
        
        return apps;
    }
    
    public final List<DetailItem> getDetailItems() {
        List<DetailItem> details = new ArrayList<DetailItem>();
        for (DownloadItem item : items) {
            details.add((DetailItem) item);
        }
        
        return details;
    }
}
