/*
 * Describes a downloadable item by package name, label and URL, and lazily derives decodedUrl from
 * the URL.
 */
package com.mellario.download2;

import android.text.TextUtils;

import com.mellario.codec.BinaryField;
import com.mellario.common.CommonUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class DownloadItem implements Serializable {
	
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public int status = 0;
	public String name; // 应用包名
	public String label;
	@BinaryField(key = 2513)
	private String url; // 下载地址
	protected String decodedUrl;
	public String tag;
	public String extra;
	
	public String getDecodedUrl() {
		// The value is cached. It is recomputed from url through CommonUtils.hash only while it is
		// empty.
		if(TextUtils.isEmpty(decodedUrl)) {
			decodedUrl = CommonUtils.hash(url);
		}
		return decodedUrl;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
	
	public final boolean isHttpUrl() {
		// This is a startsWith check on http, so https URLs also count. A null or empty URL gives
		// false.
		return TextUtils.isEmpty(url)? false : url.startsWith("http");
	}
	
}
