// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk): only the members this app calls. WeChat's answer to a request,
// delivered to the app's IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();

	public interface ErrCode {
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}
}
