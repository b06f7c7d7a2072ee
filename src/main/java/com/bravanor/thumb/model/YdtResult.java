/*
 * Flat holder for the gateway reply's four strings; each is public and also readable through a
 * getter.
 */
package com.bravanor.thumb.model;

/** Reply of the payment/lock gateway (AsyncHttpYdt): result, sign, and for PAY_MENT amount and orderId. */
public class YdtResult {

	public String result;
	public String sign;
	public String amount;
	public String orderId;

	public String getResult() {
		return result;
	}

	public String getSign() {
		return sign;
	}

	public String getAmount() {
		return amount;
	}

	public String getOrderId() {
		return orderId;
	}
}
