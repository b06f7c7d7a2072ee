/*
 * Collects the endpoint URLs of the app. Every member, car, parking, park and coupon path is
 * appended to HOST, and the payment and lock paths are appended to PAY_HOST. The weather lookup is
 * a complete URL of its own. All of them are compile-time constant expressions, which Java copies
 * into each class that reads them, so after a host changes every such caller must be rebuilt.
 * Moving a constant from one host to the other also changes which reply envelope applies to it.
 */
package com.bravanor.thumb.util;

public class Constant {

	/** The app's own API: envelope {"success":true|false,"msg":...} (see HttpUtils). */
	private static final String HOST = "http://www.service.example/ydtu/app/";
	/** Payment/lock gateway: replies carry result and sign (AsyncHttpYdt). */
	private static final String PAY_HOST = "http://www.pay-server.example/ydtu/gateway/";

	// member
	public static final String LOGIN = HOST + "member/login.htm";
	/**
	 * REGIST, like every path in this block, is just HOST plus a relative path with no query part,
	 * so request parameters travel in the RequestParams passed to HttpUtils.
	 */
	public static final String REGIST = HOST + "member/register.htm";
	public static final String CHECK_PHONE = HOST + "member/checkPhone.htm";
	public static final String FIND_PASSWORD = HOST + "member/findPassword.htm";
	public static final String EDIT_PASSWORD = HOST + "member/editPassword.htm";
	public static final String EDIT_NAME = HOST + "member/editName.htm";
	public static final String HEAD_IMG = HOST + "member/headImg.htm";
	public static final String AUTHENTICATION = HOST + "member/authentication.htm";
	public static final String certification = HOST + "member/certification.htm";
	public static final String GET_CAR_STATUS = HOST + "member/status.htm";
	public static final String FEEDBACK = HOST + "member/feedback.htm";

	// cars
	public static final String MY_CAR = HOST + "car/list.htm";
	public static final String ADD_CAR = HOST + "car/add.htm";
	public static final String DELETE_CAR = HOST + "car/delete.htm";
	public static final String FIND_CAR = HOST + "car/reclaim.htm";
	/**
	 * ISPAY lives on HOST while GET_PAYAUTO_STATUS lives on PAY_HOST. The two hosts use different
	 * reply envelopes, so each constant must be sent through the HttpUtils method that matches its
	 * host.
	 */
	public static final String ISPAY = HOST + "car/payAuto.htm";

	// parking sessions and records
	public static final String PARK_PAYINFOMA = HOST + "parking/memberCars.htm";
	public static final String SERCH_CAR = HOST + "parking/searchCar.htm";
	public static final String STOP_RECORD = HOST + "record/list.htm";
	public static final String STOP_RECORD_DETAILS = HOST + "record/detail.htm";

	// parks
	public static final String LOCTION_PARK = HOST + "park/nearby.htm";
	public static final String SERCH_PARK = HOST + "park/search.htm";
	public static final String PARK_DETAIL = HOST + "park/detail.htm";
	public static final String PARK_CELLCT = HOST + "park/collect.htm";
	public static final String MY_CELLCT = HOST + "park/collectList.htm";
	public static final String CHECKWXPAY = HOST + "park/wxPayInfo.htm";

	// coupons, month cards, balance
	public static final String COUPON_LIST = HOST + "coupon/list.htm";
	public static final String COUPON_NUMBER = HOST + "coupon/count.htm";
	public static final String SEND_COUPON = HOST + "coupon/use.htm";
	public static final String MONTH_CARD = HOST + "monthCard/list.htm";
	public static final String MONTH_PAY = HOST + "monthCard/pay.htm";
	public static final String TO_PAY = HOST + "charge/recharge.htm";

	// gateway
	public static final String PAY_MENT = PAY_HOST + "fee.htm";
	public static final String PAY_MENT_RESULT = PAY_HOST + "payResult.htm";
	public static final String GET_PAYAUTO_STATUS = PAY_HOST + "payAuto.htm";
	public static final String LOCK_CAR = PAY_HOST + "lock.htm";

	// weather service
	public static final String WATER_URL = "http://weather.service.example/weather/cityname.htm";
}
