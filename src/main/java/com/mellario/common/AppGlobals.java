/*
 * Two process-wide static strings; each is null until assigned.
 */
package com.mellario.common;

public final class AppGlobals {
	public static String requestExtra;
	public static String channelToken;
}
