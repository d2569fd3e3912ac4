package com.mellario.common;

public final class AppConstants {
	/** Sent with requests as the client id (field 83). */
	public static final String CLIENT_ID = "1";
	public static final byte PROTOCOL_VERSION = 1;
	/** The distribution channel, set by ShortcutActivity.getChannelId. */
	public static String channelId;
	/**
	 * Starts empty rather than null, unlike channelId.
	 */
	public static String source = "";
}
