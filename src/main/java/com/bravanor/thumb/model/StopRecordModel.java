/*
 * Parking history reply: one read-only entry per stop, with park, entry time, amount paid,
 * distance and coordinates, all as text.
 */
package com.bravanor.thumb.model;

import java.util.List;

/** Reply of STOP_RECORD: {"success":true,"msg":[StopRecordResult,...]}; positionX is the longitude. */
public class StopRecordModel {

	private boolean success;
	private List<StopRecordResult> msg;

	public boolean isSuccess() {
		return success;
	}

	public List<StopRecordResult> getMsg() {
		return msg;
	}

	public static class StopRecordResult {
		private String id;
		private String parkName;
		private String inTime;
		/**
		 * The amount paid is text, so summing it over records needs parsing first.
		 */
		private String actualPay;
		private String distance;
		private String positionX;
		/**
		 * Like positionX, a string that needs parsing before use on a map.
		 */
		private String positionY;

		public String getId() {
			return id;
		}

		public String getParkName() {
			return parkName;
		}

		public String getInTime() {
			return inTime;
		}

		public String getActualPay() {
			return actualPay;
		}

		public String getDistance() {
			return distance;
		}

		public String getPositionX() {
			return positionX;
		}

		public String getPositionY() {
			return positionY;
		}
	}
}
