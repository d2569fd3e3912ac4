package com.mellario.net2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.mellario.common.ByteWriter;
import com.mellario.threadpool.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Static helper whose state lives in static fields. networkMode is 0 for none, 1 for mobile and 2
 * for wifi, as set by updateNetworkState. Each public request throws 101 while it is 0.
 */
public final class HttpUtil {

	/**
	 * Unlike networkType, this is not set to -1 on wifi.
	 */
	public static int lastNetworkType = 0;
	
	public static boolean useMainHost = true;
	public static String mainHost = "127.0.0.1";
	public static String mainTestHost = "172.16.3.65";
	public static int mainPort = 8888;
	public static int mainTestPort = 6611;
	
	public static String altHost = "mobile.vendor.example";
	public static String altTestHost = "172.16.3.65";
	public static int altPort = 8888;
	public static int altTestPort = 6611;
	
	public static String downloadHost = "127.0.0.1";
	public static int downloadPort = 8889;
	// base of the link services for apps of other stores (DownloadLinkResolver, ShortLinkClient)
	public static String linkBase = "http://127.0.0.1:8888";

	public static char networkSubtype;
	public static int networkType;
	public static int networkMode = 0;
	public static String networkExtraInfo = "";
	private static final ConcurrentHashMap<String, String> hostCache = new ConcurrentHashMap<String, String>();
	/**
	 * Zero retries here, so only the loops in executeGet and executePost retry.
	 */
	private static DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
			0, false);
	private static HttpParams httpParams;
	static {
		// This one instance is shared by every client createClient builds. Later proxy, buffer and
		// timeout changes write into it.
		BasicHttpParams params = new BasicHttpParams();
		params.setParameter("http.socket.timeout", 15000);
		params.setParameter("Accept", "*/*");
		params.setParameter("User-Agent", "Android");
		params.setParameter("Accept-Language", "zh-CN");
		//建立tcp连接后保持
		params.setParameter("Connection", "Keep-Alive");
		params.setParameter("Sky-Content-Version", Integer.toString(1));
		params.setParameter("Content-Type", "application/octet-stream");
		params.setParameter("Pragma", "no-cache");
		params.setParameter("http.protocol.content-charset", "utf-8");
		params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		httpParams = params;
	}

	/**
	 * 获取下载文件的长度
	 * 
	 * @return Content-Range 中的总长度，没有时为0
	 */
	public static int getRangeTotal(String path, int fid,
			int exchangeID, String directUrl, String fileMD5) throws ErrorCodeException {
		if (networkMode == 0) {
			throw new ErrorCodeException(101);
		}

		// Asks for bytes 0-1024 only, to read the total from Content-Range.
		HttpResponse resp = executeGet(fid, exchangeID, buildUrl(path,
				downloadHost, downloadPort), 0, 1024, directUrl, fileMD5);
		int code = resp.getStatusLine().getStatusCode();
		// Consumed so that the thread's client can reuse the connection.
		EntityUtils.consumeQuietly(resp.getEntity());
		int total = 0;
		if (code != 200 && code != 206) {
			throw new ErrorCodeException(code);
		} else {
			Header[] headers = resp.getAllHeaders();
			Header h = null;
			final int len = headers.length;
			for (int i = 0; i < len; i++) {
				h = headers[i];
				String k = h.getName();
				if (k != null && k.equals("Content-Range")) {
					String v = h.getValue();
					// Takes the text after the last '/', e.g. "bytes 0-1024/52000" gives 52000.
					total = Integer.parseInt(v.substring(v.lastIndexOf("/") + 1));
					break;
				}
			}
		}
		// This stays 0 when no Content-Range header is present.
		return total;
	}

	/**
	 * 范围获取流
	 */
	public static InputStream openRangeStream(String path, int fid,
			int exchangeID, int start, int end, String directUrl, String fileMD5)
			throws ErrorCodeException {
		if (networkMode == 0) {
			throw new ErrorCodeException(101);
		}

		HttpResponse resp = executeGet(fid, exchangeID, buildUrl(path,
				downloadHost, downloadPort), start, end, directUrl, fileMD5);
		int code = resp.getStatusLine().getStatusCode();
		if (code != 200 && code != 206) {
			throw new ErrorCodeException(code);
		} else {
			HttpEntity entity = resp.getEntity();

			// Checked only for resumed ranges. The range is inclusive, so start 100 and end 199
			// expect 100 bytes.
			if (start > 0) {
				int diff = (end - start) + 1;
				if (diff != entity.getContentLength()) {
					throw new ErrorCodeException(100);
				}
			}
			InputStream input = null;
			try {
				input = entity.getContent();
			} catch (Exception e) {
				e.printStackTrace();
				throw new ErrorCodeException(100);
			}
			// The caller owns this stream and must close it.
			return input;
		}
	}

	private static String buildUrl(String path, String host,
			int port) {
		String url = null;
		synchronized (hostCache) {
			String key = host + port;
			url = hostCache.get(key);
			if (isEmpty(url)) {
				synchronized (hostCache) {
					String resolvedHost = null;
					resolvedHost = isEmpty(resolvedHost) ? host : resolvedHost;
					StringBuilder builder = new StringBuilder(
							"http://");
					builder.append(resolvedHost).append(":").append(port);
					hostCache.put(host + port, builder.toString());
				}
				url = hostCache.get(key);
			}
			url = url + path;
		}
		return url;
	}

	private static HttpResponse executeGet(int fid, int exchangeID,
			String url, int start, int end, String directUrl, String fileMD5)
			throws ErrorCodeException {
		// Two attempts, with a one second pause after each failure. An aborted request stops at
		// once.
		int exceptionAmount = 0;
		// 最多尝试两次
		int exceptionCount = 2;
		String getURL = null;
		// 非空时直接作为请求地址
		getURL = directUrl;
		// Must run on a WorkerThread, whose client is kept and reused across calls.
		WorkerThread t = (WorkerThread) Thread.currentThread();
		if (isEmpty(getURL)) {
			StringBuilder urlBuilder = new StringBuilder(url);
			urlBuilder.append("/");
			urlBuilder.append(fid);
			urlBuilder.append("/");
			urlBuilder.append(exchangeID);// 交易单ID
			if (!isEmpty(fileMD5)) {
				urlBuilder.append("/");
				urlBuilder.append(fileMD5);
			}
			getURL = urlBuilder.toString();
		}

		while (exceptionAmount < exceptionCount) {
			try {
				if (t.httpClient == null) {
					t.httpClient = createClient();
				}
				
				t.request = new HttpGet(getURL);
				// The header is sent only when 0 <= start < end, with end inclusive. E.g. 0 and
				// 1024 give "bytes=0-1024".
				if (end > 0 && start >= 0 && end > start) {
					t.request.addHeader("Range", "bytes=" + start + "-" + end);
				}
				HttpResponse resp = null;
				resp = t.httpClient.execute(t.request);
				if (resp != null) {
					return resp;
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateProxy(e);
				exceptionAmount++;
				// Once t.request is aborted the client is dropped without shutdown and no retry
				// follows.
				if (t.request.isAborted()) {
					t.httpClient = null;
					break;
				}
				// The failed client is shut down and rebuilt on the next attempt, so its
				// connection is not reused.
				if (t.httpClient != null)
					t.httpClient.getConnectionManager().shutdown();
				t.httpClient = null;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException interrupted) {
					interrupted.printStackTrace();
				}
			}
		}
		throw new ErrorCodeException(102);

	}

	/**
	 * The loop ends after the first exception, so this makes one attempt and then sleeps one
	 * second before throwing.
	 */
	private static HttpResponse executeGetWithClient(HttpClient client,
			String url) throws ErrorCodeException {
		int exceptionCount = 0;
		while (exceptionCount <= 0) {
			try {
				HttpGet get = new HttpGet(url);
				HttpResponse resp = client.execute(get);
				if (resp != null) {
					return resp;
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateProxy(e);
				exceptionCount++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException interrupted) {
					interrupted.printStackTrace();
				}
			}
		}
		throw new ErrorCodeException(102);

	}

	public static void updateNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService("connectivity");
		// Reset first, so it stays 0 without an active connected network.
		networkMode = 0;
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				try {
					// Only "wifi" gives mode 2. Every other type counts as mobile.
					String typeName = networkInfo.getTypeName().toLowerCase();
					if (typeName.equals("wifi")) {
						networkMode = 2;
						networkExtraInfo = null;
						networkType = -1;
						networkSubtype = 0;
					} else {
						networkMode = 1;
						String extraInfo = networkInfo.getExtraInfo();
						networkExtraInfo = extraInfo != null ? extraInfo.toLowerCase() : null;
						networkSubtype = 1;
						TelephonyManager tm = (TelephonyManager) context
								.getSystemService("phone");
						if (tm != null) {
							networkType = tm.getNetworkType();
							lastNetworkType = networkType;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!isWapNetwork()) {
					httpParams
							.removeParameter("http.route.default-proxy");
				}
			}
		}

	}

	private static void updateProxy(Exception e) {
		// Off a wap network the proxy is removed. On one, a DNS failure switches the shared params
		// to the fixed proxy.
		if (!isWapNetwork())
			httpParams
					.removeParameter("http.route.default-proxy");
		else if ((e instanceof UnknownHostException)) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpParams.setParameter(
					"http.route.default-proxy", proxy);
		}
	}

	public static boolean isMobileNetwork() {
		if (networkMode == 1)
			return true;
		else
			return false;
	}

	public static byte[] getBytes(String url) throws ErrorCodeException {
		if (networkMode == 0) {
			throw new ErrorCodeException(101);
		}

		// A fresh client per call, shut down in finally, so this does not need a WorkerThread.
		DefaultHttpClient getClient = createClient();
		try {
			HttpResponse resp = executeGetWithClient(getClient, url);
			int code = resp.getStatusLine().getStatusCode();
			if (code != 200 && code != 206) {
				throw new ErrorCodeException(code);
			}
			HttpEntity entity = resp.getEntity();

			byte[] b = null;
			try {
				b = readEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
				throw new ErrorCodeException(100);
			}
			return b;
		} finally {
			if (getClient != null) {
				getClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Uses the thread's client and accepts only 200.
	 */
	public static byte[] postForBytes(String path, ByteWriter content)
			throws ErrorCodeException {
		if (networkMode == 0) {
			throw new ErrorCodeException(101);
		}

		String url = buildUrl(path, getBaseHost(), getBasePort());
		HttpResponse resp = executePost(url, content);
		int code = resp.getStatusLine().getStatusCode();
		if (code != 200) {
			throw new ErrorCodeException(code);
		} else {
			byte[] bs = null;
			try {
				bs = readEntity(resp.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				// An ErrorCodeException from readEntity is passed on as is; anything else becomes
				// 100.
				if (e instanceof ErrorCodeException) {
					throw (ErrorCodeException) e;
				} else {
					throw new ErrorCodeException(100);
				}
			}
			return bs;
		}
	}

	private static byte[] readEntity(HttpEntity entity) throws IOException,
			ErrorCodeException {
		if (entity == null) {
			throw new NullPointerException();
		}
		InputStream input = entity.getContent();
		long declaredLength = entity.getContentLength();
		// Bodies longer than an int can hold are rejected with 100.
		if (declaredLength > Integer.MAX_VALUE) {
			throw new ErrorCodeException(100);
		}
		// Without a Content-Length (a chunked body) the body is read to its end.
		int contentLength = declaredLength < 0 ? Integer.MAX_VALUE : (int) declaredLength;

		byte[] buffer = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(
				Math.min(contentLength, buffer.length));
		int readLen = 0;
		try {
			int remain = contentLength - readLen;
			int read = 0;
			// Stops at the declared length or at end of stream, so a short body returns fewer
			// bytes without error.
			while (readLen < contentLength) {
				remain = Math.min(buffer.length, contentLength - readLen);
				try {
					read = input.read(buffer, 0, remain);
				} catch (Exception e) {
					e.printStackTrace();
					throw new ErrorCodeException(100);
				}
				if (read == -1) {
					break;
				}
				out.write(buffer, 0, read);
				readLen += read;
			}
		} finally {
			// The stream is closed even when a read fails.
			input.close();
		}

		return out.toByteArray();

	}

	private static DefaultHttpClient createClient() {
		// Wifi gets a 64 KiB buffer and a 10 s connect timeout. Mobile gets 16 KiB (8 KiB on wap)
		// and 20 s. Both are written into the shared params.
		if (networkMode == 2) {
			httpParams.setParameter(
					"http.socket.buffer-size", 65536);
			
			 //连接超时时间
			httpParams.setParameter("http.connection.timeout", 10000);
		} else {
			httpParams.setParameter(
					"http.socket.buffer-size", 16384 / (isWapNetwork() ? 2
							: 1));

			//连接超时时间
			httpParams.setParameter("http.connection.timeout", 20000);
		}

		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		client.setHttpRequestRetryHandler(retryHandler);
		return client;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * A fresh client per call with no retry. Transport failures become 102.
	 */
	public static byte[] postBytes(String path, ByteWriter content)
			throws ErrorCodeException {
		if (networkMode == 0) {
			throw new ErrorCodeException(101);
		}
		String url = buildUrl(path, getBaseHost(), getBasePort());
		DefaultHttpClient postClient = createClient();

		byte[] bs = null;

		final HttpPost post = new HttpPost(url);
		post.removeHeaders("Transfer-Encoding");
		// 这句必须在设置Entity前面
		content.setContentLength(content.getContentLength());
		post.setEntity(content);
		try {
			HttpResponse resp = postClient.execute(post);
			int code = resp.getStatusLine().getStatusCode();
			if (code != 200) {
				throw new ErrorCodeException(code);
			} else {
				bs = readEntity(resp.getEntity());
				return bs;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ErrorCodeException) {
				throw (ErrorCodeException) e;
			}
			throw new ErrorCodeException(102);
		} finally {
			if (postClient != null) {
				postClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * The caller must close the returned stream. This needs a WorkerThread.
	 */
	public static InputStream postStream(String path, ByteWriter dataToPost)
			throws ErrorCodeException {
		if (networkMode == 0) {
			throw new ErrorCodeException(101);
		}
		String url = buildUrl(path, getBaseHost(), getBasePort());
		HttpResponse resp = executePost(url, dataToPost);
		int code = resp.getStatusLine().getStatusCode();
		if (code != 200) {
			throw new ErrorCodeException(code);
		} else {
			try {
				HttpEntity entity = resp.getEntity();
				InputStream input = entity.getContent();
				return input;
			} catch (Exception e) {
				e.printStackTrace();
				throw new ErrorCodeException(100);
			}
		}
	}

	/**
	 * useMainHost chooses between the main and test host, and getBasePort follows it.
	 */
	private static String getBaseHost() {
		if(useMainHost) {
			return mainHost;
		}
		return mainTestHost;
		
	}

	private static int getBasePort() {
		if(useMainHost) {
			return mainPort;
		}
		return mainTestPort;
	}

	/**
	 * Same two-attempt rule as executeGet, but without a pause between attempts.
	 */
	private static HttpResponse executePost(String url, ByteWriter dataToPost)
			throws ErrorCodeException {
		int exceptionAmount = 0;
		int exceptionCount = 2;
		WorkerThread t = (WorkerThread) Thread.currentThread();
		while (exceptionAmount < exceptionCount) {
			try {
				if (t.httpClient == null) {
					t.httpClient = createClient();
				}

				t.request = new HttpPost(url);
				t.request.removeHeaders("Transfer-Encoding");
				// 这句必须在设置Entity前面
				dataToPost.setContentLength(dataToPost.getContentLength());
				((HttpPost) t.request).setEntity(dataToPost);
				HttpResponse resp = t.httpClient.execute(t.request);
				if (resp != null) {
					return resp;
				}
			} catch (Exception e) {
				e.printStackTrace();
				updateProxy(e);
				exceptionAmount++;
				if (t.request.isAborted()) {
					t.httpClient = null;
					break;
				}
				if (t.httpClient != null)
					t.httpClient.getConnectionManager().shutdown();
				t.httpClient = null;
			}
		}
		throw new ErrorCodeException(102);

	}

	/**
	 * Compares the extra info as a whole, ignoring case.
	 */
	private static boolean isWapNetwork() {
		return "uniwap".equalsIgnoreCase(networkExtraInfo)
				|| "3gwap".equalsIgnoreCase(networkExtraInfo);
	}
}
