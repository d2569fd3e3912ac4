/*
 * Request fields for one app's detail, each encoded under its key; protocolVersion is filled in at
 * construction.
 */
package com.fenneza.appstore.request.params;

import com.mellario.common.AppConstants;
import com.mellario.codec.BinaryField;
import com.mellario.download2.DownloadTask;

public final class AppDetailParams extends BaseParams{
	@BinaryField(key=2000)
	public int categoryId ;
	
	/**
	 * 第几页
	 */
	@BinaryField(key=2001)
	public int pageIndex ;
	
	@BinaryField(key=2003)
	public String packageName ;
	
	@BinaryField(key=2033)
	public int versionCode ;
	
	@BinaryField(key=2039)
	public String appName ;
	
	@BinaryField(key=2040)
	public String appKey ;
	
	@BinaryField(key=2041)
	public byte platform ;
	
	@BinaryField(key=56)
	public byte protocolVersion = AppConstants.PROTOCOL_VERSION ;
	
	/**
	 * appInfo has no BinaryField key, unlike the other fields, and carries a DownloadTask beside
	 * the request.
	 */
	public DownloadTask appInfo ;
	
}
