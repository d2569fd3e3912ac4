/*
 * Formatting helpers for counts and byte sizes, plus a launcher for the app detail screen.
 */
package com.fenneza.appstore.util;

import android.app.Activity;
import android.content.Intent;

import com.fenneza.appstore.activity.AppDetailActivity;
import com.mellario.download2.DownloadTask;

import java.text.DecimalFormat;

/**
 * APP信息帮助类
 */
public final class AppUtils {
    /**
     * 格式化数字
     */
    public static String formatCount(int count) {
	StringBuilder sb = new StringBuilder("");
	// Counts under 10000 print in full, larger ones print the whole number of ten-thousands, and
	// from 100000000 on the whole number of hundred-millions, so 25000 gives "2" and 350000000
	// gives "3", with no unit added.
	if (count / 10000 <= 0) {
	    sb.append(count);
	} else {
	    if (count / 100000000 <= 0) {
		sb.append(count / 10000 + "");
	    } else {
		sb.append(count / 100000000 + "");
	    }
	}
	return sb.append("").toString();
    }

    /**
     * 格式化大小
     */
    public static String formatSize(long size, String unit) {
	StringBuilder sb = new StringBuilder("");
	DecimalFormat df = new DecimalFormat(unit);
	// unit is a DecimalFormat pattern, and sizes under 1024 are shown as a fraction of 1024 while
	// the rest are shown as a count of 1048576, so 512 gives 0.5 and 2097152 gives 2 before the
	// pattern applies.
	if (size / 1024 < 1) {
	    String s = df.format(size / 1024.0);
	    sb.append(s + "");
	} else {
	    sb.append(df.format(size / 1048576.0) + "");
	}
	return sb.toString();
    }

    /**
     * 打开APP详细信息页面
     */
    public static void openAppDetail(Activity context, DownloadTask item, boolean isPrivate) {
	Intent intent = new Intent(context, AppDetailActivity.class);
	intent.putExtra("appPackName", item.name);
	intent.putExtra("appVersion", item.versionCode);
	// The detail screen receives the package name, the version code and a byte flag that is 1 for
	// private and 0 otherwise.
	intent.putExtra("access", (byte) (isPrivate ? 1 : 0));

	context.startActivity(intent);
    }
}
