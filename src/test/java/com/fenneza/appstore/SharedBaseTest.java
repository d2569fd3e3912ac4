/*
 * Exercises the shared networking and storage layer without any screen. It covers the binary codec
 * round trip of request parameters and the stub's answer to an update check. It also covers the
 * file cache's one-hour freshness window, the application's startup statics, response framing
 * through a throwaway relay server, and the DES, hex and Base64 content encoding. Each test runs
 * with the stub server started. One test stops it midway to force the offline path, and another
 * points HttpUtil.mainPort at a relay.
 */
package com.fenneza.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenneza.appstore.protocol.message.AppListResponse;
import com.fenneza.appstore.request.ApkUpdateResponse;
import com.fenneza.appstore.request.AppDetailRequest;
import com.fenneza.appstore.request.AppSearchRequest;
import com.fenneza.appstore.request.params.ApkUpdateItem;
import com.fenneza.appstore.request.params.ApkUpdateParams;
import com.fenneza.appstore.request.params.AppDetailParams;
import com.fenneza.appstore.request.params.SearchParams;
import com.mellario.MP_Application;
import com.mellario.cache.FileCache;
import com.mellario.codec.BinaryEncoder;
import com.mellario.codec.BinaryField;
import com.mellario.codec.TypedDecoder;
import com.mellario.common.ByteWriter;
import com.mellario.crypto.Base64;
import com.mellario.crypto.DesEncryptor;
import com.mellario.download2.DownloadTask;
import com.mellario.net2.ErrorCodeException;
import com.mellario.net2.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SharedBaseTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/**
	 * Builds the minimal DownloadTask an update check needs. The package name goes in name, and
	 * the round trip below expects it back as ApkUpdateItem.packageName.
	 */
	private static DownloadTask installed(int appId, int versionCode, String pkg) {
		DownloadTask task = new DownloadTask();
		task.appId = appId;
		task.versionCode = versionCode;
		task.name = pkg;
		return task;
	}

	/** The update check's request (a list) survives ByteWriter → BinaryDecoder, and the stub's answer list decodes. */
	@Test
	public void codecRoundTripOfUpdateCheck() throws Exception {
		ApkUpdateParams params = new ApkUpdateParams().setItems(Arrays.asList(installed(1001, 3, "com.example.notes"),
				installed(1003, 41, "com.example.music"), installed(1002, 300, "com.example.chat")));
		// The encoder's ByteWriter holds the body. decode reads from offset 0 for
		// getContentLength() bytes, cast to int, so that length must cover the whole body.
		ByteWriter body = new BinaryEncoder().encode(params);
		ApkUpdateParams back = new TypedDecoder<ApkUpdateParams>().decode(body.toByteArray(), 0,
				(int) body.getContentLength(), ApkUpdateParams.class);
		// items and protocolVersion are private and read by reflection. The third entry must keep
		// its package, appId and versionCode, and protocolVersion must decode as 1.
		List<ApkUpdateItem> items = ReflectionHelpers.getField(back, "items");
		assertEquals(3, items.size());
		assertEquals("com.example.chat", items.get(2).packageName);
		assertEquals(1002, items.get(2).appId);
		assertEquals(300, items.get(2).versionCode);
		assertEquals((byte) 1, (byte) ReflectionHelpers.getField(back, "protocolVersion"));

		List<String> updates = new ArrayList<String>();
		// Each returned task is flattened to "package appId versionCode version". The stub answers
		// for notes and chat only, so music drops out and the expected list has two lines in
		// request order.
		for (DownloadTask task : ApkUpdateResponse.fetchUpdates(params)) {
			updates.add(task.name + " " + task.appId + " " + task.versionCode + " " + task.version);
		}
		assertEquals(Arrays.asList("com.example.notes 1001 12 1.2.0", "com.example.chat 1002 305 3.0.5"), updates);
	}

	/** A cached answer serves for an hour without the network; an older copy is not used. */
	@Test
	public void fileCacheFreshnessAndExpiry() throws Exception {
		AppDetailParams params = new AppDetailParams();
		params.packageName = "com.example.notes";
		params.appKey = "1001";
		String name = AppTestSupport.server.catalogue.app(1001).name;
		// The detail answer carries the catalogue name in its errorMessage field. This successful
		// fetch also leaves the cache entry under detail_0_1001_0 that the next lines check.
		assertEquals(name, AppDetailRequest.fetchDetail(params).errorMessage);
		String key = "detail_0_1001_0";
		FileCache cache = FileCache.getInstance(MP_Application.context);
		assertTrue(cache.isFresh(key, 3600000L));

		// With the stub stopped, the same fetch must still return the name, so the name can only
		// come from the cache.
		AppTestSupport.stopServer();
		AppListResponse cached = AppDetailRequest.fetchDetail(params);
		assertEquals(name, cached.errorMessage);
		File file = new File((String) ReflectionHelpers.getField(cache, "cachePath"), cache.keyFor(key));
		// Backdating the file by two hours puts it outside the 3600000 ms window, so isFresh turns
		// false. With no server and no fresh copy, the fetch must then fail with code 102 rather
		// than use the stale file.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 2 * 3600000L));
		assertFalse(cache.isFresh(key, 3600000L));
		assertEquals(102, assertThrows(ErrorCodeException.class, () -> AppDetailRequest.fetchDetail(params)).getCode());
	}

	/** onCreate sets the shared statics and reads the network state itself. */
	@Test
	public void applicationStartState() {
		FennezaApplication app = (FennezaApplication) RuntimeEnvironment.getApplication();
		// networkMode is zeroed first so that the 2 asserted below can only have been set by
		// onCreate.
		HttpUtil.networkMode = 0;
		app.onCreate();
		assertSame(app, MP_Application.context);
		assertEquals("com.fenneza.appstore", MP_Application.selfPackageName);
		assertEquals(1, MP_Application.selfVersionCode);
		assertEquals("com.fenneza.appstore", FennezaApplication.appFolder);
		assertEquals(2, HttpUtil.networkMode);
	}

	/** Fields the codec reads in list mode (bare, in key order) and as keyed records. */
	public static class Kinds {
		@BinaryField(key = 1, list = true)
		public boolean flag;
		/**
		 * The three list-mode fields are read bare in key order. Leaving this Integer null between
		 * two set values checks that a missing number does not shift the next field, and after
		 * must still read 7.
		 */
		@BinaryField(key = 2, list = true)
		public Integer none;
		@BinaryField(key = 3, list = true)
		public int after;
		/**
		 * Keys 10 to 13 are keyed records: a primitive boolean, a boxed Boolean, a Date and a
		 * List.
		 */
		@BinaryField(key = 10)
		public boolean keyedFlag;
		@BinaryField(key = 11)
		public Boolean keyedBoxed;
		@BinaryField(key = 12)
		public Date when;
		@BinaryField(key = 13)
		public List<ApkUpdateItem> items;
	}

	/** Booleans, a null list-mode number, a Date and a List that is no ArrayList survive ByteWriter → BinaryDecoder. */
	@Test
	public void codecRoundTripOfEveryFieldKind() throws Exception {
		Kinds kinds = new Kinds();
		kinds.flag = kinds.keyedFlag = kinds.keyedBoxed = true;
		kinds.after = 7;
		// Any fixed instant works here. Date.equals compares milliseconds, so the round trip must
		// keep full precision.
		kinds.when = new Date(1700000000000L);
		// Arrays.asList gives a List that is not an ArrayList, so the codec has to handle the List
		// interface, not one concrete class.
		kinds.items = Arrays.asList(new ApkUpdateItem(1001, 12, "com.example.notes"));
		byte[] b = new BinaryEncoder().encode(kinds).toByteArray();
		Kinds back = new TypedDecoder<Kinds>().decode(b, 0, b.length, Kinds.class);
		assertTrue(back.flag && back.keyedFlag && back.keyedBoxed);
		assertEquals(7, back.after);
		assertEquals(kinds.when, back.when);
		assertEquals("com.example.notes", back.items.get(0).packageName);
	}

	/** A link to the stub's main port that answers chunked (cut < 0) or with its Content-Length but only cut bytes. */
	private static HttpServer relay(int cut) throws Exception {
		// Port 0 lets the system pick a free port. That port is then written to HttpUtil.mainPort,
		// so the client under test talks to the relay instead of the stub.
		HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", ex -> {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppTestSupport.server.mainPort()
					+ ex.getRequestURI()).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(ex.getRequestBody().readAllBytes());
			byte[] answer = c.getInputStream().readAllBytes();
			// In the JDK server, a response length of 0 means chunked encoding, so cut < 0 sends
			// the whole answer with no Content-Length. Otherwise the full length is declared but
			// only cut bytes are written; cut 40, for example, leaves the client short of the
			// declared length.
			ex.sendResponseHeaders(200, cut < 0 ? 0 : answer.length);
			ex.getResponseBody().write(answer, 0, cut < 0 ? answer.length : cut);
			ex.close();
		});
		relay.start();
		HttpUtil.mainPort = relay.getAddress().getPort();
		return relay;
	}

	/** A chunked answer (no Content-Length) is read whole; an answer cut off midway fails instead of decoding what came. */
	@Test
	public void answerFraming() throws Exception {
		SearchParams params = new SearchParams().configure("音乐", 0, 19);
		HttpServer chunked = relay(-1);
		// Through the chunked relay the first search hit must still be the music app, which shows
		// the body was read to its end.
		assertEquals("com.example.music", AppSearchRequest.fetchSearchResult(params).getApps().get(0).name);
		chunked.stop(0);
		HttpServer cut = relay(40);
		// With only 40 bytes of the answer delivered, the fetch must throw code 100 instead of
		// decoding the partial body.
		assertEquals(100, assertThrows(ErrorCodeException.class, () -> AppSearchRequest.fetchSearchResult(params)).getCode());
		cut.stop(0);
	}

	/** The link request's content: the DES cipher text as two hex digits a byte (leading zeros kept), Base64-encoded. */
	@Test
	public void desContentDecrypts() throws Exception {
		// encryptDes returns Base64 of an ASCII hex string. Decoding the Base64 gives that hex
		// text, which is then parsed back into cipher bytes.
		String hex = new String(Base64.decode(DesEncryptor.encryptDes("12", "12345678")), "UTF-8");
		Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
		byte[] key = "12345678".getBytes("UTF-8");
		// The same eight key bytes serve as the DES key and as the CBC IV. With PKCS5 padding, the
		// decrypted plaintext must come back as 12.
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		assertEquals("12", new String(des.doFinal(HexFormat.of().parseHex(hex)), "UTF-8"));
	}
}
