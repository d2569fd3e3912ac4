package com.mellario.common;

/**
 * Block downloads read this on every chunk request, not once per download.
 */
public final class NetConfig {
	/** true: APKs are fetched from the direct download host instead of through the store. */
	public static boolean directLink;
}
