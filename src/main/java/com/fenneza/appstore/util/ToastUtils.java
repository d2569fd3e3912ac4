/*
 * Shows short toasts from a custom layout at the bottom centre, 20dp above the edge. Both
 * overloads inflate a fresh view for each message and put it into one shared Toast, created on the
 * first call.
 */
package com.fenneza.appstore.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.mellario.common.DisplayUtils;

public final class ToastUtils {
    public static Toast toast;

    public final static void showToast(int id) {
	View root = LayoutInflater.from(FennezaApplication.context).inflate(R.layout.layout_toast, null);
	TextView contentTv = (TextView) root.findViewById(R.id.toast_tv);
	// id is a string resource id, resolved by setText.
	contentTv.setText(id);

	if (toast == null) {
	    toast = new Toast(FennezaApplication.context);
	    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DisplayUtils.dip.toPixels(20.0F));
	    toast.setDuration(Toast.LENGTH_SHORT);
	}

	// Swapping the view on the shared Toast lets each call show its own text, while position and
	// duration stay as set when the Toast was created.
	toast.setView(root);
	toast.show();
    }

    public final static void showToast(String content) {
	View root = LayoutInflater.from(FennezaApplication.context).inflate(R.layout.layout_toast, null);
	TextView contentTv = (TextView) root.findViewById(R.id.toast_tv);
	contentTv.setText(content);

	if (toast == null) {
	    toast = new Toast(FennezaApplication.context);
	    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DisplayUtils.dip.toPixels(20.0F));
	    toast.setDuration(Toast.LENGTH_SHORT);
	}

	toast.setView(root);
	toast.show();
    }
}
