package com.bravanor.thumb.util;

import android.app.ProgressDialog;
import android.content.Context;

/** The waiting indicator of a screen while a request runs. */
public class ProgreesBarUtils {

	private ProgressDialog mDialog;

	public ProgreesBarUtils(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("加载中...");
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
