/*
 * Pairs a list of coupon results with the payment activity that owns it; the constructor keeps
 * both references exactly as passed and does not copy the list.
 */
package com.bravanor.thumb.pay;

import java.util.List;

import com.bravanor.thumb.PaymentActivity;
import com.bravanor.thumb.model.CouponModel.CouponResult;

/** The coupons a parking fee may be paid with, for the payment screen that holds them. */
public class YouhuiPay {

	private List<CouponResult> mCouponResults;
	private PaymentActivity mActivity;

	public YouhuiPay(List<CouponResult> couponResults, PaymentActivity activity) {
		mCouponResults = couponResults;
		mActivity = activity;
	}
}
