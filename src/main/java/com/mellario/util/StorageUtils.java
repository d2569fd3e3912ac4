/*
 * Returns the external storage root, or null when storage is not mounted.
 */
package com.mellario.util;

import com.mellario.common.CommonUtils;

import java.io.File;

public final class StorageUtils {

	public static File getExternalDir() {
		return CommonUtils.getStorageRoot();
	}
}
