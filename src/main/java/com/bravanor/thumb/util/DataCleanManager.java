/*
 * Measures and empties the internal and external cache folders. getTotalCacheSize adds up the
 * length of every file under both folders and formats the sum, while clearAllCache empties both. A
 * missing external cache folder counts as zero and is skipped.
 */
package com.bravanor.thumb.util;

import java.io.File;
import java.math.BigDecimal;

import android.content.Context;

/** Size and clearing of the app's cache folders (internal and external cache). */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		size += getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		deleteDir(context.getExternalCacheDir());
	}

	/** Deletes what the folder holds; the folder itself stays. */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A child folder is emptied first because File.delete does not remove a directory
				// that still has entries.
				deleteDir(file);
			}
			file.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/** Under 1 KB reads "0K"; otherwise e.g. "12.5KB", "1.2MB", "1.05GB". */
	private static String getFormatSize(long size) {
		// Example: 5,000,000 bytes give kb 4882.8 and mb 4.77, which is below 1 GB, so the result
		// is "4.77MB".
		double kb = size / 1024.0;
		if (kb < 1) {
			return "0K";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return round(kb) + "KB";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return round(mb) + "MB";
		}
		return round(gb) + "GB";
	}

	private static String round(double value) {
		// new BigDecimal(double) keeps the exact binary value; stripping trailing zeros turns 1.50
		// into "1.5" and 2.00 into "2".
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
				.toPlainString();
	}
}
