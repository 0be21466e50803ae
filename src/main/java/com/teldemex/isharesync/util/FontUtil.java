package com.teldemex.isharesync.util;

import android.content.Context;

/**
 * Font size helpers.
 */
public class FontUtil {

	/**
	 * Converts a size in sp to pixels with the display's scaled density (which follows the user's
	 * font scale).
	 */
	public static float spToPixels(Context context, float sp) {
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}
}
