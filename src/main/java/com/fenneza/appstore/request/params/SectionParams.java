/*
 * Section paging fields sent under keys 1500, 1502 and 1503, plus the protocol version;
 * sectionName has no key and is read by SectionRequest.readCache.
 */
package com.fenneza.appstore.request.params;

import com.mellario.common.AppConstants;
import com.mellario.codec.BinaryField;

public final class SectionParams extends BaseParams {
	
	/**
	 * SectionRequest.fetchSection builds its params through this; without it, protocolVersion
	 * stays 0.
	 */
	public final SectionParams configure(int sectionId, int page,
			int pageSize) {
		this.protocolVersion = AppConstants.PROTOCOL_VERSION ;
		this.sectionId = sectionId ;
		this.page = page ;
		this.pageSize = pageSize ;
		return this ;
	}
	
	@BinaryField(key=1500)
	public int sectionId ;
	

	@BinaryField(key=1502)
	public int page ;
	
	@BinaryField(key=1503)
	public int pageSize ;
	
	@BinaryField(key=56)
	private byte protocolVersion ;

	public String sectionName ;
}
