/*
 * One model serves two replies that put the same entry list under different keys. A reader must
 * take reslist or msg according to the request it made; the other list is not filled.
 */
package com.bravanor.thumb.model;

import java.util.List;

/**
 * Reply of LOCTION_PARK ({"success":true,"reslist":[...]}) and SERCH_PARK ({"success":true,"msg":[...]}).
 * positionX is the longitude and positionY the latitude.
 */
public class NearbyParkModel {

	private boolean success;
	private List<NearbyParkList> reslist;
	private List<NearbyParkList> msg;

	public boolean isSuccess() {
		return success;
	}

	public List<NearbyParkList> getReslist() {
		return reslist;
	}

	public List<NearbyParkList> getMsg() {
		return msg;
	}

	public static class NearbyParkList {
		public int id;
		public String parkName;
		public String address;
		/**
		 * Coordinates stay strings, so a caller must parse them before using them on a map.
		 */
		public String positionX;
		public String positionY;
		public String distance;
		public String parkCarNum;
		/**
		 * The only count kept as an int; parkCarNum remains the reply's text.
		 */
		public int totalParkingSpace;
		public String rate;
		public String freeTime;
		public String freeTimeCharge;
		public String baseTime;
		public String baseTimeCharge;
		public String accountTime;
		public String accountTimeCharge;
		public String passTime;
		public String maxCharge;
		/**
		 * The fee fields, from freeTime down to here, have no getters and are read as public
		 * fields.
		 */
		public String monthRule;

		public int getId() {
			return id;
		}

		public String getParkName() {
			return parkName;
		}

		public String getAddress() {
			return address;
		}

		public String getPositionX() {
			return positionX;
		}

		public String getPositionY() {
			return positionY;
		}

		public String getParkCarNum() {
			return parkCarNum;
		}

		public String getRate() {
			return rate;
		}
	}
}
