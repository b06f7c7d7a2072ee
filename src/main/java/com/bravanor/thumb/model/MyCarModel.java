/*
 * Car list reply; its plates feed the rows that SelectCarAdapter shows.
 */
package com.bravanor.thumb.model;

import java.util.List;

/** Reply of MY_CAR: {"success":true,"msg":[CarData,...]} */
public class MyCarModel {

	private boolean success;
	private List<CarData> msg;

	public boolean isSuccess() {
		return success;
	}

	public List<CarData> getMsg() {
		return msg;
	}

	public static class CarData {
		private String id;
		private String carPlate;
		private String payAuto;

		public String getId() {
			return id;
		}

		public String getCarPlate() {
			return carPlate;
		}

		public String getPayAuto() {
			return payAuto;
		}

		/**
		 * payAuto is the one field that can change after reading; the rest stay as the reply gave
		 * them.
		 */
		public void setPayAuto(String payAuto) {
			this.payAuto = payAuto;
		}
	}
}
