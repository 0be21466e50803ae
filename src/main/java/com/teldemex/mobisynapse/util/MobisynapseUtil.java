/*
 * Decides whether a device counts as a tablet from the screen-size bits of its current
 * configuration.
 */
package com.teldemex.mobisynapse.util;

import android.content.Context;
import android.content.res.Configuration;

public class MobisynapseUtil {
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits, and values 3 or 4 are treated as tablet sizes.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 3);
		return (xlarge || large);
	}
}
