/*
 * Coupon list reply: a success flag plus coupons, each with its id, owner member id, amount as a
 * double and end time as text.
 */
package com.bravanor.thumb.model;

import java.util.List;

/** Reply of COUPON_LIST: {"success":true,"msg":[CouponResult,...]} */
public class CouponModel {

	private boolean success;
	private List<CouponResult> msg;

	public boolean isSuccess() {
		return success;
	}

	public List<CouponResult> getMsg() {
		return msg;
	}

	public static class CouponResult {
		private int id;
		private int memberId;
		private double amount;
		/**
		 * Kept as the reply's text; no date parsing happens here.
		 */
		private String endTime;

		public int getId() {
			return id;
		}

		public int getMemberId() {
			return memberId;
		}

		public double getAmount() {
			return amount;
		}

		public String getEndTime() {
			return endTime;
		}
	}
}
