// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, libammsdk): only the members this app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Reads WeChat's answer from the intent that started a wxapi entry activity and passes it to handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
