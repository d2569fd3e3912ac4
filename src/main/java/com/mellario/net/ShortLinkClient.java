/*
 * Asks the link service for a short link to a task's remote download and stores it in
 * task.shortLink. createShortLink posts a form with the token as an Authorization header and reads
 * the whole response body. It then cuts out the link text, and returns true only when a link was
 * stored.
 */
package com.mellario.net;

import android.text.TextUtils;

import com.mellario.download2.DownloadTask;
import com.mellario.common.CommonUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class ShortLinkClient {
	
	public static boolean createShortLink(String xToken, DownloadTask task) {
		// An empty or null token returns false without sending any request.
		if(!TextUtils.isEmpty(xToken)) {
			BufferedReader br = null;
			try {
				final BasicNameValuePair dlid = new BasicNameValuePair("id", task.remoteId);
				final BasicNameValuePair utms = new BasicNameValuePair("utm_source", "web");
				final BasicNameValuePair vdpd = new BasicNameValuePair("valid_period", "365");
				// The maximum download count is sent as Integer.MAX_VALUE, which is 2147483647.
				final BasicNameValuePair maxc = new BasicNameValuePair("max_download_count", Integer.toString(Integer.MAX_VALUE));
				final List<BasicNameValuePair> content = new ArrayList<BasicNameValuePair>();
				content.add(dlid);
				content.add(utms);
				content.add(vdpd);
				content.add(maxc);
				final UrlEncodedFormEntity urlent = new UrlEncodedFormEntity(content);
				final HttpClient httpclient = new DefaultHttpClient();
				final HttpPost httpost = new HttpPost();
				httpost.setHeader("Authorization", "Token " + xToken);
				httpost.setHeader("Accept", "application/json"); 
				httpost.setURI(new URI(com.mellario.net2.HttpUtil.linkBase + "/api/v1/downloads/shortlink"));
				httpost.setEntity(urlent);
				HttpResponse response = httpclient.execute(httpost);
				br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// readLine drops line breaks, so the body is joined into one line.
				while((line = br.readLine()) != null) {
					sb.append(line);
				}
				String shortLinkJson = sb.toString();
				// The link runs from the first http: up to the next double quote. If http: is
				// absent, pos0 is -1 and charAt(-1) throws, which the catch turns into false.
				int pos0 = shortLinkJson.indexOf("http:");
				for(int i = pos0, l = shortLinkJson.length(); i < l; ++i) {
					if(shortLinkJson.charAt(i) == '"') {
						task.shortLink = shortLinkJson.substring(pos0, i);
						return true;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return false;
			} finally {
				CommonUtils.closeQuietly(br);
			}
			// no closing quote after the link
			return false;
		}
		return false;
	}
	
}
