/*
 * Asks the web service for a task's download link and stores it in taskInfo.shortLink.
 * fetchDownloadUrl encrypts the password with RsaUtil, gathers the time, channel, Wi-Fi MAC and
 * first IPv4 address, and DES-encrypts a content string with the password as key. It then requests
 * a URL built on HttpUtil.linkBase with uid, key and content as query parameters, and reads the
 * first href from the response. True means a link was stored; any Throwable or a missing link
 * gives false.
 */
package com.mellario.crypto;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mellario.common.AppConstants;
import com.mellario.download2.DownloadTask;
import com.mellario.net2.HttpUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;

public final class DownloadLinkResolver {
	
	public static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * A null date gives an empty string. A null, empty or unparsable pattern falls back to
	 * DATE_FORMAT, since SimpleDateFormat throws for a pattern it cannot parse.
	 */
	private static String formatDate(Date date,String pattern) {
		if(date == null)
			return "";
		SimpleDateFormat sdf = null;
		if(pattern == null || pattern.equals(""))
		{
			sdf = new SimpleDateFormat(DATE_FORMAT);
		}
		else
		{
			try
			{
				sdf = new SimpleDateFormat(pattern);
			}
			catch(Exception e)
			{
				sdf = new SimpleDateFormat(DATE_FORMAT);
			}
		}
		return sdf.format(date);
	}
	
	public static boolean fetchDownloadUrl(final Context context, DownloadTask taskInfo, final String proto) {
		
		try {
			
			String uid="YOUR_UID";
			String pwd="CHANGEME";
			String uid2=URLEncoder.encode(uid,"ISO-8859-1");
			
			String encryptedKey = RsaUtil.encrypt(pwd, RsaUtil.secondEncoded);
			
			final String closeTime = formatDate(new Date(System.currentTimeMillis()), DEFAULT_DATE_FORMAT);
			final String channel = AppConstants.channelId;
			final String addon = AppConstants.source;
			
			// MAC address of the Wi-Fi interface, without separators
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
			// macAddress stays empty without a WifiManager or connection info; otherwise its
			// colons are removed and its letters lowered.
			String macAddress = "";
			if (wifi != null) {  
				WifiInfo info = wifi.getConnectionInfo();  
				if (info != null) {  
					macAddress = info.getMacAddress().replace(":", "").toLowerCase();
				}
			}
			
			// First non-loopback IPv4 address
			String ip = "";
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// searching stops the outer loop after the first match, because the break leaves only
			// the inner loop.
			boolean searching = true;
			while (interfaces.hasMoreElements() && searching) {
				NetworkInterface ni = interfaces.nextElement();
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address)) {
						ip = addr.getHostAddress();
						searching = false;
						break;
					}
				}
			}
			
			String phone = "mpt_phone";
			String temp = String.format("",
					closeTime, phone, proto, channel, addon, "",
					macAddress, ip, "6860".toLowerCase(), "".toLowerCase(),
					taskInfo.remoteId, UUID.randomUUID().toString().replace("-", ""));
			String content = DesEncryptor.encryptDes(temp,pwd);
			
			String url = String.format(HttpUtil.linkBase + "/Webservice/downloadApp?uid=%1$s&key=%2$s&content=%3$s", 
					URLEncoder.encode(uid2, "ISO-8859-1"), URLEncoder.encode(encryptedKey, "ISO-8859-1"), URLEncoder.encode(content, "ISO-8859-1"));
			
			byte[] rawData = HttpUtil.getBytes(url);
			String htmlContent = new String(rawData);
			
			// The response carries the download link as the target of an <a href="..."> tag
			int downloadLinkIndex = htmlContent.indexOf("<a href=\"");
			// Parsing stops at the first '>' after the tag start and drops a quote just before it,
			// so <a href="abc"> yields abc. A tag at index 0, or no '>' after it, leaves shortLink
			// unset and returns false.
			if (downloadLinkIndex > 0) {
				int len = htmlContent.length();
				for (int index = downloadLinkIndex; index < len; index++) {
					if (htmlContent.charAt(index) == '>') {
						if (htmlContent.charAt(index - 1) == '\"') {
							taskInfo.shortLink = htmlContent.substring(downloadLinkIndex + "<a href=\"".length(), index - 1);
						} else {
							taskInfo.shortLink = htmlContent.substring(downloadLinkIndex + "<a href=\"".length(), index);
						}
						return true;
					}
				}
			}
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return false;
	}
}
