/*
 * Starts an Alipay payment for one order and reports the outcome through a RequestFinishListener.
 * getInstance shares one object and rebinds it to the latest activity. pay captures that activity
 * when called, so a later getInstance with another activity does not redirect a payment already
 * under way. The answer text is searched for its resultStatus value, and only "9000" counts as
 * paid.
 */
package com.bravanor.thumb.pay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.util.Tools;

/**
 * Alipay payment: PayTask.pay runs on a background thread; the answer comes back on the main
 * thread, paid (resultStatus 9000) to onsuccess, anything else to onFail with a text the user
 * is also shown.
 */
public class AliPay {

	private static AliPay instance;
	private Activity mActivity;

	public static synchronized AliPay getInstance(Activity activity) {
		if (instance == null) {
			instance = new AliPay();
		}
		instance.mActivity = activity;
		return instance;
	}

	/** orderId "" pays under an order id of its own. */
	public void pay(String orderId, String amount, final RequestFinishListener listener) {
		// Copied to a final local so the background thread and the UI callback both use the
		// activity bound at this moment.
		final Activity activity = mActivity;
		String tradeNo = TextUtils.isEmpty(orderId) ? getOutTradeNo() : orderId;
		// Each value in the order string is quoted; amount is passed on as given, for example
		// "0.01".
		final String orderInfo = "out_trade_no=\"" + tradeNo + "\"&subject=\"订单支付\"&total_fee=\""
				+ amount + "\"";
		new Thread(new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the payment ends, which is why it runs off the main
				// thread.
				final String result = new PayTask(activity).pay(orderInfo, true);
				// The result is handed back on the UI thread so the listener can touch views and
				// show the notice.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if ("9000".equals(getResultStatus(result))) {
							listener.onsuccess(result);
						} else {
							Tools.shortToast(activity, "支付失败");
							listener.onFail("支付失败");
						}
					}
				});
			}
		}).start();
	}

	/** The text between "resultStatus={" and the next "}". */
	private static String getResultStatus(String result) {
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start < 0) {
			// null never equals "9000", so a reply without the key counts as a failure.
			return null;
		}
		start += key.length();
		// Example: "resultStatus={9000};memo={}" gives start 14 and end 18, which yields "9000".
		return result.substring(start, result.indexOf("}", start));
	}

	/** A new order id: the time to the second and a random number. */
	public static String getOutTradeNo() {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		// Fourteen time digits followed by four zero-padded random digits, eighteen in all; a
		// random value of 42 becomes the suffix 0042.
		return time + String.format(Locale.CHINA, "%04d", new Random().nextInt(10000));
	}
}
