/*
 * Converts dp to pixels, rounding to the nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.bravanor.thumb.util;

import android.content.Context;

public class DisplayUtil {

	public static int dp2px(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
