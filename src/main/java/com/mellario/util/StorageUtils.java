package com.mellario.util;

import com.mellario.common.KeyHasher;

import java.io.File;

public final class StorageUtils {

	public static File getExternalDir() {
		return KeyHasher.getStorageRoot();
	}
}
