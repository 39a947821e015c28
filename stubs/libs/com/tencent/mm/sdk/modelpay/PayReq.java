// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk): only the members this app calls. A WeChat Pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	/** The command type of WeChat Pay requests and answers. */
	public static final int COMMAND_PAY_BY_WX = 5;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public int getType() {
		return COMMAND_PAY_BY_WX;
	}
}
