/*
 * Entry point that can take a channel id from its launch intent, store it and hand over to the
 * logo screen. The static helpers keep the channel id in the private channel_pref preferences.
 * They fall back to an asset file when no id is stored, and they mirror the result in
 * AppConstants.channelId.
 */
package com.fenneza.appstore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.mellario.common.AppConstants;
import com.mellario.common.CommonUtils;

import java.io.InputStream;

public class ShortcutActivity extends Activity {

	public static String getChannelId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"channel_pref",
				Context.MODE_PRIVATE);
		AppConstants.channelId = preferences.getString(
				"channelId", "");
		// An empty stored value counts as missing, so the asset file is read on each call until a
		// value is saved.
		if (TextUtils.isEmpty(AppConstants.channelId)) {
			AppConstants.channelId = readChannelFromAssets(context);
		}
		return AppConstants.channelId;
	}

	private static void saveChannelId(Context context, String value) {
		SharedPreferences preferences = context.getSharedPreferences(
				"channel_pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("channelId", value);
		// commit writes synchronously, so the value is stored before the caller goes on.
		editor.commit();
	}

	private static String readChannelFromAssets(Context context) {
		InputStream is = null;
		try {
			is = context.getAssets().open("channel_id");
			// An empty asset falls through to the fallback without saving anything, so the asset
			// is read again next time.
			if (is.available() != 0) {
				final byte[] bytes = CommonUtils.readBytes(is);
				String channelId = new String(bytes, "utf-8");
				saveChannelId(context, channelId);
				return channelId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils.closeQuietly(is);
		}

		// Also returned when the asset is missing or can't be read; this fallback value is never
		// saved.
		return "2_";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String channelId = getIntent().getStringExtra("channelId");
		// Without the extra, the activity neither saves anything nor finishes.
		if (channelId != null) {
			saveChannelId(this, channelId);
			LogoActivity.launch(this);
			finish();
		}
	}

}
