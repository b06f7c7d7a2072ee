// Stand-in for the Alipay payment SDK's PayTask (billing): no payment is made. It answers "user cancelled"
// (unpaid) unless a test's own call to setPaidForTest(true) made it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paidForTest;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * showLoading is ignored and no Alipay screen is shown; the caller gets its answer at once.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		lastOrderInfo = orderInfo;
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static String lastOrderInfo() {
		return lastOrderInfo;
	}
}
