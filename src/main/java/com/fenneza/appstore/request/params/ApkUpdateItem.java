/*
 * Holds one app's id, version code and package name under keys 2000, 2001 and 2003, as an element
 * of the update query's list.
 */
package com.fenneza.appstore.request.params;

import com.mellario.codec.BinaryField;

public final class ApkUpdateItem {
	
	public ApkUpdateItem() {
		
	}
	
	/**
	 * Called with a task's appId, versionCode and package name.
	 */
	public ApkUpdateItem(int appId, int versionCode, String packageName) {
		this.appId = appId ;
		this.versionCode = versionCode ;
		this.packageName = packageName ;
	}

	@BinaryField(key=2000)
	public int appId ;
	
	@BinaryField(key=2001)
	public int versionCode ;

	@BinaryField(key=2003)
	public String packageName ;
}
