/*
 * Builds the update query: one ApkUpdateItem per download task, listed under key 1544, plus the
 * protocol version under key 56.
 */
package com.fenneza.appstore.request.params;

import com.mellario.common.AppConstants;
import com.mellario.codec.BinaryField;
import com.mellario.download2.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public final class ApkUpdateParams extends BaseParams {
	
	/**
	 * Each item is written as its own record under elementKey 600.
	 */
	@BinaryField(key=1544, elementKey=600)
	private List<ApkUpdateItem> items ;
	
	@BinaryField(key=56)
    private byte protocolVersion ;

	// 如果有就更新
	public final ApkUpdateParams setItems(List<DownloadTask> updates) {
		protocolVersion = AppConstants.PROTOCOL_VERSION ;
		// With null or no updates, items is left untouched, which is null on a new instance; each
		// non-empty call replaces it with a fresh list.
		if (updates != null && updates.size() > 0) {
			items = new ArrayList<ApkUpdateItem>() ;
			for (DownloadTask item : updates) {
				items.add(new ApkUpdateItem(item.appId, item.versionCode, item.name)) ;
			}
		}
		return this ;
	}
}
