/*
 * Search request fields. The class does not extend BaseParams, so it has no client id field.
 * configure fills the keyword, paging, the app language and the protocol version.
 */
package com.fenneza.appstore.request.params;

import com.mellario.MP_Application;
import com.mellario.common.AppConstants;
import com.mellario.codec.BinaryField;

public final class SearchParams {
	/***
	 * 搜索关键字
	 */
	@BinaryField(key=3502)
	public String keyword ;
	/***
	 * 第几页
	 */
	@BinaryField(key=1502)
	public int page ;
	
	@BinaryField(key=1503)
	public int pageSize ;
	
	@BinaryField(key=56)
	public byte protocolVersion ;
	/**
	 * 语言
	 */
	@BinaryField(key=80)
	public char language ;

	/**
	 * 搜索类型，默认0
	 */
	@BinaryField(key=15222)
	public int searchType = 0 ;

	public final SearchParams configure(String keyword, int page, int pageSize) {
		this.keyword = keyword ;
		this.page = page ;
		this.pageSize = pageSize ;
		this.language = MP_Application.LANGUAGE ;
		protocolVersion = AppConstants.PROTOCOL_VERSION ;
		return this ;
	}
}
