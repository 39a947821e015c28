// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk): only the members this app calls. WeChat's answer to a PayReq.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;

	@Override
	public int getType() {
		return PayReq.COMMAND_PAY_BY_WX;
	}
}
