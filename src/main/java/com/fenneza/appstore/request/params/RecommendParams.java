/*
 * Paging and section fields for a recommendation request, set together by configure.
 */
package com.fenneza.appstore.request.params;

import com.mellario.common.AppConstants;
import com.mellario.codec.BinaryField;

public final class RecommendParams extends BaseParams {
	
	@BinaryField(key=1605)
	public int pageIndex ;
	
	@BinaryField(key=1602)
	public int pageSize ;
	
	@BinaryField(key=2000)
	public int sectionId ;
	
	@BinaryField(key=56)
	private byte protocolVersion ;

	/**
	 * The categoryId argument is stored as sectionId under key 2000; protocolVersion stays 0 until
	 * this runs.
	 */
	public final RecommendParams configure(int categoryId, int pageIndex, int pageSize) {
		protocolVersion = AppConstants.PROTOCOL_VERSION ;
		this.pageIndex = pageIndex ;
		this.pageSize = pageSize ;
		this.sectionId = categoryId ;
		return this ;
	}
}
