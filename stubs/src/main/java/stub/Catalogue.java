/*
 * Stand-in for the store server that can't be had: the stub's catalogue, read from its data file
 * (stubs/catalogue.properties), and the answers it computes from it.
 */
package stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;

public final class Catalogue {

	/** One app of the catalogue. */
	public static final class App {
		public int id, versionCode, size, downloads, category, screenshots;
		public String packageName, versionName, name, developer, summary, description, remoteId;
		public long updated;
		public boolean hidden;
		private byte[] apk;

		/** The APK's bytes: size bytes fixed by the app id and version code. */
		public synchronized byte[] apk() {
			if (apk == null) {
				apk = new byte[size];
				int x = id * 7919 + versionCode * 31 + 1;
				for (int i = 0; i < size; i++) {
					x ^= x << 13;
					x ^= x >>> 17;
					x ^= x << 5;
					apk[i] = (byte) x;
				}
			}
			return apk;
		}
	}

	/** A section: layout type, banner section and item tokens (a/c/t + id). */
	static final class Section {
		String title;
		int layout, banner;
		List<String> items;
	}

	final Properties p = new Properties();
	final TreeMap<Integer, App> apps = new TreeMap<Integer, App>();

	public Catalogue(File file) throws IOException {
		Reader r = new InputStreamReader(new FileInputStream(file), Wire.UTF8);
		try {
			p.load(r);
		} finally {
			r.close();
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith("app.") && k.endsWith(".package")) {
				App a = new App();
				a.id = Integer.parseInt(k.substring(4, k.length() - 8));
				String pre = "app." + a.id + ".";
				a.packageName = p.getProperty(k);
				a.versionCode = Integer.parseInt(p.getProperty(pre + "versionCode"));
				a.versionName = p.getProperty(pre + "versionName");
				a.name = p.getProperty(pre + "name");
				a.size = Integer.parseInt(p.getProperty(pre + "size"));
				a.downloads = Integer.parseInt(p.getProperty(pre + "downloads", "0"));
				a.category = Integer.parseInt(p.getProperty(pre + "category", "0"));
				a.developer = p.getProperty(pre + "developer");
				a.summary = p.getProperty(pre + "summary");
				a.description = p.getProperty(pre + "description");
				a.screenshots = Integer.parseInt(p.getProperty(pre + "screenshots", "0"));
				a.remoteId = p.getProperty(pre + "remoteId");
				a.hidden = Boolean.parseBoolean(p.getProperty(pre + "hidden"));
				try {
					a.updated = df.parse(p.getProperty(pre + "updated", "2024-01-01")).getTime();
				} catch (ParseException e) {
					throw new IOException(e);
				}
				apps.put(a.id, a);
			}
		}
	}

	public App app(int id) {
		return apps.get(id);
	}

	public App byPackage(String pkg) {
		for (App a : apps.values()) {
			if (a.packageName.equals(pkg)) {
				return a;
			}
		}
		return null;
	}

	App byRemoteId(String rid) {
		for (App a : apps.values()) {
			if (rid != null && (rid.equals(a.remoteId) || rid.equals(String.valueOf(a.id)))) {
				return a;
			}
		}
		return null;
	}

	String categoryName(int id) {
		return p.getProperty("category." + id + ".name");
	}

	List<Integer> tabs() {
		List<Integer> l = new ArrayList<Integer>();
		for (String s : list("tabs")) {
			l.add(Integer.parseInt(s));
		}
		return l;
	}

	List<String> keywords() {
		return list("keywords");
	}

	private List<String> list(String key) {
		String v = p.getProperty(key, "").trim();
		return v.length() == 0 ? new ArrayList<String>() : Arrays.asList(v.split("\\s*,\\s*"));
	}

	/** Visible apps, most downloaded first. */
	List<App> byDownloads() {
		List<App> l = new ArrayList<App>();
		for (App a : apps.values()) {
			if (!a.hidden) {
				l.add(a);
			}
		}
		Collections.sort(l, new Comparator<App>() {
			public int compare(App x, App y) {
				return y.downloads - x.downloads;
			}
		});
		return l;
	}

	List<App> inCategory(int category) {
		List<App> l = new ArrayList<App>();
		for (App a : byDownloads()) {
			if (a.category == category) {
				l.add(a);
			}
		}
		return l;
	}

	/** A defined section, or the apps of a category or topic of that id; null when none. */
	Section section(int id) {
		Section s = new Section();
		String pre = "section." + id + ".";
		s.layout = 3;
		if (p.getProperty(pre + "items") != null) {
			s.title = p.getProperty(pre + "title");
			s.layout = Integer.parseInt(p.getProperty(pre + "layout", "3"));
			s.banner = Integer.parseInt(p.getProperty(pre + "banner", "0"));
			s.items = list(pre + "items");
			if (s.items.contains("*")) {
				s.items = new ArrayList<String>();
				for (App a : byDownloads()) {
					s.items.add("a" + a.id);
				}
			}
		} else if (categoryName(id) != null) {
			s.title = categoryName(id);
			s.items = new ArrayList<String>();
			for (App a : inCategory(id)) {
				s.items.add("a" + a.id);
			}
		} else if (p.getProperty("topic." + id + ".title") != null) {
			s.title = p.getProperty("topic." + id + ".title");
			s.items = list("topic." + id + ".apps");
		} else {
			return null;
		}
		return s;
	}

	String topic(int id, String field) {
		return p.getProperty("topic." + id + "." + field);
	}
}
