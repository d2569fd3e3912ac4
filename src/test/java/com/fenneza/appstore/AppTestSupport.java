package com.fenneza.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellario.net2.HttpUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import stub.StubServer;

/** Starts the stub store server for a test and runs the main looper while the app's threads work. */
public final class AppTestSupport {

	/**
	 * Static, so stopServer reaches the server that the test's setUp started.
	 */
	public static StubServer server;

	/** Starts the stub server on free ports of 127.0.0.1 and points the client at it. */
	public static StubServer startServer() throws IOException {
		// Port 0 lets the system pick free ports, so runs do not clash over a fixed port.
		server = StubServer.start(0, 0);
		// HttpUtil keeps its hosts and ports in static fields, so every later request goes to the
		// stub.
		HttpUtil.mainHost = "127.0.0.1";
		HttpUtil.downloadHost = "127.0.0.1";
		HttpUtil.mainPort = server.mainPort();
		HttpUtil.downloadPort = server.downloadPort();
		HttpUtil.linkBase = "http://127.0.0.1:" + server.mainPort();
		// Gives HttpUtil a connected Wi-Fi network before the first request.
		setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
		return server;
	}

	/** Starts the stub server on the stub's data with one property set otherwise. */
	public static StubServer startServer(String key, String value) throws IOException {
		Properties data = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/catalogue.properties"), "UTF-8")) {
			data.load(in);
		}
		data.setProperty(key, value);
		File file = File.createTempFile("catalogue", ".properties");
		file.deleteOnExit();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			data.store(out, null);
		}
		// The stub reads this property while it starts. It is cleared in finally so later starts
		// use the default data.
		System.setProperty("stub.data", file.getPath());
		try {
			return startServer();
		} finally {
			System.clearProperty("stub.data");
		}
	}

	/** The device's network: the app reads it at start and on connectivity broadcasts. */
	public static void setNetwork(int type, String typeName) {
		Context context = RuntimeEnvironment.getApplication();
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so the field is set directly for getTypeName().
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
		// The app does not see the change on its own here, so its network state is updated by
		// hand.
		HttpUtil.updateNetworkState(context);
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper (and its clock) until the condition holds or the time is up. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Moves the looper's clock 50 ms per round so delayed messages run. The wall clock
			// bounds the loop.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return true;
			}
			// The condition is checked before the deadline, so even millis 0 checks it once.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Sleeps in real time so background threads can finish their network work.
			Thread.sleep(20);
		}
	}

	/** Lets background threads and the main looper run for a while. */
	public static void settle(long millis) throws Exception {
		// A condition that never holds runs the full time. The false result is dropped.
		waitFor(() -> false, millis);
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown checks every ancestor, so a hidden view's whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are left out.
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static List<String> shownTexts(Activity activity) {
		return shownTexts(activity.getWindow().getDecorView());
	}
}
