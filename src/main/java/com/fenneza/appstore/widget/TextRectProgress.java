/*
 * Paints a rectangle behind a TextView's text whose width tracks progress: setProgress stores the
 * value and invalidates, and onDraw draws the rectangle before the TextView draws its text over
 * it.
 */
package com.fenneza.appstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenneza.appstore.R;

/**
 * 下载按钮：在文字背后按0-100的进度从左向右填充矩形
 */
public class TextRectProgress extends TextView {
	private final Paint paint = new Paint();
	private int progress;

	public TextRectProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(context.getResources().getColor(R.color.text_blue_0b82f8));
	}

	public final void setProgress(int progress) {
		// For example 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (progress > 0)
			canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
		super.onDraw(canvas);
	}
}
