/*
 * Loads the category frame through a cached loader keyed by client id and returns its entries. If
 * the base loader then reports the cache stale, it queues a FrameRefreshTask that fetches again in
 * the background.
 */
package com.fenneza.appstore.request;

import com.fenneza.appstore.protocol.message.CategoryInfo;
import com.fenneza.appstore.protocol.message.EntryList;
import com.mellario.common.AppConstants;
import com.mellario.codec.CachedLoader;
import com.mellario.threadpool.ThreadPools;

import java.util.List;

public final class FrameRequest extends CachedLoader {
	private boolean refreshing;

	private FrameRequest() {
	}

	public static List<CategoryInfo> fetchFrame(final Object data) {
		FrameRequest request = new FrameRequest() ;
		EntryList response = (EntryList)request.fetch(data, "/appstore/frame") ;
		if (response == null || response.entries == null || response.entries.size() <= 0) {
			return null ;
		} else {
			// 强制刷新标识
			request.refreshing = true ;
			// refreshing is set first so that isFresh defers to the base check here and in the
			// background fetch; during the first fetch it answers true.
			if (!request.isFresh()) {
				ThreadPools.submitNetwork(new FrameRefreshTask(request, data));
			}
			
			return response.entries ;
		}

	}

	@Override
	protected Object createResult() {
		return new EntryList() ;
	}
	
	@Override
	protected boolean isFresh() {
		return refreshing ? super.isFresh() : true ;
	}

	@Override
	protected String cacheKey() {
		return "Frame_" + AppConstants.CLIENT_ID ;
	}

}
