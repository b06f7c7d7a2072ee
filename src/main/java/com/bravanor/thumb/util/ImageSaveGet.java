/*
 * Writes a bitmap as a PNG file into the app's internal cache folder, replacing any file of the
 * same name; the stream is closed even if compression fails.
 */
package com.bravanor.thumb.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;

/** Saves a bitmap as PNG into the app's cache folder. */
public class ImageSaveGet {

	public void saveFile(Bitmap bm, String fileName, Context context) throws IOException {
		File file = new File(context.getCacheDir(), fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
