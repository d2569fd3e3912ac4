/*
 * Holds the decoded app item list and converts it to download tasks through AppItem.toAppInfo.
 * getApps builds the converted list on its first call and returns that same list afterwards. It
 * returns null while itemList is null or empty, and each such call tries the conversion again.
 */
package com.fenneza.appstore.protocol.message;

import com.mellario.codec.BinaryField;
import com.mellario.download2.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class AppListHolder {
    @BinaryField(key = 3514)
    private List<AppItem> itemList;
    
    private List<DownloadTask> cachedApps;
    
    /**
     * @return 转换后的下载任务列表，首次调用时生成并缓存
     */
    public final List<DownloadTask> getApps() {
        if (cachedApps != null) {
            return cachedApps;
        } else {
            if (itemList != null && itemList.size() > 0) {
                cachedApps = new ArrayList<DownloadTask>();
                for (AppItem ai : itemList) {
                    cachedApps.add(AppItem.toAppInfo(ai));
                }
            }
        }
        
        return cachedApps;
    }
}
