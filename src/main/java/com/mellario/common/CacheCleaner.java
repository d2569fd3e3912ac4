package com.mellario.common;

public final class CacheCleaner {

	/** Asks for the memory left by finished downloads to be reclaimed. */
	public static void clean() {
		// This is only a hint, and the VM may ignore it.
		System.gc();
	}
}
