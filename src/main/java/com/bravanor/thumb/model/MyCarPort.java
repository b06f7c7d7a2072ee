/*
 * Plain holder for one car port name, readable and writable.
 */
package com.bravanor.thumb.model;

public class MyCarPort {

	private String carportname;

	public String getCarportname() {
		return carportname;
	}

	public void setCarportname(String carportname) {
		this.carportname = carportname;
	}
}
