/*
 * Collected-park list reply; entries are read-only after parsing.
 */
package com.bravanor.thumb.model;

import java.util.List;

/** Reply of MY_CELLCT: {"success":true,"reslist":[ResultCollect,...]}; positionX is the longitude. */
public class ParkCollectModel {

	private boolean success;
	private List<ResultCollect> reslist;

	public boolean isSuccess() {
		return success;
	}

	public List<ResultCollect> getReslist() {
		return reslist;
	}

	public static class ResultCollect {
		private int id;
		private String parkName;
		private String parkCarNum;
		private String rate;
		/**
		 * Distance stays as the reply's text, not a number.
		 */
		private String distance;
		/**
		 * Unlike the other park models, the coordinates here are doubles and can be used without
		 * parsing.
		 */
		private double positionX;
		private double positionY;

		public int getId() {
			return id;
		}

		public String getParkName() {
			return parkName;
		}

		public String getParkCarNum() {
			return parkCarNum;
		}

		public String getRate() {
			return rate;
		}

		public String getDistance() {
			return distance;
		}

		public double getPositionX() {
			return positionX;
		}

		public double getPositionY() {
			return positionY;
		}
	}
}
