// Stand-in for the WeChat SDK's factory (billing): the handle it makes records each payment request and
// answers unpaid; only a test's own call to setPaidForTest(true) makes it answer paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static boolean paidForTest;
	private static PayReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				lastReq = req;
				return paidForTest;
			}
		};
	}

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static PayReq lastReq() {
		return lastReq;
	}
}
