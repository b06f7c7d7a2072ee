/*
 * Writes a bitmap as PNG into the external cache folder. getDirectory resolves that folder and
 * remembers it, and saveFile writes there, so getDirectory must have returned a path first.
 */
package com.bravanor.thumb.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Saves a bitmap as PNG into the app's external cache folder, where another app (the share
 * dialog) can read it by its path.
 */
public class ImageSaveUtil {

	private String mDirectory;

	/** The folder path ending in "/", or null when there is no external storage. */
	public String getDirectory(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			return null;
		}
		mDirectory = dir.getPath() + "/";
		return mDirectory;
	}

	/** Saves into the folder of the last getDirectory call. */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// An existing file with the same name is overwritten; the quality value 100 has no effect
		// on lossless PNG.
		FileOutputStream out = new FileOutputStream(new File(mDirectory, fileName));
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
