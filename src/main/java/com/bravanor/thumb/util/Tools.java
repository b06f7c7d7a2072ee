/*
 * Static helpers for the screens. Stored values all live in one private preferences file. They are
 * read back with fixed defaults (empty text, -1, false) and written with commit, so a value is on
 * disk before the save method returns. The other helpers need only a context or a view: toasts,
 * connectivity, the soft keyboard, the login prompt, formatted current dates, filtering parked
 * cars, and drawing the QR code of the stored phone number.
 */
package com.bravanor.thumb.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravanor.thumb.LoginActivity;
import com.bravanor.thumb.model.CarMessageModel.CarMessageResult;
import com.bravanor.thumb.view.AlertDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Preferences (file "config"), toasts, network state, soft keyboard, the login prompt, dates and
 * the member's QR code.
 */
public class Tools {

	private static final String CONFIG = "config";
	private static final int QR_SIZE = 400;

	private static SharedPreferences getSp(Context context) {
		// The file is looked up on every call rather than kept, so any context works and all
		// callers share the same file.
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		// A key that was never saved reads as the empty string, not as null.
		return getSp(context).getString(key, "");
	}

	/** A missing key (no member logged in, or after clear) reads -1: the callers skip a stored -1. */
	public static int getInt(Context context, String key) {
		return getSp(context).getInt(key, -1);
	}

	public static boolean getBoolean(Context context, String key) {
		return getSp(context).getBoolean(key, false);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		getSp(context).edit().putString(key, value).commit();
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static void clear(Context context) {
		// Removes every key in the file, including the stored member, so later reads return the
		// defaults.
		getSp(context).edit().clear().commit();
	}

	public static void shortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the NetworkInfo is null, which reads as not connected.
		return info != null && info.isConnected();
	}

	/** hide true: hides the soft keyboard of the view; false: shows it for the view. */
	public static void manageSoftInput(Context context, View view, boolean hide) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hide) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			// Focus is requested first because showSoftInput acts on the focused view.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** The prompt a logged-out user gets: 登录 opens LoginActivity. */
	public static void showDialog(final Activity activity) {
		new AlertDialog(activity).builder().setTitle("提示").setMsg("您还未登录，请先登录")
				.setPositiveButton("登录", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				}).setNegativeButton("", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/** Date of the weather card, e.g. "05月03日 星期五". */
	public static String StringData() {
		// EEEE with Locale.CHINA gives the full weekday name, such as 星期五, whatever the device
		// language.
		return new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(new Date());
	}

	/** Time of an order, e.g. "2024-05-03 14:05:09". */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** Time of the last list refresh, e.g. "05-03 14:05". */
	public static String getDate1() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/** The cars of the list that are parked now: those with an entry time. */
	public static List<CarMessageResult> getStopRecord(List<CarMessageResult> list) {
		List<CarMessageResult> stopped = new ArrayList<CarMessageResult>();
		if (list != null) {
			for (CarMessageResult result : list) {
				// isEmpty treats both a null and an empty entry time as not parked, and a null
				// list gives an empty list, never null.
				if (!TextUtils.isEmpty(result.getInTime())) {
					stopped.add(result);
				}
			}
		}
		return stopped;
	}

	/** Draws the QR code of the logged-in member's phone number into the image view. */
	public static void getEncording(Context context, ImageView imageView) {
		// The QR content is the phone number saved at login; when none is stored, the image view
		// is left as it was.
		String content = getString(context, "phone");
		if (TextUtils.isEmpty(content)) {
			return;
		}
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE,
					QR_SIZE);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are filled row by row: with width 400, module (x 3, y 2) lands at
					// index 2 × 400 + 3 = 803. Set modules are black and the rest are white.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// An encoding failure is only logged and leaves the image view unchanged.
			Log.e("Tools", "QR code", e);
		}
	}
}
