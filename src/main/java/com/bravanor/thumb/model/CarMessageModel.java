/*
 * Holds a parsed car-list reply whose field names match the JSON keys; success tells whether msg
 * can be used.
 */
package com.bravanor.thumb.model;

import java.util.List;

/** Reply of PARK_PAYINFOMA and SERCH_CAR: {"success":true,"msg":[CarMessageResult,...]} */
public class CarMessageModel {

	private boolean success;
	/**
	 * Entries keep the order of the reply's array.
	 */
	private List<CarMessageResult> msg;

	public boolean isSuccess() {
		return success;
	}

	public List<CarMessageResult> getMsg() {
		return msg;
	}

	/** One car and its current parking session (inTime "" when not parked). */
	public static class CarMessageResult {
		public String id;
		public String carPlate;
		public String parkId;
		public String parkName;
		public String inTime;
		public String status;

		public String getId() {
			return id;
		}

		public String getCarPlate() {
			return carPlate;
		}

		public String getParkId() {
			return parkId;
		}

		public String getParkName() {
			return parkName;
		}

		public String getInTime() {
			return inTime;
		}

		public String getStatus() {
			return status;
		}

		/**
		 * The only setter in this model: status is the one field that can change after the reply
		 * is read.
		 */
		public void setStatus(String status) {
			this.status = status;
		}
	}
}
