package com.mellario.common;

import android.content.res.Resources;
import android.util.TypedValue;

/** Converts a size in a display unit to pixels: DisplayUtils.dip.toPixels(16). */
public enum DisplayUtils {
	dip;

	public int toPixels(float value) {
		// Adding 0.5 rounds to the nearest pixel: 11 dp at density 1.5 is 16.5, which gives 17.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				Resources.getSystem().getDisplayMetrics()) + 0.5F);
	}
}
