/*
 * Builds and sends a WeChat PayReq for a prepay id, then notifies the screen that matches the
 * order's purpose. Pay uses the class constants as merchant credentials, while the package-level
 * pay accepts any account's app id, partner id and key. The request is signed with MD5 over its
 * fields in name order plus the key. The success branch depends on shared state: OrderModle's type
 * and static members of PaymentActivity and MonthPayActivity, which those screens must have set.
 */
package com.bravanor.thumb.pay;

import java.util.Random;

import android.app.Activity;
import android.content.Intent;

import com.bravanor.thumb.MonthPayActivity;
import com.bravanor.thumb.PayResultActivity;
import com.bravanor.thumb.PaymentActivity;
import com.bravanor.thumb.RechargeActivity;
import com.bravanor.thumb.util.Tools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat payment with the app's own merchant account. A paid order is reported as OrderModle's
 * type says (0 top-up, 1 parking fee, 2 month card), with pay type "2" (WeChat); an unpaid one is
 * told to the user.
 */
public class WxPay {

	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
	private static final String API_KEY = "YOUR_WX_API_KEY";

	private static WxPay instance;
	private Activity mActivity;

	/**
	 * One shared object; each call rebinds it to the given activity, which Pay then uses.
	 */
	public static synchronized WxPay getInstance(Activity activity) {
		if (instance == null) {
			instance = new WxPay();
		}
		instance.mActivity = activity;
		return instance;
	}

	public void Pay(double amount, String orderId) {
		pay(mActivity, amount, orderId, APP_ID, PARTNER_ID, API_KEY);
	}

	static void pay(Activity activity, double amount, String orderId, String appId,
			String partnerId, String apiKey) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		api.registerApp(appId);
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		// orderId is sent as the prepay id unchanged.
		req.prepayId = orderId;
		req.packageValue = "Sign=WXPay";
		// The nonce is the MD5 hex of a random number below 100000, always 32 characters long.
		req.nonceStr = MD5Util.MD5Encode(String.valueOf(new Random().nextInt(100000)), "utf-8");
		// Seconds since the epoch, as text.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// WeChat's app-pay sign: the fields in name order, then the merchant key.
		String signText = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package="
				+ req.packageValue + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp + "&key=" + apiKey;
		// The upper-cased hex digest becomes the signature.
		req.sign = MD5Util.MD5Encode(signText, "utf-8").toUpperCase();
		// The amount travels only in extData and is not part of the signed text.
		req.extData = String.valueOf(amount);
		// A true return from sendReq takes the paid path; false only shows a notice to the user.
		if (api.sendReq(req)) {
			paid(activity);
		} else {
			Tools.shortToast(activity, "微信支付未完成");
		}
	}

	private static void paid(Activity activity) {
		switch (OrderModle.getInstance().getType()) {
		// Case 0 forwards pay type "2" to the top-up screen.
		case 0:
			RechargeActivity.sendMessage("2");
			break;
		case 1:
			PaymentActivity.resultPayCode("2", "SUCCESS");
			// A coupon payment also reports the coupon; the flag is cleared first so the next
			// payment does not report it again.
			if (PaymentActivity.isCouponPay) {
				PaymentActivity.isCouponPay = false;
				PaymentActivity.mActivity.sendCouponStatus("2");
			}
			// Only the parking fee case opens the result screen.
			activity.startActivity(new Intent(activity, PayResultActivity.class));
			break;
		case 2:
			// Requires MonthPayActivity.mPayActivity to be set; any type other than 0, 1 or 2 does
			// nothing.
			MonthPayActivity.mPayActivity.monthPay("2");
			break;
		}
	}
}
