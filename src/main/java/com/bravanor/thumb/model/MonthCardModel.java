/*
 * Month card list reply: a success flag plus one read-only entry per card.
 */
package com.bravanor.thumb.model;

import java.util.List;

/** Reply of MONTH_CARD: {"success":true,"msg":[MonthCardResult,...]} */
public class MonthCardModel {

	private boolean success;
	private List<MonthCardResult> msg;

	public boolean isSuccess() {
		return success;
	}

	public List<MonthCardResult> getMsg() {
		return msg;
	}

	public static class MonthCardResult {
		private String id;
		private String parkId;
		private String parkName;
		private String carPlate;
		/**
		 * Expiry date kept as the reply's text.
		 */
		private String endDate;
		/**
		 * The only numeric field, a double, so a fee such as 150.5 keeps its fraction; every other
		 * field stays a string.
		 */
		private double monthFee;

		public String getId() {
			return id;
		}

		public String getParkId() {
			return parkId;
		}

		public String getParkName() {
			return parkName;
		}

		public String getCarPlate() {
			return carPlate;
		}

		public String getEndDate() {
			return endDate;
		}

		public double getMonthFee() {
			return monthFee;
		}
	}
}
