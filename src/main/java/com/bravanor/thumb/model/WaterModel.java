/*
 * Weather reply in which errNum, not a success flag, signals the outcome; retData holds the city,
 * the conditions and the temperatures.
 */
package com.bravanor.thumb.model;

/** Reply of the weather service (WATER_URL): {"errNum":0,"errMsg":"success","retData":ResultData}. */
public class WaterModel {

	/**
	 * 0, with errMsg "success", on a good reply.
	 */
	private int errNum;
	private String errMsg;
	private ResultData retData;

	public int getErrNum() {
		return errNum;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public ResultData getRetData() {
		return retData;
	}

	public static class ResultData {
		private String city;
		private String weather;
		private String temp;
		/**
		 * Low and high temperatures, kept as text like temp.
		 */
		private String l_tmp;
		private String h_tmp;

		public String getCity() {
			return city;
		}

		public String getWeather() {
			return weather;
		}

		public String getTemp() {
			return temp;
		}

		public String getL_tmp() {
			return l_tmp;
		}

		public String getH_tmp() {
			return h_tmp;
		}
	}
}
