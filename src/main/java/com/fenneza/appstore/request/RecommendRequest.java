/*
 * Requests recommendation data, with a cache key built from section id and page size. When the
 * request throws ErrorCodeException, it decodes the cached bytes instead.
 */
package com.fenneza.appstore.request;

import com.fenneza.appstore.request.params.RecommendParams;
import com.mellario.codec.CachedLoader;
import com.mellario.codec.TypedDecoder;
import com.mellario.net2.ErrorCodeException;

/**
 * 根据服务器协议，请求推荐数据
 *
 */
final class RecommendRequest extends CachedLoader {
	RecommendParams params ;

	public RecommendRequest(RecommendParams params) {
		this.params = params ;
	}

	@Override
	protected Object createResult() {
		 // The byte argument only selects the package-visible constructor; its value is unused.
		 return new RecommendResponse((byte) 0);
	}

	@Override
	protected String cacheKey() {
		return "recommend_" + params.sectionId + "_" + params.pageSize ;
	}
	
	public final RecommendResponse fetchRecommend(Object sendMessage, String requestPath) {
		RecommendResponse result = null ;
		try {
			result = (RecommendResponse)fetch(sendMessage, requestPath) ;
		} catch (ErrorCodeException e) {
			// 请求失败时改用缓存数据
			try {
				// If readCache returns null, data.length throws; the inner catch prints it and the
				// method returns null.
				byte[] data = readCache() ;
				TypedDecoder<RecommendResponse> decoder = new TypedDecoder<RecommendResponse>() ;
				result = decoder.decode(data, 0, data.length, RecommendResponse.class) ;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		return result ;
	}
}
