/*
 * Process-wide holder of one purpose code, which a payment screen sets before starting a WeChat
 * payment and WxPay reads after the request is sent.
 */
package com.bravanor.thumb.pay;

/**
 * What a WeChat payment pays for, read by WxPay when the payment is made:
 * 0 balance top-up, 1 parking fee, 2 month card.
 */
public class OrderModle {

	private static OrderModle instance;
	/**
	 * Defaults to 0, so a type that was never set is handled by WxPay as a balance top-up.
	 */
	private int type;

	public static synchronized OrderModle getInstance() {
		if (instance == null) {
			instance = new OrderModle();
		}
		return instance;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
