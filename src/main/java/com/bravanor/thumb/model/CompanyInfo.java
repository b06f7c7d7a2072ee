/*
 * Three strings read from the reply and exposed read-only; they match the app id, partner id and
 * key that WxPay.pay takes.
 */
package com.bravanor.thumb.model;

/** Reply of CHECKWXPAY (no envelope): the park company's own WeChat pay account, empty when it has none. */
public class CompanyInfo {

	private String apikey;
	private String appid;
	private String partner;

	public String getApikey() {
		return apikey;
	}

	public String getAppid() {
		return appid;
	}

	public String getPartner() {
		return partner;
	}
}
