/*
 * Draws a stroked progress arc over a TextView's top compound drawable. The arc is centred
 * horizontally within the compound paddings and placed at the top padding. setProgress stores a
 * percentage and invalidates the view, and onDraw turns it into a sweep angle. The drawable's
 * bounds are captured once and reused on every later draw, and a separate overlay drawable, when
 * present, is drawn over the arc in the same bounds.
 */
package com.mellario.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mellario.common.DisplayUtils;

public class CycleProgress extends TextView {

	private Paint paint = new Paint();
	private float progress;
	private RectF arcRect = new RectF(0, 0, 0, 0);

	private Drawable drawable;

	private float startAngle = 270;

	private int arcColor = 0x88B9F902;
	private int horizontalInset = 3;
	private int verticalInset = 3;
	private Rect bounds;

	public CycleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CycleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		if (drawable != null && drawable.isStateful()) {
			int[] state = getDrawableState();
			drawable.setState(state);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (drawable != null) {
			drawable.setCallback(null);
			drawable.setVisible(false, false);
		}

		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable drawables[] = getCompoundDrawables();
		Drawable top = drawables[1];
		if (top != null) {
			// Captured on the first draw that has a top drawable, then reused even if the top
			// drawable changes later.
			if (bounds == null) {
				bounds = top.getBounds();
			}
			// save and restore undo the translate and clip, so drawing that follows is unaffected.
			canvas.save();
			
			// width available inside the compound paddings
			int vspace = getRight() - getLeft() - getCompoundPaddingLeft() - getCompoundPaddingRight();
			// free space beside the top drawable
			int width = vspace - bounds.width();
			// x position of the centered top drawable
			int xPos = (width / 2) + getCompoundPaddingLeft() + getScrollX();
			// y position of the top drawable
			int yPos = getPaddingTop() + getScrollY();
			canvas.translate(xPos, yPos);
			
			// The arc box is inset 3 px on each side; bounds 0,0,48,48 give 3,3,45,45.
			arcRect.left = bounds.left + horizontalInset;
			arcRect.top = bounds.top + verticalInset;
			arcRect.right = bounds.right - horizontalInset;
			arcRect.bottom = bounds.bottom - verticalInset;
			canvas.clipRect(bounds);
			paint.setColor(arcColor);
			paint.setAntiAlias(true);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(DisplayUtils.dip.toPixels(2.0F));
			// The sweep is 3.6 degrees per percent, rounded up: 50 gives 180 and 33.3 gives 120.
			// Start angle 270 is twelve o'clock, and a positive sweep runs clockwise.
			float endAngle =  (float) Math.ceil(3.6 * progress);
			canvas.drawArc(arcRect, startAngle, endAngle, false, paint);

			if (drawable != null) {
				drawable.setBounds(bounds);
				drawable.draw(canvas);
			}
			canvas.restore();
		}

	}

	/** Sets the progress as a percentage, 0 to 100, and redraws the arc. */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Lets invalidations from the overlay drawable redraw this view.
		return who == drawable || super.verifyDrawable(who);
	}

}
