/*
 * Builds dialogs in the BaseDialog style from two layouts: a two-item list, and a confirm layout
 * with a title, content text and left and right buttons. The three confirm variants differ only in
 * which button, if any, carries a tag. Every builder fills its views and then hands the dialog and
 * root to applyLayout, which sizes the window and lets a touch outside dismiss it. A click
 * listener can read the tag through getTag on the clicked view to learn which item the dialog was
 * about.
 */
package com.fenneza.appstore.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.mellario.common.DisplayUtils;
import com.mellario.common.ScreenUtils;

public final class DialogFactory {

    /**
     * Width is the screen width less 60dp, capped at 300dp. A 360dp screen gives 300dp, while a
     * 480dp screen gives 420dp, which the cap cuts to 300dp. Height follows the content.
     */
    private static Dialog applyLayout(Dialog dialog, View root) {
	int screenWidth = ScreenUtils.getScreenWidth(FennezaApplication.context);
	screenWidth -= DisplayUtils.dip.toPixels(60.0F);
	final float maxWidth = 300.0F;
	if (screenWidth > DisplayUtils.dip.toPixels(maxWidth)) {
	    screenWidth = DisplayUtils.dip.toPixels(maxWidth);
	}

	WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	params.width = screenWidth;
	params.height = WindowManager.LayoutParams.WRAP_CONTENT;

	dialog.setContentView(root, params);
	dialog.setCanceledOnTouchOutside(true);
	return dialog;
    }

    /**
     * data becomes the tag of the first item only, and the second item carries no tag.
     */
    public final static Dialog createTwoButtonDialog(Context context, String first, String second,
	    View.OnClickListener listener, View.OnClickListener secondListener, Object data) {
	/* 对话框 */
	Dialog dialog = new Dialog(context, R.style.BaseDialog);
	/* 对话框布局 */
	View root = LayoutInflater.from(context).inflate(R.layout.dialog_list_2, null);
	/* 配置选项 */
	TextView itemTv = (TextView) root.findViewById(R.id.dialog_list_item_1_tv);
	itemTv.setText(first);
	itemTv.setOnClickListener(listener);
	// The first listener can get data back from the clicked view's tag.
	itemTv.setTag(data);

	itemTv = (TextView) root.findViewById(R.id.dialog_list_item_2_tv);
	itemTv.setText(second);
	itemTv.setOnClickListener(secondListener);
	return applyLayout(dialog, root);
    }

    /**
     * 创建自定义对话框
     */
    public final static Dialog createConfirmDialog(ConfirmDialogBuilder builder) {
	/* 对话框 */
	Dialog dialog = new Dialog(builder.context, R.style.BaseDialog);
	/* 对话框布局 */
	View root = LayoutInflater.from(builder.context).inflate(R.layout.dialog_confirm, null);
	/* 配置选项 */
	TextView titleTv = (TextView) root.findViewById(R.id.dialog_title_tv);
	titleTv.setText(builder.title);

	TextView contentTv = (TextView) root.findViewById(R.id.dialog_content_tv);
	contentTv.setText(builder.content);

	Button btn = (Button) root.findViewById(R.id.dialog_left_btn);
	btn.setText(builder.leftText);
	btn.setOnClickListener(builder.leftListener);

	btn = (Button) root.findViewById(R.id.dialog_right_btn);
	btn.setText(builder.rightText);
	btn.setOnClickListener(builder.rightListener);

	return applyLayout(dialog, root);
    }

    /**
     * Same as createConfirmDialog, except that tag is set on the left button so the left listener
     * can read it from the clicked view.
     */
    public final static Dialog createTaggedLeftDialog(ConfirmDialogBuilder builder, Object tag) {
	Dialog dialog = new Dialog(builder.context, R.style.BaseDialog);
	/* 对话框布局 */
	View root = LayoutInflater.from(builder.context).inflate(R.layout.dialog_confirm, null);
	/* 配置选项 */
	TextView titleTv = (TextView) root.findViewById(R.id.dialog_title_tv);
	titleTv.setText(builder.title);

	TextView contentTv = (TextView) root.findViewById(R.id.dialog_content_tv);
	contentTv.setText(builder.content);

	Button btn = (Button) root.findViewById(R.id.dialog_left_btn);
	btn.setText(builder.leftText);
	btn.setTag(tag);
	btn.setOnClickListener(builder.leftListener);

	btn = (Button) root.findViewById(R.id.dialog_right_btn);
	btn.setText(builder.rightText);
	btn.setOnClickListener(builder.rightListener);

	return applyLayout(dialog, root);
    }

    /**
     * 创建自定义对话框
     */
    public final static Dialog createTaggedRightDialog(ConfirmDialogBuilder builder, Object tag) {
	/* 对话框 */
	Dialog dialog = new Dialog(builder.context, R.style.BaseDialog);
	/* 对话框布局 */
	View root = LayoutInflater.from(builder.context).inflate(R.layout.dialog_confirm, null);
	/* 配置选项 */
	TextView titleTv = (TextView) root.findViewById(R.id.dialog_title_tv);
	titleTv.setText(builder.title);

	TextView contentTv = (TextView) root.findViewById(R.id.dialog_content_tv);
	contentTv.setText(builder.content);

	Button btn = (Button) root.findViewById(R.id.dialog_left_btn);
	btn.setText(builder.leftText);
	btn.setOnClickListener(builder.leftListener);

	btn = (Button) root.findViewById(R.id.dialog_right_btn);
	btn.setText(builder.rightText);
	// In this variant only the right button carries the tag.
	btn.setTag(tag);
	btn.setOnClickListener(builder.rightListener);

	return applyLayout(dialog, root);
    }
}
