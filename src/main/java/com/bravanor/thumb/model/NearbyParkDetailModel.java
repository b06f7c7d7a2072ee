/*
 * Single-park detail reply: a success flag and one detail object whose fields are public, with
 * getters for only some of them.
 */
package com.bravanor.thumb.model;

/** Reply of PARK_DETAIL: {"success":true,"data":ParkDetail}; msg1 is the distance in km. */
public class NearbyParkDetailModel {

	private boolean success;
	private ParkDetail data;

	public boolean isSuccess() {
		return success;
	}

	public ParkDetail getData() {
		return data;
	}

	/**
	 * The fee rules (free, base and account times with their charges, pass time, cap and month
	 * rule) have no getters and are read as public fields.
	 */
	public static class ParkDetail {
		public int id;
		public String parkName;
		public String address;
		public String msg1;
		public String parkCarNum;
		public String rate;
		public String type;
		public String freeTime;
		public String freeTimeCharge;
		public String baseTime;
		public String baseTimeCharge;
		public String accountTime;
		public String accountTimeCharge;
		public String passTime;
		public String maxCharge;
		public String monthRule;

		public String getParkName() {
			return parkName;
		}

		public String getAddress() {
			return address;
		}

		public String getMsg1() {
			return msg1;
		}

		public String getParkCarNum() {
			return parkCarNum;
		}

		public String getRate() {
			return rate;
		}

		public String getType() {
			return type;
		}
	}
}
