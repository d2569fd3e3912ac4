package com.fenneza.appstore.request;

import android.text.TextUtils;

import com.fenneza.appstore.protocol.message.AppListResponse;
import com.fenneza.appstore.request.params.AppDetailParams;
import com.mellario.codec.CachedLoader;

public final class AppDetailRequest extends CachedLoader {
	
	private AppDetailParams request;

	private AppDetailRequest(AppDetailParams request) {
		this.request = request ;
	}
	
	public static AppListResponse fetchDetail(AppDetailParams request) {
		AppDetailRequest param = new AppDetailRequest(request) ;
		// The response is cast to AppListResponse, which holds only because createResult below
		// builds that type.
		AppListResponse response = (AppListResponse)param.fetch(request, "/appstore/appDetail") ;
		if (response != null && !TextUtils.isEmpty(response.serverTime)) {
			// Rewrites literal backslash-n backslash-r sequences in the server time into real CR
			// LF line breaks.
			response.serverTime = response.serverTime.replaceAll("\\\\n\\\\r", "\\\r\\\n") ;
		}
		return response ;
	}

	@Override
	protected Object createResult() {
		return new AppListResponse();
	}

	@Override
	protected String cacheKey() {
		// platform is a byte cast to int so the key shows its number, not a char.
		return "detail_" + request.categoryId + "_" + request.appKey + "_" + (int) request.platform ;
	}
}
