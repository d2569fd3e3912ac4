/*
 * Carries the title, message, two button labels and their click listeners for one confirm dialog.
 * The listeners stay null until setListeners is called.
 */
package com.fenneza.appstore.util;

import android.content.Context;
import android.view.View;

/**
 * 确认对话框的内容与两个按钮，由DialogFactory生成对话框
 */
public final class ConfirmDialogBuilder {
	Context context;
	String title;
	String content;
	String leftText;
	String rightText;
	View.OnClickListener leftListener;
	View.OnClickListener rightListener;

	public ConfirmDialogBuilder(Context context, String title, String content, String left,
			String right) {
		this.context = context;
		this.title = title;
		this.content = content;
		this.leftText = left;
		this.rightText = right;
	}

	/**
	 * Left and right match the labels given to the constructor.
	 */
	public final void setListeners(View.OnClickListener left, View.OnClickListener right) {
		this.leftListener = left;
		this.rightListener = right;
	}
}
