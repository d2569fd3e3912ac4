/*
 * Shows a short toast using the application context held by MP_Application.
 */
package com.mellario.util;

import android.widget.Toast;

import com.mellario.MP_Application;

public final class MessageUtil {

	public static void show(String msg) {
		Toast.makeText(MP_Application.context, msg, Toast.LENGTH_SHORT).show();
	}
}
