package com.mellario.cache;

import android.content.Context;

import com.mellario.common.CommonUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A memory map of soft references in front of one file per key under cachePath.
 */
public abstract class BaseCache {
	public enum ReferenceType {
		SOFT
	}

	protected String cachePath;
	private final Map<String, SoftReference<Object>> memory;
	/** Files older than this many days are dropped when read; 0 keeps them. */
	private final long maxAgeDays;

	/**
	 * @param maxEntries the most entries held in memory
	 * @param maxAgeDays days a file is kept, 0 for no limit
	 */
	protected BaseCache(final int maxEntries, long maxAgeDays, ReferenceType type) {
		this.maxAgeDays = maxAgeDays;
		// Access-ordered, so the entry read least recently is dropped first once the map holds
		// more than maxEntries.
		this.memory = new LinkedHashMap<String, SoftReference<Object>>(16, 0.75F, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Object>> eldest) {
				// With maxEntries 32, adding a 33rd name drops the oldest from memory. Its file
				// stays on disk.
				return size() > maxEntries;
			}
		};
	}

	protected BaseCache(ReferenceType type) {
		this(32, 0L, type);
	}

	public static File getStorageRoot() {
		return CommonUtils.getStorageRoot();
	}

	/** Mode 1 keeps the files on external storage, mode 0 in the app's cache directory. */
	public final void init(Context context, int mode, String subDir) {
		File dir = mode == 1 ? new File(getStorageRoot(), context.getPackageName() + "/cache/" + subDir)
				: new File(context.getCacheDir(), "cache/" + subDir);
		dir.mkdirs();
		// init must run before get or put, which build file paths from cachePath.
		cachePath = dir.getPath();
	}

	protected abstract Object readFile(File file) throws IOException;

	protected abstract void writeFile(File file, Object data);

	protected abstract String keyFor(Object key);

	protected final void writeBytes(File file, byte[] data, int length) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data, 0, length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(out);
		}
	}

	protected static void closeStream(Closeable c) {
		CommonUtils.closeQuietly(c);
	}

	private File fileFor(String name) {
		return new File(cachePath, name);
	}

	/** The value in memory, else read from its file; null when there is none. */
	public final synchronized Object get(String key) {
		// Memory and files are both keyed by keyFor(key), not by the raw key.
		String name = keyFor(key);
		SoftReference<Object> ref = memory.get(name);
		Object value = ref == null ? null : ref.get();
		if (value == null) {
			File file = fileFor(name);
			// With maxAgeDays 7, a file older than 604800000 ms is deleted before the read.
			if (maxAgeDays > 0 && System.currentTimeMillis() - file.lastModified() > maxAgeDays * 86400000L) {
				file.delete();
			}
			if (file.exists()) {
				try {
					value = readFile(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed or null read is not kept in memory, so the next get tries the file
				// again.
				if (value != null) {
					memory.put(name, new SoftReference<Object>(value));
				}
			}
		}
		return value;
	}

	/** Keeps the value in memory and writes it to its file. */
	public final void put(String key, Object value) {
		put(key, value, value);
	}

	/** Keeps value in memory; fileData, when not null, is written to the key's file. */
	public final synchronized void put(String key, Object value, Object fileData) {
		String name = keyFor(key);
		// The memory entry is replaced even when fileData is null, which leaves the file as it
		// was.
		memory.put(name, new SoftReference<Object>(value));
		if (fileData != null) {
			writeFile(fileFor(name), fileData);
		}
	}

	/** Writes the value held in memory for the key to its file. */
	public final synchronized void commit(String key) {
		String name = keyFor(key);
		SoftReference<Object> ref = memory.get(name);
		Object value = ref == null ? null : ref.get();
		if (value != null) {
			writeFile(fileFor(name), value);
		}
	}

	/** true when the key's file exists and was written less than ms ago. */
	public final boolean isFresh(String key, long ms) {
		File file = fileFor(keyFor(key));
		// Ignores the memory entries and maxAgeDays. Only the file's age counts.
		return file.exists() && System.currentTimeMillis() - file.lastModified() < ms;
	}
}
