/*
 * Singleton cache of raw byte arrays, created lazily under the class lock, with init receiving 1
 * when a storage root exists and 0 otherwise. Keys are made file-safe by replacing separators, and
 * the same transform is applied to file names when deleting by prefix. Files are read whole into
 * one array, and empty data is never written.
 */
package com.mellario.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文本缓存
 * 
 */
public final class FileCache extends BaseCache {
	public boolean enabled = false;
	private static FileCache instance;

	private FileCache() {
		super(10, 30L, ReferenceType.SOFT);
	}

	public synchronized static FileCache getInstance(Context context) {
		if (instance == null) {
			instance = new FileCache();
			if (getStorageRoot() != null)
				instance.init(context, 1, "byte");
			else
				instance.init(context, 0, "byte");
		}
		return instance;
	}

	private static String sanitizeKey(String rkey) {
		if (!TextUtils.isEmpty(rkey))
			rkey = rkey.replaceAll("[.:/,%?&= ]", "+").replaceAll("[+]+", "+");
		return rkey;
	}

	@SuppressWarnings("resource")
	@Override
	protected final Object readFile(File bytesFile) throws IOException {
		byte[] result = null;
		if (bytesFile != null && bytesFile.length() != 0) {
			BufferedInputStream tmpBuffer = new BufferedInputStream(
					new FileInputStream(bytesFile));
			long size = bytesFile.length();
			// The array length is an int, so sizes above Integer.MAX_VALUE are rejected before the
			// cast.
			if (size > 0x7fffffff)
				throw new IOException(
						"Cannot read files larger than 2147483647 bytes");
			result = new byte[(int) size];
			tmpBuffer.read(result, 0, result.length);
			tmpBuffer.close();
		}
		return result;
	}

	@Override
	public final String keyFor(Object key) {
		return sanitizeKey((String) key);
	}

	@Override
	protected final void writeFile(File file, Object data) {
		byte[] result = (byte[]) data;
		if (result != null && result.length != 0)
			writeBytes(file, result, result.length);
	}

	public final synchronized void removeWithPrefix(String prefix) {
		for (File mFile : new File(cachePath).listFiles()) {
			String mFileName = mFile.getName();
			if (sanitizeKey(mFileName).startsWith(sanitizeKey(prefix)))
				mFile.delete();
		}
	}
}
