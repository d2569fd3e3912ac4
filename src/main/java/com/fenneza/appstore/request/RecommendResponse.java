/*
 * Holds the recommendation item list under key 1514 and turns a fetched response into
 * DownloadTasks, one per AppItem, in order.
 */
package com.fenneza.appstore.request;

import com.fenneza.appstore.protocol.message.AppItem;
import com.fenneza.appstore.request.params.RecommendParams;
import com.mellario.codec.BinaryField;
import com.mellario.download2.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class RecommendResponse {
	@BinaryField(key=1514)
	private List<AppItem> items ;

	private RecommendResponse() {}

	RecommendResponse(byte b) {
		this() ;
	}

	public static List<DownloadTask> fetchRecommendations(RecommendParams params) {
		RecommendRequest request = new RecommendRequest(params) ;
		RecommendResponse response = request.fetchRecommend(params, "/appstore/recommend") ;
		// Null is returned for a failed fetch, a null list or an empty list, so callers get either
		// null or a non-empty list.
		if (response != null && response.items != null && response.items.size() > 0) {
			List<AppItem> items = response.items ;
			int size = items.size() ;
			List<DownloadTask> list = new ArrayList<DownloadTask>(size) ;
			for (int i = 0; i < size; i++) {
				list.add(AppItem.toAppInfo(items.get(i))) ;
			}
			return list ;
		} else {
			return null ;
		}
	}
	
}
