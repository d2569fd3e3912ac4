/*
 * Draws a stroked progress arc over an ImageView's own image instead of a compound drawable. The
 * image's bounds are copied once, shifted down one pixel, and reused for the clip, for the arc
 * box, and for an optional overlay drawable drawn on top. No translation is applied, so everything
 * is drawn in the image's own bounds coordinates. setProgress stores a percentage and redraws.
 */
package com.mellario.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mellario.common.DisplayUtils;

public class ImageCycleProgress extends ImageView {
	
	
		private Paint paint = new Paint();
		private float progress;
		private RectF arcRect = new RectF(0, 0, 0, 0);

		private Drawable drawable;

		private float startAngle = 270;

		private int arcColor = 0x88B9F902;
		private int horizontalInset = 3;
		private int verticalInset = 3;
		private Rect bounds;

		public ImageCycleProgress(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public ImageCycleProgress(Context context, AttributeSet attrs) {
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

			// super.onDraw has already painted the image, so the arc and the overlay land on top
			// of it.
			Drawable top = getDrawable();
			if (top != null) {
				if (bounds == null) {
					// Bounds are copied once, on the first draw that has an image, and moved down one pixel.
					bounds = top.copyBounds();
					bounds.top++;
					bounds.bottom++;
				}
				// save and restore undo the clip, so drawing that follows is unaffected.
				canvas.save();
				
				// 3 px insets on each side; copied bounds 0,1,48,49 give an arc box of 3,4,45,46.
				arcRect.left = bounds.left + horizontalInset;
				arcRect.top = bounds.top + verticalInset;
				arcRect.right = bounds.right - horizontalInset;
				arcRect.bottom = bounds.bottom - verticalInset;
				canvas.clipRect(bounds);
				paint.setColor(arcColor);
				paint.setAntiAlias(true);

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(DisplayUtils.dip.toPixels(2.0F));
				// 3.6 degrees per percent, rounded up, so 25 gives 90. The arc starts at twelve
				// o'clock (270) and runs clockwise.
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
