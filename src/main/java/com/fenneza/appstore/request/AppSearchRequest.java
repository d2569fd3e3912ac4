/*
 * Sends search parameters to the search path with no cache layer and decodes the whole reply into
 * an AppListHolder through one shared decoder.
 */
package com.fenneza.appstore.request;

import com.fenneza.appstore.protocol.message.AppListHolder;
import com.fenneza.appstore.request.params.SearchParams;
import com.mellario.codec.TypedDecoder;
import com.mellario.net2.ObjectRequester;

public final class AppSearchRequest {
	
	private static final TypedDecoder<AppListHolder> decoder = new TypedDecoder<AppListHolder>() ;
	
	public static AppListHolder fetchSearchResult(SearchParams params) throws IllegalAccessException, InstantiationException {
		ObjectRequester requester = new ObjectRequester() ;
		byte[] data = requester.request(params, "/massistSearch/appstore") ;
		
		// A null or empty reply yields null; anything else is decoded from byte 0 over its full
		// length.
		if (data == null || data.length <= 0) {
			return null ;
		} else {
			AppListHolder result = decoder.decode(data, 0, data.length, AppListHolder.class) ;
			result.getApps() ;
			return result ;
		}
	}
}
