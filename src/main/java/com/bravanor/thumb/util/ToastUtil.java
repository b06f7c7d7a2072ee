/*
 * Static helpers that show a text at once as an Android Toast, for a short or long duration.
 */
package com.bravanor.thumb.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
