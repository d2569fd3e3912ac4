/*
 * Posts the update query to the apkUpdate path and decodes the reply's item list under key 1545.
 * Each AppItem becomes a DownloadTask. Tasks the user chose to ignore are dropped, using a
 * CountedLabel list read from preferences that pairs a package name with a version code.
 */
package com.fenneza.appstore.request;

import com.fenneza.appstore.cache.CountedLabel;
import com.fenneza.appstore.protocol.message.AppItem;
import com.fenneza.appstore.request.params.ApkUpdateParams;
import com.fenneza.appstore.util.PrefUtils;
import com.mellario.codec.BinaryField;
import com.mellario.download2.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public final class ApkUpdateResponse {

	@BinaryField(key=1545)
	private List<AppItem> items ;
	
	@SuppressWarnings("unchecked")
	public static List<DownloadTask> fetchUpdates(ApkUpdateParams params) {
		ApkUpdateRequest request = new ApkUpdateRequest();
		ApkUpdateResponse response = (ApkUpdateResponse)request.fetch(params, "/appstore/apkUpdate") ;
		List<AppItem> items ;
		// Null means no reply, a null list or an empty list; items is assigned inside the
		// condition for use in the loop.
		if (response == null || response.items == null || (items = response.items).size() <= 0) {
			return null ;
		}
		
		int size = items.size() ;
		List<DownloadTask> list = new ArrayList<DownloadTask>(size) ;
		
		// label holds a package name and count holds a version code; a null list keeps every item.
		List<CountedLabel> labels = (List<CountedLabel>) PrefUtils.getObject("pref_ingore_update") ;

		for (int i = 0; i < size; i++) {
			DownloadTask item = AppItem.toAppInfo(items.get(i)) ;
			// 去除忽略的配置
			if (labels != null) {
				// 不存在中才添加
				boolean add = true ;
				int labelSize = labels.size() ;
				for (int j = 0; j < labelSize; j++) {
					String packageName = labels.get(j).label ;
					int versionCode = labels.get(j).count ;
					// Both must match: ignoring ("a.b", 5) drops a.b at version 5 but keeps it at
					// version 6; if every item matches, an empty list is returned rather than
					// null.
					if (packageName.equals(item.name) && versionCode == item.versionCode) {
						add = false ;
						break ;
					}
				}
				if (add) list.add(item) ;
			} else {
				list.add(item) ;
			}
		}

		return list ;
	}

}
