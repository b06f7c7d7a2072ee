/*
 * Shared helper that forwards a payment from the activity last given to getInstance on to
 * WxPay.pay.
 */
package com.bravanor.thumb.pay;

import android.app.Activity;

/** WeChat payment with the park company's own merchant account (its app id, partner and key). */
public class WxPays {

	private static WxPays instance;
	private Activity mActivity;

	public static synchronized WxPays getInstance(Activity activity) {
		if (instance == null) {
			instance = new WxPays();
		}
		instance.mActivity = activity;
		return instance;
	}

	public void Pay(double amount, String orderId, String apikey, String appid, String partner) {
		// apikey comes third here but last in WxPay.pay, so the arguments are reordered on the way
		// through.
		WxPay.pay(mActivity, amount, orderId, appid, partner, apikey);
	}
}
