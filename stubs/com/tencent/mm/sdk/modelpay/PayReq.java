// Stand-in for the WeChat SDK's payment request (billing): the fields a pay call fills in.
package com.tencent.mm.sdk.modelpay;

import android.text.TextUtils;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
	public String extData;

	public boolean checkArgs() {
		return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(prepayId)
				&& !TextUtils.isEmpty(packageValue) && !TextUtils.isEmpty(nonceStr)
				&& !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(sign);
	}
}
