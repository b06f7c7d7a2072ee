// Stand-in for the WeChat SDK's API handle (billing): see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** true = paid, false = not paid (the stand-in's answer unless a test said otherwise). */
	boolean sendReq(PayReq req);
}
