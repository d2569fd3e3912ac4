package com.mellario.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.mellario.MP_Application;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Key digests, byte and stream helpers, storage checks and package actions. */
public final class CommonUtils {

	/** Hex MD5 of the key, usable as a file name; null for null. */
	public static String hash(String key) {
		if (key == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(toBytes(key))) {
				// OR-ing with 0x100 forces three hex digits, so substring keeps a leading zero:
				// 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to
			// happen.
			throw new IllegalStateException(e);
		}
	}

	/** UTF-8 bytes of the text; null gives no bytes. */
	public static byte[] toBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(Charset.forName("UTF-8"));
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads until end of stream; the caller still owns the stream and closes it.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// A failed close is only logged and never rethrown.
				e.printStackTrace();
			}
		}
	}

	public static void logError(String msg) {
		Log.e("CommonUtils", msg);
	}

	/** The external storage directory when it is mounted, else null. */
	public static File getStorageRoot() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : null;
	}

	/** Whether the app's files directory, where the phone branch writes the APK, has room for the size. */
	public static boolean hasPhoneSpace(int size) {
		// The comparison is strict: exactly size bytes free is not enough.
		return MP_Application.context.getFilesDir().getUsableSpace() > size;
	}

	public static boolean hasSdcardSpace(int size) {
		File root = getStorageRoot();
		// Returns false while external storage is not mounted.
		return root != null && root.getUsableSpace() > size;
	}

	/** Opens the system install prompt for the APK file. */
	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// This flag is needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void uninstall(Activity activity, String pkg) {
		activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
	}

	/** Opens the installed app's launcher activity, if it has one. */
	public static void launch(Context context, String pkg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** The icon of an APK file, or null when it cannot be read. */
	public static Drawable loadDrawable(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo app = info.applicationInfo;
		// Archive info has no source paths; setting both lets loadIcon read resources from the APK
		// file.
		app.sourceDir = apkPath;
		app.publicSourceDir = apkPath;
		return app.loadIcon(pm);
	}

	/** The icon of an installed package as a bitmap, or null when it is not installed. */
	public static Bitmap loadIcon(PackageManager pm, String pkg) {
		Drawable d;
		try {
			d = pm.getApplicationIcon(pkg);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// A drawable without an intrinsic size reports -1; max(1, ...) keeps the bitmap at least
		// 1x1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()),
				Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		d.draw(canvas);
		return bitmap;
	}
}
