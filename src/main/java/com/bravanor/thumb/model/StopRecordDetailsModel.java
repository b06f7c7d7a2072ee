/*
 * Parking record detail reply; the list carries one record, so a reader takes its first entry.
 */
package com.bravanor.thumb.model;

import java.util.List;

/** Reply of STOP_RECORD_DETAILS: {"success":true,"msg":[RecordDetailsResult]}. */
public class StopRecordDetailsModel {

	private boolean success;
	private List<RecordDetailsResult> msg;

	public boolean isSuccess() {
		return success;
	}

	public List<RecordDetailsResult> getMsg() {
		return msg;
	}

	public static class RecordDetailsResult {
		/**
		 * The order id, car, park, address, type and charge type are all kept as text.
		 */
		private String orderId;
		private String carPlate;
		private String parkName;
		private String address;
		private String type;
		private String chargeType;
		/**
		 * actualPay, inTime and stopTime stay as the reply's strings; no amount or time parsing
		 * happens here.
		 */
		private String actualPay;
		private String inTime;
		private String stopTime;
		/**
		 * Coordinates as strings, which a caller must parse before use.
		 */
		private String positionX;
		private String positionY;

		public String getOrderId() {
			return orderId;
		}

		public String getCarPlate() {
			return carPlate;
		}

		public String getParkName() {
			return parkName;
		}

		public String getAddress() {
			return address;
		}

		public String getType() {
			return type;
		}

		public String getChargeType() {
			return chargeType;
		}

		public String getActualPay() {
			return actualPay;
		}

		public String getInTime() {
			return inTime;
		}

		public String getStopTime() {
			return stopTime;
		}

		public String getPositionX() {
			return positionX;
		}

		public String getPositionY() {
			return positionY;
		}
	}
}
